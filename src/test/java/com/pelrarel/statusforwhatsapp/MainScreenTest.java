/*
 * Covers the main StatusForWhatsApp screen from launch to per-row actions. That includes the
 * category list and news dialog, an offline start, switching language from the drawer, and the
 * sentence filters. It also covers the like, favourite, copy and share buttons, both for a
 * signed-in user and for a visitor. Tests seed Backend tables, then use openCategory to launch and
 * enter the first category, pick to change the filter spinner, and the dialog helpers to read what
 * was shown. After each click the test calls Backend.await on an adapter, the progress dialog or a
 * server row, while idle runs the main looper for a fixed time when a test must show that
 * something does not happen.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void signOut() {
        // Resets only the session fields that rowActionsOfASignedInUser sets, so later tests run
        // as a visitor.
        Utilities.username = null;
        Utilities.userid = null;
        Utilities.networkLogin = null;
        Utilities.favs = 0;
    }

    @Test
    public void startListsTheDeviceLanguageCategoriesAndShowsTheNewsOncePerId() {
        Backend.clear("categorias_en", "config");
        // Two active categories and one with activa false that must not appear; the id_ values are
        // 2 for Love and 1 for Funny.
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 2);
        Backend.insert("categorias_en", "nombre", "Funny", "images", 5, "activa", true, "id_", 1);
        Backend.insert("categorias_en", "nombre", "Hidden", "images", 1, "activa", false, "id_", 0);
        // The news dialog is driven by config rows; NOTICIAS_ID 4 identifies this announcement.
        Backend.insert("config", "param", "NOTICIAS_ID", "value", "4");
        Backend.insert("config", "param", "NOTICIAS_TITLE", "value", "News");
        Backend.insert("config", "param", "NOTICIAS_DESCRIPTION", "value", "A new section");
        Backend.insert("config", "param", "NOTICIAS_TITULO", "value", "Novedades");

        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        ListView list = (ListView) app.findViewById(R.id.listView);
        // Waits both for the categories and for exactly one alert, the news dialog.
        Backend.await(() -> list.getAdapter() != null && alerts().size() == 1);

        // Only the active categories are listed, Funny before Love, each label prefixed with two
        // spaces.
        assertEquals(Arrays.asList("  Funny", "  Love"), texts(list, R.id.id_category));
        ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.id_photo_category);
        assertEquals(R.drawable.iconomin, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The dialog takes its title from NOTICIAS_TITLE and its message from
        // NOTICIAS_DESCRIPTION.
        assertEquals("News", ((TextView) alerts().get(0).findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("A new section", message(alerts().get(0)));

        // A second launch carries a com.parse.Data extra that is an empty JSON object with no
        // language field; the list must still come from categorias_en.
        Intent withoutLanguage = new Intent(RuntimeEnvironment.getApplication(), StatusForWhatsApp.class)
                .putExtra("com.parse.Data", "{}");
        StatusForWhatsApp again = Robolectric.buildActivity(StatusForWhatsApp.class, withoutLanguage).setup().get();
        ListView againList = (ListView) again.findViewById(R.id.listView);
        Backend.await(() -> againList.getAdapter() != null);
        // Idles 1.5 seconds to give a second news dialog time to appear; the count stays at 1
        // because announcement 4 was already shown.
        idle(1500);
        assertEquals(Arrays.asList("  Funny", "  Love"), texts(againList, R.id.id_category));
        assertEquals(1, alerts().size());
    }

    @Test
    public void offlineStartOnlyToastsNoInternetAndBackOnlineOpensACategory() {
        Backend.clear("categorias_en", "frases");
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 1);
        Backend.insert("frases", "frase", "Kind words", "enviadopor", "Bob", "like", 0, "dislike", 0, "categoria", "Love");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later; setting null makes the
        // activity see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        // A fixed idle is used because the assertions below check that nothing loads, and there is
        // no condition to wait for.
        idle(500);

        ListView list = (ListView) app.findViewById(R.id.listView);
        // An offline start only toasts NO_INTERNET: no adapter is set and no alert is shown.
        assertEquals(app.getString(R.string.NO_INTERNET), ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
        assertTrue(alerts().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network restored, the back button loads the categories, and the first one can
        // then be opened.
        app.onBackPressed();
        Backend.await(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // Waits for the sentence adapter and for the progress dialog to close.
        Backend.await(() -> list.getAdapter() instanceof CustomAdapter && !loading());
        assertEquals(Arrays.asList("Kind words"), texts(list, R.id.id_sentence));
    }

    @Test
    public void languageFromTheDrawerListsItsCategoriesSetsTheTitleAndCollapsesTheGroup() {
        Backend.clear("categorias_en", "categorias_de");
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 1);
        Backend.insert("categorias_de", "nombre", "Liebe", "images", 2, "activa", true, "id_", 1);
        Backend.insert("categorias_de", "nombre", "Lustig", "images", 2, "activa", true, "id_", 2);

        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        ListView list = (ListView) app.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null);

        ((View) app.findViewById(R.id.id_menu_lang_de)).performClick();
        // Choosing German swaps in categorias_de; a count of 2 tells it apart from the single
        // English category.
        Backend.await(() -> list.getAdapter().getCount() == 2);

        assertEquals(Arrays.asList("  Liebe", "  Lustig"), texts(list, R.id.id_category));
        // The title shows the language name, and the language group collapses, which hides the
        // German entry.
        assertEquals("German", app.getTitle().toString());
        assertEquals(View.GONE, app.findViewById(R.id.id_menu_lang_de).getVisibility());

        // Tapping the languages header expands the group again.
        app.findViewById(R.id.id_header_languages).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.id_menu_lang_de).getVisibility());
    }

    @Test
    public void categoryListsItsSentencesUnderEachFilter() {
        Backend.clear("categorias_en", "frases", "frasesRecibidas");
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 1);
        // Three Love sentences with 5, 9 and 1 likes, one sentence in another category that must
        // never show, and one queued sentence in frasesRecibidas.
        Backend.insert("frases", "frase", "First love", "enviadopor", "Ann", "like", 5, "dislike", 0, "categoria", "Love");
        Backend.insert("frases", "frase", "Second love", "enviadopor", "Bob", "like", 9, "dislike", 0, "categoria", "Love");
        Backend.insert("frases", "frase", "Third love", "enviadopor", "Cid", "like", 1, "dislike", 0, "categoria", "Love");
        Backend.insert("frases", "frase", "Other", "like", 0, "dislike", 0, "categoria", "Funny");
        Backend.insert("frasesRecibidas", "frase", "Waiting love", "enviadopor", "Dee", "like", 2, "dislike", 1, "categoria", "Love");

        StatusForWhatsApp app = openCategory();
        ListView list = (ListView) app.findViewById(R.id.listView);
        assertEquals("Love", app.getTitle().toString());
        // The default filter lists newest first, the reverse of insertion order.
        assertEquals(Arrays.asList("Third love", "Second love", "First love"), texts(list, R.id.id_sentence));

        Spinner filter = (Spinner) app.findViewById(R.id.id_spinner_filter_category);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // Filter 1 orders by likes, highest first: 9, 5, 1.
        pick(filter, 1, list);
        assertEquals(Arrays.asList("Second love", "First love", "Third love"), texts(list, R.id.id_sentence));
        pick(filter, 2, list);
        // Filter 2 is compared as a set, so only which sentences appear is checked and their order
        // is left open.
        assertEquals(new HashSet<>(Arrays.asList("Second love", "First love", "Third love")),
                new HashSet<>(texts(list, R.id.id_sentence)));
        // Filter 3 lists the moderation queue, which holds only the frasesRecibidas row.
        pick(filter, 3, list);
        assertEquals(Arrays.asList("Waiting love"), texts(list, R.id.id_sentence));
        View howTo = app.findViewById(R.id.id_howto);
        // The how-it-works button shows under this filter; the last alert is read because earlier
        // alerts stay in the shown list.
        assertEquals(View.VISIBLE, howTo.getVisibility());
        howTo.performClick();
        assertEquals(app.getString(R.string.TXT_HOW_IT_WORKS), message(alerts().get(alerts().size() - 1)));
    }

    @Test
    public void emptyModerationQueueShowsThePlaceholderRowThatOpensNoCategory() {
        Backend.clear("categorias_en", "frases", "frasesRecibidas");
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 1);
        StatusForWhatsApp app = openCategory();
        ListView list = (ListView) app.findViewById(R.id.listView);

        pick((Spinner) app.findViewById(R.id.id_spinner_filter_category), 3, list);

        // An empty queue still produces one row carrying LBL_NO_STATUS_MODERATE.
        assertEquals(Arrays.asList(app.getString(R.string.LBL_NO_STATUS_MODERATE)), texts(list, R.id.id_sentence));
        // Clicking the placeholder opens no category, so the title stays Love.
        list.performItemClick(null, 0, 0);
        assertEquals("Love", app.getTitle().toString());
    }

    @Test
    public void rowActionsOfASignedInUser() throws Exception {
        Backend.clear("categorias_en", "frases", "favoritos");
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 1);
        Backend.insert("frases", "frase", "Own words", "enviadopor", "Ann", "like", 0, "dislike", 0, "categoria", "Love", "userid", "u1");
        String id = Backend.insert("frases", "frase", "Kind words", "enviadopor", "Bob", "like", 0, "dislike", 0, "categoria", "Love", "userid", "u2");
        // Signs in by setting the static session fields directly; favs 2 gives the header counter
        // a known starting value.
        Utilities.username = "Ann";
        Utilities.userid = "u1";
        Utilities.networkLogin = "GOOGLE";
        Utilities.favs = 2;
        // Registers activities for the two share targets so the share intents can resolve to them.
        ComponentName whatsApp = fakeApp("com.whatsapp", "com.whatsapp.ContactPicker");
        ComponentName twitter = fakeApp("com.twitter.android", "com.twitter.composer.ComposerActivity");
        StatusForWhatsApp app = openCategory();
        ListView list = (ListView) app.findViewById(R.id.listView);
        // Newest first puts the other user's sentence at position 0 and the signed-in user's own
        // sentence at position 1.
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.id_like).performClick();
        // The row count updates to 1 at once; the server's like field is then awaited.
        assertEquals("1", ((TextView) row.findViewById(R.id.id_txtlike)).getText().toString());
        Backend.await(() -> like(id) == 1);

        View own = list.getAdapter().getView(1, null, list);
        own.findViewById(R.id.id_like).performClick();
        // Liking one's own sentence (userid u1) is refused with ERR_AUTOVOTO, and the count stays
        // 0.
        assertEquals(app.getString(R.string.ERR_AUTOVOTO), ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) own.findViewById(R.id.id_txtlike)).getText().toString());

        row.findViewById(R.id.id_fav).performClick();
        // A signed-in favourite raises the drawer counter from 2 to 3 and writes a favoritos row
        // holding the user, the sentence and the sender.
        assertEquals("3", ((TextView) app.findViewById(R.id.id_nu_fav)).getText().toString());
        Backend.await(() -> Backend.find("favoritos", "userid", "u1", "frase", "Kind words", "enviadopor", "Bob").length() == 1);

        row.findViewById(R.id.id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Kind words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each share button sends the sentence as EXTRA_TEXT to the activity registered for its
        // package.
        row.findViewById(R.id.id_wa).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(whatsApp, sent.getComponent());
        assertEquals("Kind words", sent.getStringExtra(Intent.EXTRA_TEXT));
        row.findViewById(R.id.id_tw).performClick();
        sent = shadowOf(app).getNextStartedActivity();
        assertEquals(twitter, sent.getComponent());
        assertEquals("Kind words", sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        row.findViewById(R.id.id_fb).performClick();
        sent = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), sent.getComponent().getClassName());
        // The Facebook share passes a link whose s parameter is the sentence's objectId, read from
        // the method-arguments bundle of the started intent.
        assertEquals("https://example.com/statusforwhatsapp.html?s=" + id, sent
                .getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }

    @Test
    public void rowActionsWithoutSignInOrAppsKeepTheFavouriteLocallyAndToast() {
        Backend.clear("categorias_en", "frases");
        Backend.insert("categorias_en", "nombre", "Love", "images", 3, "activa", true, "id_", 1);
        String id = Backend.insert("frases", "frase", "Kind words", "enviadopor", "Bob", "like", 0, "dislike", 0, "categoria", "Love", "userid", "u2");
        StatusForWhatsApp app = openCategory();
        ListView list = (ListView) app.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);

        // A visitor's favourite goes to preferences instead: FAV becomes 1, and key 1 holds
        // sentence, sender, likes, dislikes, objectId and userid joined by &.
        row.findViewById(R.id.id_fav).performClick();
        SharedPreferences preferences = app.getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
        assertEquals(1, preferences.getInt("FAV", 0));
        assertEquals("Kind words&Bob&0&0&" + id + "&u2", preferences.getString("1", null));

        // No share apps are registered in this test, so each button toasts its own error and
        // starts no activity.
        row.findViewById(R.id.id_wa).performClick();
        assertEquals(app.getString(R.string.FAV_WA_ERR), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.id_tw).performClick();
        assertEquals(app.getString(R.string.FAV_TW_ERR), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Launches the activity, waits for the category list and opens position 0. It returns once the
     * sentence adapter is set and no progress dialog is showing.
     */
    private static StatusForWhatsApp openCategory() {
        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        ListView list = (ListView) app.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        Backend.await(() -> list.getAdapter() instanceof CustomAdapter && !loading());
        return app;
    }

    private static void pick(Spinner filter, int position, ListView list) {
        // Captures the current adapter so the wait can detect its replacement after the new
        // selection.
        ListAdapter before = list.getAdapter();
        filter.setSelection(position, false);
        Backend.await(() -> list.getAdapter() != before && !loading());
    }

    /**
     * Registers an activity for ACTION_SEND with text/plain in the default category, so an intent
     * built for that package resolves to it.
     */
    private static ComponentName fakeApp(String pkg, String activity) throws Exception {
        ComponentName component = new ComponentName(pkg, activity);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * Reads the like field of the frases row with this objectId. The checked JSONException is
     * rethrown unchecked so the method can be called inside an await lambda.
     */
    private static int like(String id) {
        try {
            return Backend.find("frases", "objectId", id).getJSONObject(0).getInt("like");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps only the support-library AlertDialogs among every dialog shown so far, whether still
     * showing or not. ProgressDialog extends the platform AlertDialog, so it is left out.
     */
    private static List<Dialog> alerts() {
        List<Dialog> alerts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                alerts.add(d);
            }
        }
        return alerts;
    }

    /**
     * True while any shown ProgressDialog is still on screen, which marks a load still running.
     */
    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds every row through the adapter with a null convertView, so rows that are off screen
     * are counted too, and collects the text of the given view.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Runs the main looper repeatedly for a wall-clock span, sleeping 20 ms between passes so
     * background threads can post their results. An interrupt cuts the sleep short and restores
     * the interrupt flag.
     */
    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
