/*
 * Exercises the content screens under Robolectric: memes, wallpapers, emoticons, kaomojis and
 * quizzes. Each test seeds Backend tables, builds the activity and checks its tabs, grid or list
 * adapter, toasts, clipboard and started intents. Memes and emoticons take their image counts from
 * the config table through Utilities statics, so those tests first build the launcher activity
 * with launchAndAwaitConfig. Backend.await guards every assertion that depends on an adapter or
 * dialog not yet ready when setup returns. Each test clears the tables it seeds, so rows left by
 * other tests cannot change the counts.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Expected items are this base plus folder, lower-cased category and file number, for example
     * HOST + "memes/de/1.jpg".
     */
    private static final String HOST = "http://imagehost.example/img/images/";

    /**
     * The "de" qualifier runs the screen with German resources, so the German tab, index 1 of the
     * 7, must be the one selected at start.
     */
    @Test
    @Config(qualifiers = "de")
    public void memesOpenOnTheDeviceLanguageTabWithTheConfiguredCount() {
        Backend.clear("config");
        Backend.insert("config", "param", "NUM_MEMES_DE", "value", "2");
        Backend.insert("config", "param", "NUM_MEMES_EN", "value", "3");
        // Memes reads its counts from Utilities, which the launcher fills from config; waiting for
        // both values keeps Memes from reading stale counts.
        Activity launcher = launchAndAwaitConfig(() -> Utilities.NUM_MEMES_DE == 2 && Utilities.NUM_MEMES_EN == 3);

        Memes memes = Robolectric.buildActivity(Memes.class, new Intent(launcher, Memes.class)).setup().get();
        TabLayout tabs = (TabLayout) memes.findViewById(R.id.tablayout);
        GridView grid = (GridView) memes.findViewById(R.id.id_gridView);

        assertEquals(7, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(2, grid.getAdapter().getCount());
        // Items run from the highest file number down: a count of 2 puts 1.jpg at position 0.
        assertEquals(HOST + "memes/de/1.jpg", grid.getAdapter().getItem(0));

        tabs.getTabAt(0).select();
        assertEquals(3, grid.getAdapter().getCount());
        // With the English count of 3, position 0 holds file 2.
        assertEquals(HOST + "memes/en/2.jpg", grid.getAdapter().getItem(0));

        // The click is on English position 0. The extras carry that position as "id" and not the
        // file number 2, together with the tab's code and the count.
        grid.performItemClick(null, 0, 0);
        Intent full = shadowOf(memes).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("en", full.getStringExtra("cat"));
        assertEquals("memes/", full.getStringExtra("folder"));
        assertEquals(3, full.getExtras().getInt("numImages"));
        assertEquals(0, full.getExtras().getInt("id"));
    }

    @Test
    public void wallpapersShowATabPerActiveCategoryGeneralFirst() {
        // Only active rows get a tab. General must come first even though it is inserted after
        // Nature, and the inactive Hidden row must not appear at all.
        Backend.clear("wallpapers");
        Backend.insert("wallpapers", "nombre", "Nature", "images", 3, "activa", true, "id_", 2);
        Backend.insert("wallpapers", "nombre", "General", "images", 2, "activa", true, "id_", 1);
        Backend.insert("wallpapers", "nombre", "Hidden", "images", 4, "activa", false, "id_", 0);

        Wallpapers screen = Robolectric.buildActivity(Wallpapers.class, new Intent(RuntimeEnvironment.getApplication(), Wallpapers.class)).setup().get();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tablayout);
        GridView grid = (GridView) screen.findViewById(R.id.id_gridView);
        // The tabs come from the wallpapers query, so the grid adapter is only checked once that
        // result has been handled.
        Backend.await(() -> grid.getAdapter() != null);

        assertEquals(2, tabs.getTabCount());
        assertEquals("General", tabs.getTabAt(0).getText());
        assertEquals("Nature", tabs.getTabAt(1).getText());
        assertEquals(2, grid.getAdapter().getCount());
        // The category name is lower-cased in the path: "General" gives
        // "wallpapers/general/1.jpg".
        assertEquals(HOST + "wallpapers/general/1.jpg", grid.getAdapter().getItem(0));

        tabs.getTabAt(1).select();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(HOST + "wallpapers/nature/2.jpg", grid.getAdapter().getItem(0));
    }

    @Test
    public void wallpapersWithoutAGeneralCategoryOpenTheFirstTabAndAFailedQueryToasts() {
        Backend.clear("wallpapers");
        // With no General row the first tab opens. Here that is Nature, whose count of 3 puts
        // 2.jpg first.
        Backend.insert("wallpapers", "nombre", "Nature", "images", 3, "activa", true, "id_", 1);
        Backend.insert("wallpapers", "nombre", "Sea", "images", 2, "activa", true, "id_", 2);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), Wallpapers.class);
        Wallpapers screen = Robolectric.buildActivity(Wallpapers.class, open).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.id_gridView);
        Backend.await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(HOST + "wallpapers/nature/2.jpg", grid.getAdapter().getItem(0));

        // findable(false) makes the wallpapers query fail. The finally block restores it, so later
        // tests still reach the table even if an assertion throws.
        Backend.findable("wallpapers", false);
        try {
            Wallpapers failed = Robolectric.buildActivity(Wallpapers.class, open).setup().get();
            // Waits for the loading dialog to close. The failed screen must then have toasted
            // ENV_ERR1 and built no tabs.
            Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(failed.getString(R.string.ENV_ERR1), ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((TabLayout) failed.findViewById(R.id.tablayout)).getTabCount());
        } finally {
            Backend.findable("wallpapers", true);
        }
    }

    @Test
    public void aGridWithNoImagesToastsAndStaysEmpty() {
        Backend.clear("wallpapers");
        // An active category with 0 images still gets an adapter, which must be empty and come
        // with the no-images toast.
        Backend.insert("wallpapers", "nombre", "General", "images", 0, "activa", true, "id_", 1);

        Wallpapers screen = Robolectric.buildActivity(Wallpapers.class, new Intent(RuntimeEnvironment.getApplication(), Wallpapers.class)).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.id_gridView);
        Backend.await(() -> grid.getAdapter() != null);

        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(screen.getString(R.string.LBL_MSG_NO_IMAGES), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emoticonsFillAFourColumnGridAndOpenCentred() throws Exception {
        Backend.clear("config");
        Backend.insert("config", "param", "NUM_EMOTICONOS", "value", "3");
        for (int n = 0; n < 3; n++) {
            // File n is n+1 pixels wide, so the width of the decoded image shows which file was
            // opened.
            Backend.image("emoticonos/" + n + ".png", FullImageTest.png(n + 1));
        }
        Activity launcher = launchAndAwaitConfig(() -> Utilities.NUM_EMOTICONOS == 3);

        Emoticonos screen = Robolectric.buildActivity(Emoticonos.class, new Intent(launcher, Emoticonos.class)).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.id_gridView);

        assertEquals(4, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(HOST + "emoticonos/2.png", grid.getAdapter().getItem(0));

        // Position p maps to file count-1-p. Position 1 of 3 therefore opens emoticonos/1.png,
        // made 2 pixels wide, which the full screen must show centred and unscaled.
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, opened).setup().get();
        ImageView image = (ImageView) full.findViewById(R.id.full_image_view);
        Backend.await(() -> image.getDrawable() != null);

        assertEquals(2, FullImageTest.width(image));
        assertEquals(ImageView.ScaleType.CENTER, image.getScaleType());
    }

    @Test
    public void kaomojisFollowTheCategoryAndSubcategoryTabsAndCopyAndShare() throws Exception {
        // Happy lists two comma-separated subcategories. New has an empty subcategory string,
        // which the final part of the test uses.
        Backend.clear("kaomojis_cat", "kaomojis");
        Backend.insert("kaomojis_cat", "categoria", "Happy", "subcategoria", "Joy,Smile", "activa", true, "id_", 1);
        Backend.insert("kaomojis_cat", "categoria", "Sad", "subcategoria", "Cry", "activa", true, "id_", 2);
        Backend.insert("kaomojis_cat", "categoria", "New", "subcategoria", "", "activa", true, "id_", 3);
        Backend.insert("kaomojis", "kaomoji", "(^o^)", "subcategoria", "Joy");
        Backend.insert("kaomojis", "kaomoji", "(^_^)", "subcategoria", "Joy");
        Backend.insert("kaomojis", "kaomoji", "(*^_^*)", "subcategoria", "Smile");
        Backend.insert("kaomojis", "kaomoji", "(T_T)", "subcategoria", "Cry");
        // Registers an ACTION_SEND handler, so the share button has a target in that package.
        installSharer("com.whatsapp");

        Kaomoji screen = Robolectric.buildActivity(Kaomoji.class, new Intent(RuntimeEnvironment.getApplication(), Kaomoji.class)).setup().get();
        TabLayout cats = (TabLayout) screen.findViewById(R.id.tablayoutcat);
        TabLayout subcats = (TabLayout) screen.findViewById(R.id.tablayoutsubcat);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null);

        assertEquals(3, cats.getTabCount());
        assertEquals("Happy", cats.getTabAt(0).getText());
        assertEquals(2, subcats.getTabCount());
        assertEquals("Joy", subcats.getTabAt(0).getText());
        assertEquals("Smile", subcats.getTabAt(1).getText());
        // Joy's rows are listed last-inserted first. The text is trimmed because the row may pad
        // it.
        assertEquals("(^_^)", rowText(list, 0, R.id.id_category).trim());
        assertEquals("(^o^)", rowText(list, 1, R.id.id_category).trim());

        subcats.getTabAt(1).select();
        // Selecting the Smile subcategory reloads the list with its single kaomoji.
        Backend.await(() -> list.getAdapter().getCount() == 1 && "(*^_^*)".equals(list.getAdapter().getItem(0)));

        // Switching category must rebuild the subcategory tabs, here to Sad's one tab "Cry", and
        // load that tab's rows.
        cats.getTabAt(1).select();
        Backend.await(() -> list.getAdapter().getCount() == 1 && "(T_T)".equals(list.getAdapter().getItem(0)));
        assertEquals(1, subcats.getTabCount());
        assertEquals("Cry", subcats.getTabAt(0).getText());

        // A fresh row view is built from the adapter so its copy and share buttons can be clicked
        // directly.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.id_copy).performClick();
        assertEquals("(T_T)", clipboard(screen));
        assertEquals(screen.getString(R.string.KAO_EST_COP), ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.id_wa).performClick();
        Intent shared = shadowOf(screen).getNextStartedActivity();
        // The share intent must be aimed at the registered package and carry the row's text.
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("(T_T)", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The empty subcategory string of New still yields one tab, with no rows.
        cats.getTabAt(2).select();
        Backend.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(1, subcats.getTabCount());
        // Reads TabLayout's private listener list by reflection. After three category switches the
        // subcategory tabs must carry exactly one selection listener, so rebuilding them must not
        // stack listeners.
        Field listeners = TabLayout.class.getDeclaredField("selectedListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(subcats)).size());
    }

    @Test
    public void quizzesListNewestFirstRevealTheAnswerAndShare() throws Exception {
        Backend.clear("quizzes");
        // Rows are shown newest first: position 0 is the third insert and position 2 is this first
        // one, whose solucion is empty.
        Backend.insert("quizzes", "emoji", "🐭🐱", "answer", "Mouse and cat", "category", "Cartoons", "solucion", "");
        Backend.insert("quizzes", "emoji", "🦁👑", "answer", "The Lion King", "category", "Films", "solucion", "El rey león");
        Backend.insert("quizzes", "emoji", "🕷️👨", "answer", "Spider-Man", "category", "Heroes", "solucion", "El hombre araña");
        installSharer("com.twitter.android");

        Quizzes screen = Robolectric.buildActivity(Quizzes.class, new Intent(RuntimeEnvironment.getApplication(), Quizzes.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("🕷️👨", rowText(list, 0, R.id.id_emoji));
        assertEquals("Films", rowText(list, 1, R.id.id_category));

        View row = list.getAdapter().getView(0, null, list);
        TextView answer = (TextView) row.findViewById(R.id.id_answer);
        // The answer is hidden behind a prompt until the row is tapped.
        assertEquals(screen.getString(R.string.LBL_CLICK_FOR_ANSWER), answer.getText().toString());
        answer.performClick();
        assertEquals("Spider-Man", answer.getText().toString());
        // Locale.setDefault is JVM-wide, so the device locale is saved and restored in finally for
        // the other tests.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "ES"));
            // Under es-ES a further tap shows solucion instead of answer.
            answer.performClick();
            assertEquals("El hombre araña", answer.getText().toString());
            TextView withoutSolution = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.id_answer);
            withoutSolution.performClick();
            // With an empty solucion, the Spanish tap leaves the field empty.
            assertEquals("", withoutSolution.getText().toString());
        } finally {
            Locale.setDefault(device);
        }

        // Copy and tweet both use the text "category: emoji".
        row.findViewById(R.id.id_copy).performClick();
        assertEquals("Heroes: 🕷️👨", clipboard(screen));
        assertEquals(screen.getString(R.string.QUIZ_EST_COP), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.id_tw).performClick();
        Intent tweet = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertEquals("Heroes: 🕷️👨", tweet.getStringExtra(Intent.EXTRA_TEXT));

        ((FloatingActionButton) screen.findViewById(R.id.id_floating_sent)).performClick();
        // The floating button opens the quiz submission screen.
        assertEquals(SendQuizze.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the launcher activity, which loads config into Utilities, and blocks until the
     * caller's check on those statics holds. The launcher is returned so the next screen can be
     * started from its context.
     */
    private static Activity launchAndAwaitConfig(BooleanSupplier counts) {
        Activity launcher = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        Backend.await(counts);
        return launcher;
    }

    /**
     * Builds a new row view with no view to reuse and returns the text of the child with the given
     * id.
     */
    private static String rowText(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Returns the text of the first item in the primary clip, which is where the copy buttons put
     * their text.
     */
    private static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Adds an activity named <package>.Share with an ACTION_SEND text/plain filter to the shadow
     * package manager, so share intents aimed at that package resolve.
     */
    private static void installSharer(String packageName) throws Exception {
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }
}
