/*
 * Drives the Login screen under Robolectric against rows and images seeded through Backend,
 * covering both the signed-in path and the visitor path. The signed-in test clicks the Google
 * button and waits for the server favourites. It then builds a StatusForWhatsApp activity to read
 * the drawer header, which is filled from the shared Utilities fields, and finally logs out. The
 * visitor test seeds the device preferences instead and reads the local favourites. The session
 * lives in static Utilities fields, so resetSession clears them after each test and a sign-in
 * cannot carry into the next test.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appeaser.sublimenavigationviewlibrary.SublimeNavigationView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String USER = "1000000001";

    @After
    public void resetSession() {
        Utilities.username = null;
        Utilities.userid = null;
        Utilities.useremail = null;
        Utilities.userphoto = null;
        Utilities.gender = null;
        Utilities.networkLogin = null;
        Utilities.likes = 0;
        Utilities.favs = 0;
        Utilities.sentSentences = 0;
    }

    /**
     * Builds a Login activity through its whole create, start and resume cycle with an explicit
     * Intent, so the screen can take clicks as soon as it is returned.
     */
    private Login openLogin() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Renders one row with a null convertView, so the result does not depend on the ListView
     * having been laid out. It joins sentence and author as "sentence / author" so each row is
     * checked with a single assertion.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.id_sentence) + " / " + text(row, R.id.id_author);
    }

    /**
     * Encodes a blank 4x4 RGB image as PNG bytes, used as the profile picture the header loads.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void signInShowsUserAndCountersInTheHeaderAndServerFavourites() throws Exception {
        // Seeds the profile image and three tables; the rows under the user id "other" must be
        // left out of every count and list below.
        Backend.image("profile.jpg", png());
        Backend.clear("favoritos", "frases", "frasesRecibidas");
        Backend.insert("favoritos", "userid", USER, "frase", "Older favourite", "enviadopor", "Ana");
        Backend.insert("favoritos", "userid", USER, "frase", "Newer favourite", "enviadopor", "Luis");
        Backend.insert("favoritos", "userid", "other", "frase", "Not mine", "enviadopor", "Eva");
        Backend.insert("frases", "userid", USER, "frase", "Mine one", "like", 3);
        Backend.insert("frases", "userid", USER, "frase", "Mine two", "like", 4);
        Backend.insert("frases", "userid", "other", "frase", "Not mine", "like", 9);
        Backend.insert("frasesRecibidas", "userid", USER, "frase", "Mine waiting");

        Login login = openLogin();
        login.findViewById(R.id.id_login_google).performClick();
        ListView list = (ListView) login.findViewById(R.id.id_list_fav);
        // Only this user's two favourites are listed, and the one inserted last comes first, so
        // the list is newest first.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Newer favourite / Luis", row(list, 0));
        assertEquals("Older favourite / Ana", row(list, 1));

        StatusForWhatsApp next = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        View header = ((SublimeNavigationView) next.findViewById(R.id.nav_view)).getHeaderView();
        assertEquals("Test User", text(header, R.id.id_profile_user));
        assertEquals("test.user@example.com", text(header, R.id.id_profile_email));
        // 7 is the sum of this user's likes, 3 + 4; the row with 9 likes belongs to another user.
        assertEquals("7", text(header, R.id.id_nu_likes));
        assertEquals("2", text(header, R.id.id_nu_fav));
        // 3 sent sentences: the two in frases plus the one still waiting in frasesRecibidas.
        assertEquals("3", text(header, R.id.id_nu_sent_sentences));
        ImageView photo = (ImageView) header.findViewById(R.id.id_google_photo);
        // The photo arrives asynchronously from the seeded image, so the test waits for a drawable
        // instead of asserting at once.
        Backend.await(() -> photo.getDrawable() != null);

        // Logout must clear the static session, show the no-user label and empty the favourites
        // list that was filled above.
        login.findViewById(R.id.id_logout).performClick();
        assertNull(Utilities.username);
        assertNull(Utilities.userid);
        assertEquals(login.getString(R.string.LOGIN_NO_USER), ((TextView) login.findViewById(R.id.id_login_user)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void visitorSeesTheLocalFavouritesNewestFirst() {
        // Local favourites are kept as a count under FAV and one entry per key from 1 to FAV. Each
        // entry is an &-separated record of sentence, author, likes, dislikes, object id and user
        // id, the same layout the favourite button writes in MainScreenTest.
        RuntimeEnvironment.getApplication().getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE).edit()
                .putInt("FAV", 2)
                .putString("1", "First saved&Ana&5&0&a1&u1")
                .putString("2", "Second saved&Luis&2&1&a2&u2")
                .commit();

        Login login = openLogin();
        ListView list = (ListView) login.findViewById(R.id.id_list_fav);

        assertEquals(2, list.getAdapter().getCount());
        // Key 2 is shown before key 1, so entries are listed from the highest key down, newest
        // first.
        assertEquals("Second saved / Luis", row(list, 0));
        assertEquals("First saved / Ana", row(list, 1));
    }
}
