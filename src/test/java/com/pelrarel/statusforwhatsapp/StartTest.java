package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsTheActiveCategoriesOfTheDeviceLanguageInOrder() {
        Backend.clear("categorias_en", "config");
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 2);
        Backend.insert("categorias_en", "nombre", "Funny", "images", 5, "activa", true, "id_", 1);
        Backend.insert("categorias_en", "nombre", "Hidden", "images", 1, "activa", false, "id_", 0);

        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        ListView list = (ListView) app.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Funny&5", list.getAdapter().getItem(0));
        assertEquals("Love&3", list.getAdapter().getItem(1));
    }
}
