/*
 * Exercises the main StatusForWhatsApp screen beyond the basic listing: voting in the moderation
 * queue, the images tab, search and the back-button flow. Each test clears and seeds Backend
 * tables, builds the activity, and uses openCategory to move from the category list into the first
 * category's sentences. Adapters are replaced and dialogs dismissed asynchronously, so each step
 * after a click waits with Backend.await for the adapter type or dialog state that marks it as
 * done. row() idles the main looper so the ListView has laid out its children before one is read.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainScreenModerationTest {

    @Test
    public void moderationVotesPromoteAtSevenLikesRemoveAtThreeDislikesAndOnlyOncePerDevice() {
        Backend.clear("categorias_en", "config", "frases", "frasesRecibidas");
        Backend.insert("categorias_en", "nombre", "Love", "images", 0, "activa", true, "id_", 1);
        // Starts one like short of promotion: 6 likes, so a single like reaches 7.
        String liked = Backend.insert("frasesRecibidas", "frase", "Love is all we need today", "categoria", "Love",
                "enviadopor", "Ann", "like", 6, "dislike", 0, "idioma", "en");
        // Starts one dislike short of removal: 2 dislikes, so a single dislike reaches 3.
        String disliked = Backend.insert("frasesRecibidas", "frase", "Love is a bad idea", "categoria", "Love",
                "like", 0, "dislike", 2);
        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        ListView list = openCategory(app);

        ((Spinner) app.findViewById(R.id.id_spinner_filter_category)).setSelection(3, false);
        // Filter position 3 is the moderation queue, shown with CustomAdapterRecibidas; the wait
        // also covers the loading dialog closing.
        Backend.await(() -> list.getAdapter() instanceof CustomAdapterRecibidas && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getCount());
        // With this seeding the queue shows the disliked sentence at position 0 and the liked one
        // at position 1.
        View promoted = row(list, 1);
        assertEquals("Love is all we need today", text(promoted, R.id.id_sentence));

        promoted.findViewById(R.id.id_like).performClick();
        // The row's count goes from 6 to 7 at once, before the server work has finished.
        assertEquals("7", text(promoted, R.id.id_txtlike));
        // Reaching 7 moves the sentence: it disappears from frasesRecibidas by its objectId and
        // appears exactly once in frases.
        Backend.await(() -> Backend.find("frasesRecibidas", "objectId", liked).length() == 0
                && Backend.find("frases", "frase", "Love is all we need today").length() == 1);
        // The sender is carried over to the promoted row.
        assertEquals("Ann", Backend.find("frases", "categoria", "Love").optJSONObject(0).optString("enviadopor"));

        // A second like from the same device is refused with ERR_YA_VOTADO, and the count stays at
        // 7.
        promoted.findViewById(R.id.id_like).performClick();
        assertEquals(app.getString(R.string.ERR_YA_VOTADO), ShadowToast.getTextOfLatestToast());
        assertEquals("7", text(promoted, R.id.id_txtlike));

        // 2 + 1 = 3 dislikes deletes the queued sentence instead of promoting it, so frases still
        // holds only the sentence promoted above.
        row(list, 0).findViewById(R.id.id_dislike).performClick();
        Backend.await(() -> Backend.find("frasesRecibidas", "objectId", disliked).length() == 0);
        assertEquals(1, Backend.find("frases").length());
    }

    @Test
    public void imagesTabShowsTheCategoryImagesAndATapOpensTheSameImage() throws Exception {
        Backend.clear("categorias_en", "config", "frases");
        // One category with images set to 3, and three seeded images whose widths are 10, 20 and
        // 30 pixels (10 + 10 * n).
        Backend.insert("categorias_en", "nombre", "Sunset Sky", "images", 3, "activa", true, "id_", 1);
        for (int n = 0; n < 3; n++) {
            Backend.image("en/sunset_sky/" + n + ".jpg", png(10 + 10 * n));
        }
        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        openCategory(app);

        ((TabLayout) app.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Tab 1 replaces the sentence list with the image grid.
        GridView grid = (GridView) app.findViewById(R.id.id_gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.listView).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // The grid lists images from the highest number down: item 0 is image 2 and item 2 is
        // image 0.
        assertEquals("http://imagehost.example/img/images/en/sunset_sky/2.jpg", grid.getAdapter().getItem(0));
        assertEquals("http://imagehost.example/img/images/en/sunset_sky/0.jpg", grid.getAdapter().getItem(2));

        // Tapping item 0 must start FullImageActivity; the captured Intent is then used to build
        // that activity.
        grid.performItemClick(null, 0, 0);
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        ImageView view = (ImageView) image.findViewById(R.id.full_image_view);
        Backend.await(() -> view.getDrawable() instanceof BitmapDrawable);
        // A width of 30 (10 + 10 * 2) proves the full view loaded image 2, the same image shown at
        // grid position 0.
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void searchListsMatchingSentencesNewestFirstOrTheNothingFoundRow() {
        Backend.clear("categorias_en", "config", "frases");
        Backend.insert("categorias_en", "nombre", "Love", "images", 0, "activa", true, "id_", 1);
        Backend.insert("frases", "frase", "Sunny days are here", "categoria", "Love", "like", 1, "dislike", 0);
        Backend.insert("frases", "frase", "Moonlight only", "categoria", "Love", "like", 1, "dislike", 0);
        Backend.insert("frases", "frase", "Sunny nights too", "categoria", "Love", "like", 1, "dislike", 0);
        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        ListView list = (ListView) app.findViewById(R.id.listView);
        // Search is started from the category list, so the test first waits for that list to
        // appear.
        Backend.await(() -> list.getAdapter() instanceof CustomAdapterCategories);

        search(app, "Sunny");
        Backend.await(() -> list.getAdapter() instanceof CustomAdapter);
        // The query becomes the title. Only the two sentences containing it are listed, the last
        // inserted first, and each adapter item is an &-joined string whose first field is the
        // sentence.
        assertEquals("Sunny", app.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("Sunny nights too&"));
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("Sunny days are here&"));

        // The adapter is kept so the next wait can detect its replacement; identity rather than
        // type marks the second result as arrived.
        ListAdapter before = list.getAdapter();
        search(app, "Rainbow");
        Backend.await(() -> list.getAdapter() != before);
        // A search with no match gives one placeholder row carrying LBL_NO_STATUS_SEARCH rather
        // than an empty list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.LBL_NO_STATUS_SEARCH), text(row(list, 0), R.id.id_sentence));
    }

    @Test
    public void backFromAListReturnsToTheCategoriesWhichAskBeforeLeaving() {
        Backend.clear("categorias_en", "config", "frases");
        Backend.insert("categorias_en", "nombre", "Love", "images", 0, "activa", true, "id_", 1);
        Backend.insert("frases", "frase", "Love wins", "categoria", "Love", "like", 0, "dislike", 0);
        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        ListView list = openCategory(app);
        assertEquals("Love", app.getTitle().toString());

        // From a sentence list, back returns to the categories, restores the app title and hides
        // the filter spinner.
        app.onBackPressed();
        Backend.await(() -> list.getAdapter() instanceof CustomAdapterCategories);
        // Category items are &-joined strings that begin with the category name.
        assertEquals("Love&0", list.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.app_name), app.getTitle().toString());
        assertEquals(View.GONE, app.findViewById(R.id.id_spinner_filter_category).getVisibility());

        // At the category list, back asks for confirmation with EXIT_MSG instead of leaving at
        // once.
        app.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.EXIT_MSG), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work queued by the button click runs before the test checks
        // that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    /**
     * Waits for the category list, clicks its first row, and returns once three things hold: the
     * sentence list (CustomAdapter) is shown, the filter spinner has a width from layout, and the
     * latest dialog is no longer showing. Callers therefore start from a settled screen.
     */
    private static ListView openCategory(StatusForWhatsApp app) {
        ListView list = (ListView) app.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() instanceof CustomAdapterCategories);
        Spinner filter = (Spinner) app.findViewById(R.id.id_spinner_filter_category);
        list.performItemClick(row(list, 0), 0, 0);
        Backend.await(() -> list.getAdapter() instanceof CustomAdapter && filter.getWidth() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /**
     * Expands the toolbar search action and submits the query; the second argument, true, is what
     * submits it rather than only typing it.
     */
    private static void search(StatusForWhatsApp app, String text) {
        MenuItem item = ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
    }

    /**
     * Idles the main looper so pending layout runs, then turns the adapter position into a child
     * index. A ListView only holds views for its visible rows, starting at
     * getFirstVisiblePosition, so this returns null for a row that is not on screen.
     */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Encodes a blank PNG of the given width and a height of 8, so the width later identifies
     * which image was loaded.
     */
    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
