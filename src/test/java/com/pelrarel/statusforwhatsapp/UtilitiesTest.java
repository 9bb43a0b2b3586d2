/*
 * Checks static helpers of Utilities under Robolectric: loading numeric config rows into static
 * image counts, counting votes and moderating received sentences on Backend tables, matching
 * blacklisted words, and turning category names into resource-style names. The asynchronous calls
 * are each followed by Backend.await on the expected end state. The image counts are static and
 * survive between tests, so resetCounts zeroes them after each test.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @After
    public void resetCounts() {
        Utilities.NUM_MEMES_EN = 0;
        Utilities.NUM_MEMES_HI = 0;
        Utilities.NUM_EMOTICONOS = 0;
        Utilities.NUM_WALLPAPERS = 0;
    }

    @Test
    public void loadConfigFillsTheImageCountsFromTheConfigRows() {
        Backend.clear("config");
        Backend.insert("config", "param", "NUM_MEMES_EN", "value", "12", "OS", "Android");
        Backend.insert("config", "param", "NUM_MEMES_HI", "value", "3", "OS", "Android");
        // The surrounding spaces in " 40 " still parse, giving 40.
        Backend.insert("config", "param", "NUM_EMOTICONOS", "value", " 40 ", "OS", "Android");
        Backend.insert("config", "param", "NUM_WALLPAPERS", "value", "many", "OS", "Android");
        Backend.insert("config", "param", "NOTICIAS_ID", "value", "9", "OS", "Android");
        // Zeroing the counts first lets NUM_EMOTICONOS turning non-zero serve as the sign that
        // loading finished. Presetting NUM_WALLPAPERS to 5 shows that the unparsable "many" leaves
        // the old value in place.
        resetCounts();
        Utilities.NUM_WALLPAPERS = 5;

        Utilities.loadConfig();
        Backend.await(() -> Utilities.NUM_EMOTICONOS != 0);

        assertEquals(12, Utilities.NUM_MEMES_EN);
        assertEquals(3, Utilities.NUM_MEMES_HI);
        assertEquals(40, Utilities.NUM_EMOTICONOS);
        assertEquals(5, Utilities.NUM_WALLPAPERS);
    }

    @Test
    public void votesCountOnTheServerAndModerationPromotesOrDeletesAReceivedSentence() throws Exception {
        Backend.clear("frases", "frasesRecibidas");
        String liked = Backend.insert("frases", "frase", "Liked sentence", "like", 2, "dislike", 0);
        String promoted = Backend.insert("frasesRecibidas", "categoria", "Love", "frase", "Promote me please now",
                "enviadopor", "Ana", "idioma", "en", "OS", "Android", "like", 6, "dislike", 1);
        String rejected = Backend.insert("frasesRecibidas", "categoria", "Love", "frase", "Reject me please now",
                "like", 0, "dislike", 2);

        // A like raises the row's like count from 2 to 3, and a dislike raises the rejected row's
        // dislike count from 2 to 3.
        Utilities.rate(liked, true, "frases");
        Utilities.rate(rejected, false, "frasesRecibidas");
        Backend.await(() -> Backend.find("frases", "objectId", liked, "like", 3).length() == 1
                && Backend.find("frasesRecibidas", "objectId", rejected, "dislike", 3).length() == 1);

        // Promoting moves the row from frasesRecibidas to frases and deleting removes the other
        // row, which leaves 0 received rows and 2 rows in frases.
        Utilities.insertSentence(promoted);
        Utilities.deleteSentence(rejected);
        Backend.await(() -> Backend.find("frasesRecibidas").length() == 0 && Backend.find("frases").length() == 2);

        JSONObject row = Backend.find("frases", "frase", "Promote me please now").getJSONObject(0);
        assertEquals("Love", row.getString("categoria"));
        assertEquals("Ana", row.getString("enviadopor"));
        assertEquals("en", row.getString("idioma"));
        assertEquals("Android", row.getString("OS"));
        // The promoted copy starts with like and dislike counts of 0 instead of 6 and 1, and it
        // carries no userid.
        assertEquals(0, row.getInt("like"));
        assertEquals(0, row.getInt("dislike"));
        assertFalse(row.has("userid"));
    }

    @Test
    public void blacklistMatchesWholeWordsInAnyCase() {
        Context context = RuntimeEnvironment.getApplication();
        // "SHIT" matches in any case and "bastard!" matches despite the punctuation, but "Shitake"
        // does not, because only whole words count. Null gives false.
        assertTrue(Utilities.isBlackList(context, "What a SHIT day"));
        assertTrue(Utilities.isBlackList(context, "bastard!"));
        assertFalse(Utilities.isBlackList(context, "Shitake mushrooms are nice"));
        assertFalse(Utilities.isBlackList(context, "A clean sentence"));
        assertFalse(Utilities.isBlackList(context, null));
    }

    @Test
    public void categoryNamesBecomeDrawableAndFolderNames() {
        // Accents are stripped, letters are lower-cased and spaces become underscores. In "  Love
        // & Friendship " the outer spaces go and the " & " becomes a single underscore.
        assertEquals("dia_de_la_madre", Utilities.cleanCategory("Día de la Madre"));
        assertEquals("love_friendship", Utilities.cleanCategory("  Love & Friendship "));
        assertEquals("emoticonos", Utilities.cleanCategoryFullImage("emoticonos"));
        assertEquals("san_valentin", Utilities.cleanCategoryFullImage("San Valentín"));
    }
}
