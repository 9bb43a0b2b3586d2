/*
 * Checks the SendQuizze form. A valid quiz is normalised, stored in quizzesRecibidos, and the form
 * is cleared. Invalid input is refused with a toast, and one case is acknowledged without anything
 * being stored. fill types the four fields, sendItem finds the toolbar send action, and send
 * presses it and checks that the action is usable again straight away. While a send runs, the
 * action is disabled and its icon alpha is 130; both are restored when the send ends.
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
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendQuizzeTest {

    @Test
    public void aGoodQuizIsStoredAndTheFormCleared() throws Exception {
        Backend.clear("quizzesRecibidos", "config");
        SendQuizze screen = start();
        // The mixed-case input tests normalisation; the emoji is kept exactly as typed and the
        // solution is left empty.
        fill(screen, "harry POTTER", "⚡👓", "the boy WHO lived", "");
        MenuItem send = sendItem(screen);

        screen.onOptionsItemSelected(send);
        // Right after pressing send, the action is disabled and dimmed until the reply re-enables
        // it, which is the condition awaited below.
        assertFalse(send.isEnabled());
        assertEquals(130, send.getIcon().getAlpha());
        Backend.await(send::isEnabled);

        assertEquals(255, send.getIcon().getAlpha());
        assertEquals(screen.getString(R.string.QUIZZE_ENV_OK), message(ShadowDialog.getLatestDialog()));
        JSONArray rows = Backend.find("quizzesRecibidos");
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        // Category and answer are stored with the first letter upper case and every other letter
        // lower case.
        assertEquals("Harry potter", row.getString("category"));
        assertEquals("⚡👓", row.getString("emoji"));
        assertEquals("The boy who lived", row.getString("answer"));
        assertEquals("", row.getString("solucion"));
        // A successful send clears all four fields.
        for (int id : new int[]{R.id.id_category, R.id.id_emoji, R.id.id_answer, R.id.id_solucion}) {
            assertEquals("", ((EditText) screen.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void checksRejectOrSilentlyDropAQuiz() {
        Backend.clear("quizzesRecibidos", "config");
        SendQuizze screen = start();
        MenuItem send = sendItem(screen);

        // Each case lists category, emoji, answer, solution and the expected toast. The three
        // cases are a two-letter category, a one-character emoji, and an empty answer with no
        // solution.
        String[][] rejected = {
                {"ab", "⚡👓", "answer", "", screen.getString(R.string.QUIZZE_ENV_ERR1)},
                {"Movies", "x", "answer", "", screen.getString(R.string.QUIZZE_ENV_ERR2)},
                {"Movies", "⚡👓", "", "", screen.getString(R.string.QUIZZE_ENV_ERR3)},
        };
        for (String[] typed : rejected) {
            fill(screen, typed[0], typed[1], typed[2], typed[3]);
            send(screen, send);
            assertEquals(typed[4], ShadowToast.getTextOfLatestToast());
            // Rejected input stays in the form.
            assertEquals(typed[0], ((EditText) screen.findViewById(R.id.id_category)).getText().toString());
        }

        // The current dialog is kept so the test can show that the next send opens a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Here the answer is empty but the solution is filled, and no answer error is raised. The
        // quiz gets the success dialog and a cleared form, yet no row is stored.
        fill(screen, "Movies", "⚡👓", "", "what a shit film");
        send(screen, send);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(screen.getString(R.string.QUIZZE_ENV_OK), message(ShadowDialog.getLatestDialog()));
        assertEquals("", ((EditText) screen.findViewById(R.id.id_solucion)).getText().toString());
        assertEquals(0, Backend.find("quizzesRecibidos").length());
    }

    private static SendQuizze start() {
        return Robolectric.buildActivity(SendQuizze.class,
                new Intent(RuntimeEnvironment.getApplication(), SendQuizze.class)).setup().get();
    }

    private static void fill(SendQuizze screen, String category, String emoji, String answer, String solucion) {
        ((EditText) screen.findViewById(R.id.id_category)).setText(category);
        ((EditText) screen.findViewById(R.id.id_emoji)).setText(emoji);
        ((EditText) screen.findViewById(R.id.id_answer)).setText(answer);
        ((EditText) screen.findViewById(R.id.id_solucion)).setText(solucion);
    }

    private static MenuItem sendItem(SendQuizze screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_send);
    }

    /**
     * Presses send and asserts that the action is enabled and fully opaque straight after; for
     * refused sends it must not be left disabled or dimmed.
     */
    private static void send(SendQuizze screen, MenuItem item) {
        screen.onOptionsItemSelected(item);
        assertTrue(item.isEnabled());
        assertEquals(255, item.getIcon().getAlpha());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
