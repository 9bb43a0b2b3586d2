/*
 * Shows wallpaper categories as scrollable tabs and the images of the selected category in a
 * two-column grid, with a side drawer for moving to the app's other screens. onCreate shows a
 * loading dialog and fills the drawer header from static user fields in Utilities, starting a
 * background photo download when a Google photo URL is set; it then wires the menu and calls
 * queryListWallpapers. That query's callback fills mapWallpapers and calls loadTabLayout, which
 * adds one tab per category and calls queryWallpapers for the first grid; queryWallpapers sets the
 * adapter and closes the dialog. Tapping a grid cell opens FullImageActivity with enough extras to
 * rebuild the same image set, and the saved-state methods copy the Utilities user and count fields
 * into and out of the Bundle.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimenavigationviewlibrary.OnNavigationMenuEventListener;
import com.appeaser.sublimenavigationviewlibrary.SublimeBaseMenuItem;
import com.appeaser.sublimenavigationviewlibrary.SublimeNavigationView;
import com.facebook.login.widget.ProfilePictureView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loading dialog is shared across the async flow: onCreate creates it, and either the
 * failed-query branch or the first grid load dismisses it.
 */
public class Wallpapers extends AppCompatActivity {

    private static final String TAG = Wallpapers.class.getSimpleName();

    /**
     * Created and shown in onCreate and dismissed once the first grid is set or the category query
     * fails; the isShowing guard turns later dismiss attempts on each tab switch into no-ops.
     */
    private ProgressDialog progress;
    /**
     * Maps each category title, in its original case, to its image count. LinkedHashMap keeps
     * insertion order, which follows the query's ascending id_ sort, so tabs appear in that order.
     * A new map replaces the old one on every queryListWallpapers call.
     */
    private LinkedHashMap<String, Integer> mapWallpapers;
    /**
     * Given both to the grid adapter and to FullImageActivity so both screens resolve images under
     * the same folder prefix.
     */
    private final String folder = "wallpapers/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shown before any drawer or network work so it covers the whole wait until the first grid
        // is attached.
        progress = Utilities.loadingFrame(this);
        progress.show();

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState();
        SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
        View headerView = snv.getHeaderView();
        SublimeBaseMenuItem smi = snv.getMenu().getMenuItem(R.id.id_menu_wallpaper);
        // Flips the Wallpapers item's checked state instead of setting it to true, so this
        // screen's entry is highlighted when the menu starts unchecked.
        smi.setChecked(!smi.isChecked());

