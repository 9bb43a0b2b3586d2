/*
 * Activity that shows kaomoji lists pulled from a Parse backend through two rows of tabs:
 * categories on top, their subcategories below. onCreate shows a loading dialog, sets up ads and
 * the navigation drawer (header filled from static user fields in Utilities), and then starts a
 * chain of calls: queryKaomojiCategories, loadKaomojiCategories, loadKaomojiSubcategories,
 * queryKaomoji and loadKaomojis. Both Parse callbacks dismiss the shared progress dialog, so
 * whichever finishes first closes it. The Utilities statics are copied into the instance-state
 * bundle and read back from it, so they survive the activity being recreated.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimenavigationviewlibrary.OnNavigationMenuEventListener;
import com.appeaser.sublimenavigationviewlibrary.SublimeBaseMenuItem;
import com.appeaser.sublimenavigationviewlibrary.SublimeNavigationView;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class Kaomoji extends AppCompatActivity {

    /**
     * Log tag taken from the class's simple name, used by every Log call here.
     */
    private static final String TAG = Kaomoji.class.getSimpleName();
    /**
     * Looked up again with findViewById each time it is used, both when it is hidden and when an
     * ad is requested.
     */
    private NativeExpressAdView mNativeAdView;
    /**
     * Static, so it is shared by every instance of this activity. It holds the last config value
     * read by loadAds' callback.
     */
    private static String value;
    /**
     * Reassigned each time loadKaomojis runs; it only points at the layout's list.
     */
    ListView listView;
    /**
     * Shown in onCreate before any query starts. The done() callbacks of queryKaomojiCategories
     * and queryKaomoji dismiss it whether or not their query failed.
     */
    private ProgressDialog progress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaomoji);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The dialog is shown before the ad and drawer setup, so it stays up until the first Parse
        // query callback returns.
        progress = Utilities.loadingFrame(this);
        progress.show();

        // In premium mode the ad view is hidden and no ad request or config query is made at all.
        if (Utilities.premium_mode){
            Log.d(TAG, "No ads. Dev or Premium mode." );
            mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
            mNativeAdView.setVisibility(View.GONE);
        }else{
            loadAds();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two zeros fill the open and close description resource slots. syncState below sets
        // the toolbar's drawer indicator to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        final SublimeNavigationView snv = (SublimeNavigationView)findViewById(R.id.nav_view);
        View headerView = snv.getHeaderView();

        // Activate currently active menu item
        SublimeBaseMenuItem smi = snv.getMenu().getMenuItem(R.id.id_menu_kaomoji);
        // This flips the flag instead of setting it, so an item that starts unchecked ends up
        // checked and one already checked would end up unchecked.
        smi.setChecked(! smi.isChecked());

        ProfilePictureView profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
        ImageView googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);
        TextView txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
        TextView txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);
        TextView nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
        TextView nuFav = (TextView) headerView.findViewById(R.id.id_nu_fav);
        TextView nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);

        // If is logged in, open a specific Layout
        if (Utilities.username != null && Utilities.userid != null) {
            Log.e(TAG, "Utilities.userid:" + Utilities.userid);
            txtUser.setText(Utilities.username);
            // Only the exact value "FB" selects the Facebook profile picture widget; any other
            // login network takes the Google branch, which shows the email text.
            if (Utilities.networkLogin.equals("FB")) {
                googlePhoto.setVisibility(View.GONE);
                txtEmail.setVisibility(View.GONE);
                profilePictureView.setVisibility(View.VISIBLE);
                profilePictureView.setProfileId(Utilities.userid);
            } else {
                profilePictureView.setVisibility(View.GONE);
                googlePhoto.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                txtEmail.setText(Utilities.useremail);
                // The photo is fetched on a background thread by getGooglePhoto. With no photo
                // URL, the Facebook picture widget is shown in its place even for a Google login.
                if (Utilities.userphoto != null) {
                    getGooglePhoto task = new getGooglePhoto();
                    String[] url = {Utilities.userphoto};
                    task.execute(url);
                } else {
                    googlePhoto.setVisibility(View.GONE);
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }
            // The counters are ints in Utilities and are turned into text; a logged-out user keeps
            // the layout's default text.
            nuLikes.setText(String.valueOf(Utilities.likes));
            nuFav.setText(String.valueOf(Utilities.favs));
            nuSentSentences.setText(String.valueOf(Utilities.sentSentences));
        }

        //Retriving config
        Utilities.loadConfig();
        snv.getMenu().getGroup(R.id.id_group_languages);
        // Items are matched by their title text against string resources, not by menu id, so
        // renaming a resource string changes which branch an item reaches. Each language item
        // opens StatusForWhatsApp with a "lang" extra, for example the DU item sends "nl", MA
        // sends "mr" and PU sends "pa". FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the
        // target forward and finishes the activities above it in the task.
        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            @Override
            public boolean onNavigationMenuEvent(final Event event, SublimeBaseMenuItem menuItem) {
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))){
                    Intent intent = new Intent(Kaomoji.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.EN))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "en");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.DE))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "de");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.ES))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "es");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.FR))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "fr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.IT))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "it");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.PT))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "pt");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.DU))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "nl");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.HI))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "hi");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.MA))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "mr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.GU))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "gu");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.PU))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "pa");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.RU))){
                    Intent statusForWhatsApp = new Intent(Kaomoji.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "ru");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))){
                    Intent intent = new Intent(Kaomoji.this, Wallpapers.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MEMES))){
                    Intent intent = new Intent(Kaomoji.this, Memes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))){
                    Intent intent = new Intent(Kaomoji.this, Quizzes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))){
                    Intent intent = new Intent(Kaomoji.this, Emoticonos.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.send_sentence))){
                    Intent intent = new Intent(Kaomoji.this, SendSentence.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))){
                    // The market: URI opens the store app. If no app handles it, the
                    // ActivityNotFoundException falls back to the store's web page for the same
                    // package id.
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))){
                    // The message/rfc822 type limits the chooser to email apps. The body carries
                    // the device model and Android release, so support mail arrives with that
                    // detail.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.EMAIL)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String model = "Model: " + Utilities.getDeviceName();
                    String release = "Version: " + android.os.Build.VERSION.RELEASE;
                    i.putExtra(Intent.EXTRA_TEXT   , "\n\nTechnical information \n----------------------------------\n"+model+"\n"+release);
                    try {
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        // If no email client is installed, the user gets a long toast instead of
                        // the activity crashing.
                        Utilities.showToast(Kaomoji.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
                    }
                }
                else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))){
                    Intent intent = new Intent(Kaomoji.this, About.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // State-change and group expand/collapse events are ignored. Every other event
                // (such as a click) toggles the item's check state and closes the drawer. The
                // listener returns true for every event.
                switch (event) {
                    case CHECKED:
                    case UNCHECKED:
                    case GROUP_EXPANDED:
                    case GROUP_COLLAPSED:
                        break;
                    default:
                        menuItem.setChecked(!menuItem.isChecked());

                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        break;
                }

                return true;
            }
        });

        // Starts the load chain. Tabs and lists fill in later, from Parse callbacks on the main
        // thread.
        queryKaomojiCategories();
    }


    /**
     * Fetches the active rows of "kaomojis_cat" sorted by "id_" and packs each into
     * "categoria&subcategoria". For example, categoria "Happy" with subcategoria "Joy,Smile"
     * becomes "Happy&Joy,Smile". On error no tabs are built, but the dialog is still dismissed.
     */
    private void queryKaomojiCategories(){

        // Declared final so the anonymous callback can fill it. It is only read after the loop in
        // done() has finished.
        final List<String> lstCategories = new ArrayList<>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("kaomojis_cat");
        query.whereEqualTo("activa", true);
        query.orderByAscending("id_");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> kaomojiList, ParseException e) {
                if (e == null) {
                    for (int i=0; i < kaomojiList.size(); i++){
                        lstCategories.add(kaomojiList.get(i).getString("categoria")
                                + "&" + kaomojiList.get(i).getString("subcategoria"));
                    }
                    loadKaomojiCategories(lstCategories);
                }
                // Runs on both success and failure. The isShowing check makes a second dismissal,
                // from queryKaomoji's callback, a no-op.
                if (progress != null && progress.isShowing()){
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Builds one scrollable tab per packed category string. Each tab's text is the category name
     * and its content description carries the raw subcategory list for the listener to read back.
     * An empty list adds no tabs and loads no subcategories.
     */
    private void loadKaomojiCategories(List<String> lstCategories){

        String catSplitted[];
        TabLayout tabs = (TabLayout)findViewById(R.id.tablayoutcat);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // create and add tab using setTag
        Integer i = 0;
        for (String cat : lstCategories){
            // The listener is attached only after the tabs are added, so the automatic selection
            // of the first tab fires no callback; this explicit load for index 0 fills the
            // subcategory row on first show.
            // The -1 limit keeps an empty subcategory part, which becomes one empty tab.
            catSplitted = cat.split("&", -1);
            // Continuing the example, "Happy&Joy,Smile" splits into ["Happy", "Joy,Smile"], giving
            // a tab titled "Happy" whose description is "Joy,Smile".
            tabs.addTab(tabs.newTab().setTag(i).setText(catSplitted[0]).setContentDescription(catSplitted[1]));
            if (i == 0){
                loadKaomojiSubcategories(catSplitted[1]);
            }
            i++;
        }

        // add tab listener
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Rebuilds the subcategory row from the description that was stored when this tab
                // was created.
                loadKaomojiSubcategories(tab.getContentDescription().toString());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Splits a comma-separated list and rebuilds the lower tab row with one tab per name. The
     * first name is queried at once because the listener is attached after the tabs. "Joy,Smile"
     * gives tabs "Joy" and "Smile" and queries "Joy". An empty string gives a single empty-titled
     * tab that queries subcategoria "".
     */
    private void loadKaomojiSubcategories(String subcategories){

        String[] listsubcat = subcategories.split(",");

        TabLayout tabs = (TabLayout)findViewById(R.id.tablayoutsubcat);
        // Old subcategory tabs and their listener are cleared before the tabs for the newly
        // selected category are added.
        tabs.removeAllTabs();
        // Dropping the old listener first keeps removeAllTabs and the new tabs from firing queries
        // through the previous listener.
        tabs.clearOnTabSelectedListeners();
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // create and add tab using setTag
        Integer i = 0;
        for (String substr : listsubcat){
            // The tab text is the exact value later matched against "subcategoria", so it must not
            // be trimmed or reformatted.
            tabs.addTab(tabs.newTab().setTag(i).setText(substr));
            if (i == 0){
                queryKaomoji(substr);
            }
            i++;
        }
        // add tab listener
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Queries by the selected tab's visible text. Quick tab switches start several
                // queries, and whichever callback arrives last sets the list.
                queryKaomoji(tab.getText().toString());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Fetches every "kaomojis" row whose "subcategoria" equals the given name, sorted by the
     * kaomoji text. It copies each row's "kaomoji" string, in order, into an array the size of the
     * result and passes it to loadKaomojis. On error the current list stays as it was.
     */
    private void queryKaomoji(String subcat){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("kaomojis");
        query.whereEqualTo("subcategoria", subcat);
        query.orderByAscending("kaomoji");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> kaomojiList, ParseException e) {
                if (e == null) {
                    // An empty result gives a zero-length array, which still replaces the adapter
                    // and so clears the list.
                    String[] kaomojis = new String[kaomojiList.size()];
                    for (int i=0; i < kaomojiList.size(); i++){
                        kaomojis[i]=kaomojiList.get(i).getString("kaomoji");
                    }
                    loadKaomojis(kaomojis);
                }
                // The dialog is usually already closed by the category callback by now. The check
                // just makes this call harmless.
                if (progress != null && progress.isShowing()){
                    progress.dismiss();
                }
            }
        });
    }


    /**
     * Each call builds a new adapter over the given array and swaps it into the list, dropping any
     * earlier adapter.
     */
    private void loadKaomojis(String[] lstkaomoji){

        ListAdapter kaomojisAdapter = new CustomAdapterKaomojis(this, lstkaomoji);
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(kaomojisAdapter);

    }

    /**
     * Requests a native banner straight away and also reads the "FLAG_NATIVE_QUIZZES" row from
     * "config". When that callback runs, a null or "true" value requests another banner, and any
     * other value hides the view. On a query error only the first request stands.
     */
    public void loadAds(){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
        query.whereEqualTo("param", "FLAG_NATIVE_QUIZZES");
        // Only one row is wanted, so the loop below sees at most one row.
        query.setLimit(1);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> configList, ParseException e) {
                if (e == null){
                    // The query is limited to one row, so this keeps that row's value. With no row
                    // the value is null, whatever an earlier instance stored.
                    value = null;
                    for (int i = 0; i < configList.size(); i++) {
                        value = configList.get(i).getString("value");
                    }
                    // Null is tested before equals, so a missing row counts as enabled. The match
                    // is case-sensitive, so "True" hides the ad.
                    if (value == null || value.equals("true")) {
                        requestNewNativeBanner();
                    } else {
                        mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
                        mNativeAdView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // findInBackground returns at once, so this first request always runs before the config
        // callback.
        requestNewNativeBanner();
    }


    /**
     * Looks up the ad view, builds a request carrying the gender value from Utilities, and starts
     * loading it into the view. Each call starts a new load on the same view.
     */
    private void requestNewNativeBanner(){
        Log.e(TAG, "STATUS - New requestNewNativeBanner");
        mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
        AdRequest adRequest = new AdRequest.Builder()
                .setGender(Utilities.getUserGender())
                .build();
        mNativeAdView.loadAd(adRequest);
    }

    /**
     * Copies the Utilities statics into the bundle so they survive the activity being destroyed
     * and recreated. The keys must match those read in onRestoreInstanceState one for one.
     */
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt("NUM_MEMES_EN", Utilities.NUM_MEMES_EN);
        outState.putInt("NUM_MEMES_ES", Utilities.NUM_MEMES_ES);
        outState.putInt("NUM_MEMES_DE", Utilities.NUM_MEMES_DE);
        outState.putInt("NUM_MEMES_IT", Utilities.NUM_MEMES_IT);
        outState.putInt("NUM_MEMES_FR", Utilities.NUM_MEMES_FR);
        outState.putInt("NUM_MEMES_PT", Utilities.NUM_MEMES_PT);
        outState.putInt("NUM_MEMES_HI", Utilities.NUM_MEMES_HI);
        outState.putInt("NUM_WALLPAPERS", Utilities.NUM_WALLPAPERS);
        outState.putInt("NUM_EMOTICONOS", Utilities.NUM_EMOTICONOS);

        outState.putString("USERNAME", Utilities.username);
        outState.putString("USERID", Utilities.userid);
        outState.putString("USEREMAIL", Utilities.useremail);
        outState.putString("USERPHOTO", Utilities.userphoto);
        outState.putString("GENDER", Utilities.gender);
        outState.putString("NETWORKLOGIN", Utilities.networkLogin);

        outState.putInt("LIKES", Utilities.likes);
        outState.putInt("FAVS", Utilities.favs);
        outState.putInt("SENTSENTENCES", Utilities.sentSentences);


    }

    /**
     * Android calls this after onStart, so the drawer header built in onCreate has already used
     * the values that were present before this restore. A missing int key reads as 0 and a missing
     * string key as null.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        Utilities.NUM_MEMES_EN = savedInstanceState.getInt("NUM_MEMES_EN");
        Utilities.NUM_MEMES_ES = savedInstanceState.getInt("NUM_MEMES_ES");
        Utilities.NUM_MEMES_DE = savedInstanceState.getInt("NUM_MEMES_DE");
        Utilities.NUM_MEMES_IT = savedInstanceState.getInt("NUM_MEMES_IT");
        Utilities.NUM_MEMES_FR = savedInstanceState.getInt("NUM_MEMES_FR");
        Utilities.NUM_MEMES_PT = savedInstanceState.getInt("NUM_MEMES_PT");
        Utilities.NUM_MEMES_HI = savedInstanceState.getInt("NUM_MEMES_HI");
        Utilities.NUM_WALLPAPERS = savedInstanceState.getInt("NUM_WALLPAPERS");
        Utilities.NUM_EMOTICONOS = savedInstanceState.getInt("NUM_EMOTICONOS");

        Utilities.username = savedInstanceState.getString("USERNAME");
        Utilities.userid = savedInstanceState.getString("USERID");
        Utilities.useremail = savedInstanceState.getString("USEREMAIL");
        Utilities.userphoto = savedInstanceState.getString("USERPHOTO");
        Utilities.gender = savedInstanceState.getString("GENDER");
        Utilities.networkLogin = savedInstanceState.getString("NETWORKLOGIN");

        Utilities.likes = savedInstanceState.getInt("LIKES");
        Utilities.favs = savedInstanceState.getInt("FAVS");
        Utilities.sentSentences = savedInstanceState.getInt("SENTSENTENCES");

    }

    /**
     * AsyncTask that downloads a bitmap off the main thread in doInBackground and sets it on the
     * header's Google photo view in onPostExecute, which runs on the main thread.
     */
    private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap map = null;
            // Given several URLs, each is downloaded but only the last bitmap is returned.
            for (String url : params) {
                map = downloadImage(url);
            }
            return map;
        }

        protected void onPostExecute(Bitmap result) {
            // Set the bitmap into ImageView
            ImageView googlePhoto = (ImageView) findViewById(R.id.id_google_photo);
            // Setting null first clears the current drawable before the new bitmap, which may
            // itself be null after a failed download.
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        /**
         * inSampleSize 1 decodes at full resolution. An IOException or NullPointerException is
         * logged and whatever was decoded so far is returned, which is null if nothing was.
         */
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream in = null;
            BitmapFactory.Options bmOptions;
            bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                in = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                try{ Log.e(TAG, "ERROR IO onPostExecute:" + e1.toString()); }catch (Exception e){}
            }catch (NullPointerException e2) {
                try{ Log.e(TAG,"ERROR NULL onPostExecute:" + e2.toString()); }catch (Exception e){}
            }
            return bitmap;
        }

        /**
         * Opens a GET request and returns the body stream only for HTTP 200. Any other status, or
         * an exception while casting or connecting (printed and swallowed), gives null.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            // A malformed URL throws MalformedURLException, an IOException, which reaches
            // downloadImage's IOException handler rather than the catch below.
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }
    }

}
