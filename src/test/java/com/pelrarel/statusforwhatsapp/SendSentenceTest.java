/*
 * Drives the SendSentence screen under Robolectric against Backend tables: one test sends a
 * sentence as a signed-in user under a German locale, and the other walks through rejected input,
 * input that is accepted on screen but never stored, and a failing lookup. Each test seeds tables
 * through Backend and builds the screen with start(), which waits for the categories to load. It
 * then taps the toolbar send item and waits for the item to be re-enabled, because the send
 * finishes asynchronously. The sign-in fields of Utilities are static and shared between tests, so
 * signOut clears them after each test.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.appeaser.sublimenavigationviewlibrary.SublimeNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendSentenceTest {

    /**
     * Without this reset, the user signed in by the first test would still be signed in during the
     * second test, which relies on no one being signed in.
     */
    @After
    public void signOut() {
        Utilities.username = null;
        Utilities.userid = null;
        Utilities.useremail = null;
        Utilities.networkLogin = null;
        Utilities.sentSentences = 0;
    }

    @Test
    @Config(qualifiers = "de")
    public void signedInUserSendsASentenceIntoModerationOfTheDeviceLanguage() throws Exception {
        Backend.clear("categorias_de", "frasesRecibidas", "config");
        Backend.insert("categorias_de", "nombre", "Liebe", "activa", true, "id_", 1);
        // This is an inactive category. The assertion below expects two entries, the "none"
        // placeholder and Liebe, so inactive rows are left out of the spinner.
        Backend.insert("categorias_de", "nombre", "Alt", "activa", false, "id_", 2);
        Utilities.username = "Ana";
        Utilities.userid = "u-7";
        Utilities.useremail = "ana@example.com";
        Utilities.networkLogin = "Google";
        // The header counter starts at 3, so a successful send must show 4.
        Utilities.sentSentences = 3;

        SendSentence screen = start();
        Spinner languages = (Spinner) screen.findViewById(R.id.id_languages);
        Spinner categories = (Spinner) screen.findViewById(R.id.id_categories);
        assertEquals(screen.getString(R.string.DE), languages.getSelectedItem());
        assertEquals(2, categories.getCount());
        assertEquals(screen.getString(R.string.LBL_NINGUNO), categories.getItemAtPosition(0));

        // Position 0 is the placeholder, so position 1 is Liebe.
        categories.setSelection(1);
        ((EditText) screen.findViewById(R.id.id_status)).setText("heute ist EIN schöner Tag für alle");
        ((EditText) screen.findViewById(R.id.id_nickname)).setText("@Status by Ana & Bo");
        MenuItem send = sendItem(screen);
        // While the send runs, the item is disabled and its icon is dimmed to alpha 130. Both are
        // restored (enabled, alpha 255) once the result arrives.
        screen.onOptionsItemSelected(send);
        assertFalse(send.isEnabled());
        assertEquals(130, send.getIcon().getAlpha());
        Backend.await(send::isEnabled);

        assertEquals(255, send.getIcon().getAlpha());
        assertEquals(screen.getString(R.string.ENV_OK), message(ShadowDialog.getLatestDialog()));
        JSONArray rows = Backend.find("frasesRecibidas");
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals("Liebe", row.getString("categoria"));
        // The stored sentence keeps only its first letter upper case: "heute ist EIN schöner Tag"
        // becomes "Heute ist ein schöner tag".
        assertEquals("Heute ist ein schöner tag für alle", row.getString("frase"));
        // The nickname "@Status by Ana & Bo" loses its leading "@Status by " and its "&", and is
        // lower-cased. The double space is where the "&" stood, because the spaces around it are
        // kept.
        assertEquals("ana  bo", row.getString("enviadopor"));
        assertEquals("u-7", row.getString("userid"));
        // The language comes from the locale set by the qualifier, and OS holds the fixed value
        // "Android".
        assertEquals("de", row.getString("idioma"));
        assertEquals("Android", row.getString("OS"));
        TextView sent = (TextView) ((SublimeNavigationView) screen.findViewById(R.id.nav_view))
                .getHeaderView().findViewById(R.id.id_nu_sent_sentences);
        assertEquals("4", sent.getText().toString());
    }

    /**
     * This test uses no qualifier, so it runs in the default locale and reads categorias_en. The
     * received row seeded below is the earlier sentence that a later case repeats in a different
     * letter case.
     */
    @Test
    public void checksRejectOrSilentlyDropASentenceAndFreeTheSendItem() {
        Backend.clear("categorias_en", "frasesRecibidas", "config");
        Backend.insert("categorias_en", "nombre", "Love", "activa", true, "id_", 1);
        Backend.insert("frasesRecibidas", "categoria", "Love", "frase", "Hello there this is my earlier status");

        SendSentence screen = start();
        Spinner categories = (Spinner) screen.findViewById(R.id.id_categories);
        EditText status = (EditText) screen.findViewById(R.id.id_status);
        EditText nickname = (EditText) screen.findViewById(R.id.id_nickname);
        MenuItem send = sendItem(screen);

        // The category spinner is still on the placeholder, so even a valid sentence is rejected
        // with ENV_ERR5.
        status.setText("a good sentence with enough words");
        send(screen, send);
        assertEquals(screen.getString(R.string.ENV_ERR5), ShadowToast.getTextOfLatestToast());

        categories.setSelection(1);
        // This 17-character text gets ENV_ERR4. The 32-character, three-word text among the
        // dropped cases below passes this check, so the check and the drop are separate rules.
        status.setText("too short to send");
        send(screen, send);
        assertEquals(screen.getString(R.string.ENV_ERR4), ShadowToast.getTextOfLatestToast());

        // This expression builds a string of 121 'x' characters, which is rejected as too long
        // with ENV_ERR2.
        status.setText(new String(new char[121]).replace('\0', 'x'));
        send(screen, send);
        assertEquals(screen.getString(R.string.ENV_ERR2), ShadowToast.getTextOfLatestToast());

        // Each pair is a status and a nickname. Each pair shows the ENV_OK dialog and clears the
        // status as if it were sent, yet the last assertion expects no stored row. The cases are:
        // only three words, a blacklisted word in the sentence, a blacklisted nickname, and the
        // seeded sentence in different letter case.
        String[][] dropped = {
                {"threewordsonly, notmorethan that", ""},
                {"this is a shit sentence for everyone", ""},
                {"a good sentence with enough words", "Bastard"},
                {"HELLO THERE this is my earlier status", ""},
        };
        for (String[] typed : dropped) {
            Dialog before = ShadowDialog.getLatestDialog();
            status.setText(typed[0]);
            nickname.setText(typed[1]);
            send(screen, send);
            // Comparing against the dialog from before the tap proves that this tap opened a new
            // dialog, not that the previous dialog is still showing.
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertEquals(screen.getString(R.string.ENV_OK), message(ShadowDialog.getLatestDialog()));
            assertEquals("", status.getText().toString());
        }

        // With lookups on frasesRecibidas turned off, the send ends in ENV_ERR1. The finally block
        // turns lookups back on even if the assertion fails, because Backend state outlives the
        // test.
        Backend.findable("frasesRecibidas", false);
        try {
            status.setText("a brand new sentence that nobody sent");
            send(screen, send);
            assertEquals(screen.getString(R.string.ENV_ERR1), ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.findable("frasesRecibidas", true);
        }
        // Only the seeded row remains, so none of the rejected, dropped or failed sends wrote a
        // row.
        assertEquals(1, Backend.find("frasesRecibidas").length());
    }

    private static SendSentence start() {
        // setup() takes the activity through create, start and resume. The categories arrive
        // asynchronously, so callers must not touch the spinner until the spinner has an adapter.
        SendSentence screen = Robolectric.buildActivity(SendSentence.class,
                new Intent(RuntimeEnvironment.getApplication(), SendSentence.class)).setup().get();
        Spinner categories = (Spinner) screen.findViewById(R.id.id_categories);
        Backend.await(() -> categories.getAdapter() != null);
        return screen;
    }

    private static MenuItem sendItem(SendSentence screen) {
        // The send item is looked up on the toolbar's menu, the same item the screen disables and
        // dims.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_send);
    }

    private static void send(SendSentence screen, MenuItem item) {
        screen.onOptionsItemSelected(item);
        // Waiting for re-enable and then checking full alpha asserts that every outcome, whether
        // an error toast or the OK dialog, gives the send item back.
        Backend.await(item::isEnabled);
        assertTrue(item.isEnabled());
        assertEquals(255, item.getIcon().getAlpha());
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the platform id of the dialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