        ProfilePictureView profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
        ImageView googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);
        TextView txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
        TextView txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);
        TextView nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
        TextView nuFav = (TextView) headerView.findViewById(R.id.id_nu_fav);
        TextView nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);
        // The header is filled only when both name and id are set; otherwise its views keep the
        // values from the layout.
        if (Utilities.username != null && Utilities.userid != null) {
            Log.e(TAG, "Utilities.userid:" + Utilities.userid);
            txtUser.setText(Utilities.username);
            // Only the exact value "FB" shows the Facebook picture by user id and hides the email;
            // any other login value takes the Google branch.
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
                // With a photo URL, the download runs in the background and sets the image when it
                // finishes; without one, the code hides the Google image and shows the profile
                // picture view instead.
                if (Utilities.userphoto != null) {
                    getGooglePhoto task = new getGooglePhoto();
                    task.execute(new String[]{Utilities.userphoto});
                } else {
                    googlePhoto.setVisibility(View.GONE);
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }
            nuLikes.setText(String.valueOf(Utilities.likes));
            nuFav.setText(String.valueOf(Utilities.favs));
            nuSentSentences.setText(String.valueOf(Utilities.sentSentences));
        }

        Utilities.loadConfig();

        snv.getMenu().getGroup(R.id.id_group_languages);
        // Each branch matches the tapped item by comparing its title with a localized string
        // resource, so an item is handled only if its title equals that string exactly; an
        // unmatched title starts nothing but still reaches the event switch below.
        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            @Override
            public boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem menuItem) {

                Intent i = null;
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))) {
                    // Launch my profile activity
                    i = new Intent(Wallpapers.this, Login.class);
                    // CLEAR_TOP makes an instance of the target already in the task come forward,
                    // with the activities above it removed, instead of a second copy being
                    // stacked; every branch that starts an activity by class uses it.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.EN))) {
                    // All language entries open StatusForWhatsApp with a "lang" extra, and the
                    // code does not always follow the resource name: DU sends "nl", MA sends "mr",
                    // and PU sends "pa".
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "en");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DE))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "de");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.ES))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "es");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.FR))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "fr");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.IT))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "it");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PT))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "pt");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DU))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "nl");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.HI))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "hi");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MA))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "mr");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.GU))) {
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "gu");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PU))) {
                    // Selected Punjabi
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "pa");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.RU))) {
                    // Selected RU
                    i = new Intent(Wallpapers.this, StatusForWhatsApp.class);
                    i.putExtra("lang", "ru");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MEMES))) {
                    // Launch memes activity
                    i = new Intent(Wallpapers.this, Memes.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))) {
                    i = new Intent(Wallpapers.this, Quizzes.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.send_sentence))) {
                    i = new Intent(Wallpapers.this, SendSentence.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))) {
                    i = new Intent(Wallpapers.this, Emoticonos.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
                    i = new Intent(Wallpapers.this, Kaomoji.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
                    String appPackageName = getPackageName();
                    try {
                        // The market: scheme opens the store app; if nothing handles it,
                        // ActivityNotFoundException falls through to the same listing over https
                        // in a browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email. The
                    // body starts with blank lines for the user's text, followed by the device
                    // model and Android release to help answer support requests.
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.EMAIL)});
                    email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                    String prefixEmail = "Model: " + Utilities.getDeviceName();
                    String osEmail = "Version: " + Build.VERSION.RELEASE;

                    email.putExtra(Intent.EXTRA_TEXT, "\n" +
                            "\n" +
                            "Technical information \n" +
                            "----------------------------------\n" +
                            prefixEmail + "\n" +
                            osEmail
                    );
                    try {
                        // the user can choose the email client
                        startActivity(Intent.createChooser(email, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        // Reached when no installed app can handle the send intent.
                        Utilities.showToast(Wallpapers.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
                    }
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))) {
                    // Launch About activity
                    i = new Intent(Wallpapers.this, About.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }

                // Runs after the title dispatch for every event. CHECKED, UNCHECKED and group
                // expand or collapse leave the drawer as it is; any other event flips the item's
                // check state and closes the drawer. Returning true reports the event as handled.
                switch (event) {
                    case CHECKED:
                        break;
                    case UNCHECKED:
                        break;
                    case GROUP_EXPANDED:
                        // Don't perform drawer toggling if user intention is to browse the
                        // expanding/collapsing of navigation groups. At this point UI toggling
                        // is NOT expected. This is true for both GROUP_EXPANDED and
                        // GROUP_COLLAPSED cases.
                        break;
                    case GROUP_COLLAPSED:
                        // Don't perform drawer toggling if user intention is to browse the
                        // expanding/collapsing of navigation groups. At this point UI toggling
                        // is NOT expected. This is true for both GROUP_EXPANDED and
                        // GROUP_COLLAPSED cases.
                        break;
                    default:
                        // Perform UI Cleanup
                        menuItem.setChecked(!menuItem.isChecked());
                        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                }
                return true;
            }
        });

        // Started last, so the drawer is fully wired while the category list loads in the
        // background.
        queryListWallpapers();
    }

    /**
     * Requests the rows of the "wallpapers" class whose activa flag is true, sorted by id_
     * ascending. The callback turns the rows into mapWallpapers and then builds the tabs.
     */
    private void queryListWallpapers() {
        mapWallpapers = new LinkedHashMap<>();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("wallpapers");
        query.whereEqualTo("activa", true);
        query.orderByAscending("id_");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> wallpapersList, ParseException e) {
                // On a query error no tabs or grid are built: the loading dialog is closed here
                // and a toast tells the user.
                if (e == null) {
                    // Each row adds its nombre title mapped to its images count. A row that throws
                    // while being read is stored under the ERROR string with 0 images, so several
                    // bad rows collapse into one ERROR tab. A repeated title keeps its first
                    // position, but the count from the later row replaces the earlier one.
                    for (int i = 0; i < wallpapersList.size(); i++) {
                        try {
                            mapWallpapers.put(wallpapersList.get(i).getString("nombre"), wallpapersList.get(i).getNumber("images").intValue());

                        } catch (Exception ee) {
                            Log.e(TAG, "ERROR:" + ee.toString());
                            mapWallpapers.put(getResources().getString(R.string.ERROR), 0);
                        }
                    }

                    // Also called for an empty result; then no tabs are added and the initial grid
                    // gets a count of 0.
                    loadTabLayout();
                } else {
                    Utilities.showToast(Wallpapers.this, getResources().getString(R.string.ENV_ERR1), Toast.LENGTH_LONG);
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                }
            }
        });
    }

    private void loadTabLayout() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Scrollable mode lets any number of category titles keep their full width instead of
        // being squeezed to fit the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (Map.Entry<String, Integer> pair : mapWallpapers.entrySet()) {
            tabLayout.addTab(tabLayout.newTab().setText(pair.getKey()));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The tab text serves two roles: unchanged as the map key and lowercased as the
                // category passed to the grid. For example, tab "Love" reads
                // mapWallpapers.get("Love") for the count and loads category "love".
                queryWallpapers(tab.getText().toString().toLowerCase(), mapWallpapers.get(tab.getText().toString()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The selection listener is attached after the tabs are added, so it does not fire for the
        // first tab. This call loads the initial grid: the WALLPAPER_GENERAL category, or the first
        // tab when no category has that title.
        String general = getResources().getString(R.string.WALLPAPER_GENERAL);
        // Falls back to the first tab when no category is titled with the resource string. For
        // example, with the resource "General" and categories "Animals" and "Love", the grid
        // starts with "Animals". With no tabs, the lookup below gives null and the count becomes
        // 0.
        if (!mapWallpapers.containsKey(general) && tabLayout.getTabCount() > 0) {
            general = tabLayout.getTabAt(0).getText().toString();
        }
        Integer numImages = mapWallpapers.get(general);
        queryWallpapers(general.toLowerCase(), numImages == null ? 0 : numImages);
    }

    /**
     * Each call replaces the grid's adapter and click listener, so switching tabs rebuilds the
     * grid from scratch. The final parameters are captured by the listener so a click reports the
     * category that was showing when the grid was built.
     */
    private void queryWallpapers(final String category, final int numImages) {

        GridView gridView = (GridView) findViewById(R.id.id_gridView);
        gridView.setNumColumns(2);
        // The ".jpg" extension and the folder here must match the extras in the click intent, or
        // the full-image screen would look for files other than the ones shown in the grid.
        gridView.setAdapter(new CustomAdapterGridView(this, category, folder, numImages, ".jpg"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sending image id to FullImageActivity
                Intent i = new Intent(getApplicationContext(), FullImageActivity.class);
                // passing array index
                i.putExtra("id", position);
                // Together with the position, these extras let FullImageActivity index into the
                // same set of numImages images for this category, folder and extension.
                i.putExtra("cat", category);
                i.putExtra("numImages", numImages);
                i.putExtra("folder", folder);
                i.putExtra("extension", ".jpg");
                startActivity(i);
            }
        });

        // Only the first grid load finds the dialog showing; later tab switches skip the dismiss.
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }

    /**
     * Copies the static Utilities counts and user fields into the Bundle so they can be put back
     * if the process is recreated. Each key must match the key read in onRestoreInstanceState.
     */
    @Override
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, which comes after onCreate, so the drawer header built
        // in onCreate has already read the static fields before they are restored here.
        super.onRestoreInstanceState(savedInstanceState);

        // getInt gives 0 and getString gives null for a missing key, so a Bundle without these
        // entries resets the fields to those defaults.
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
     * Downloads the Google profile photo off the main thread, then sets it on the header image in
     * onPostExecute. doInBackground keeps only the bitmap from the last path; it is called here
     * with a single URL.
     */
    private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {
        protected Bitmap doInBackground(String... paths) {
            Bitmap bmp = null;
            for (String path : paths) {
                bmp = downloadImage(path);
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap result) {
            ImageView googlePhoto = (ImageView) findViewById(R.id.id_google_photo);
            // Clearing the image first and then setting the result means a null result leaves the
            // header image empty instead of showing an older picture.
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        /**
         * An inSampleSize of 1 decodes at full resolution. IOException and NullPointerException
         * during the fetch or decode are logged, and the method returns null, which the header
         * then shows as an empty image.
         */
        private Bitmap downloadImage(String URL) {
            Bitmap bitmap = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                InputStream in = getHttpConnection(URL);
                bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                try {
                    Log.e(TAG, "ERROR IO onPostExecute:" + e1.toString());
                } catch (Exception e) {
                }
            } catch (NullPointerException e2) {
                try {
                    Log.e(TAG, "ERROR NULL onPostExecute:" + e2.toString());
                } catch (Exception e) {
                }
            }
            return bitmap;
        }

        /**
         * Returns the response stream only when the server answers 200 OK. Other status codes, or
         * exceptions thrown while connecting, are printed and give null. Errors from building the
         * URL or opening the connection reach the caller as IOException.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream in = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return in;
        }
    }
}
