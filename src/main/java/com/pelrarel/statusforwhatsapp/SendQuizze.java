/*
 * Provides a screen where a signed-in user submits an emoji quiz, made of a category, an emoji
 * string, an answer and a solucion text, which is saved as a new object in the Parse class
 * "quizzesRecibidos". onCreate builds the toolbar, the navigation drawer, the drawer header filled
 * from static Utilities fields, and a menu listener that opens other screens by matching item
 * titles. The send action goes from onOptionsItemSelected to insertQuizze, which validates and
 * normalises the fields, and then to insertaQuizzeRecibido, which saves in the background. loadAds
 * reads ad settings from the Parse "config" class. Those settings decide whether an interstitial
 * is loaded and how often, counted in successful sends, it is shown. The static user and count
 * fields in Utilities are written to the instance-state bundle and read back from it.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimenavigationviewlibrary.OnNavigationMenuEventListener;
import com.appeaser.sublimenavigationviewlibrary.SublimeBaseMenuItem;
import com.appeaser.sublimenavigationviewlibrary.SublimeMenu;
import com.appeaser.sublimenavigationviewlibrary.SublimeNavigationView;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class SendQuizze extends AppCompatActivity {

    /**
     * Log tag built from the class's simple name, used by every Log call in this activity and in
     * its inner task.
     */
    private static final String TAG = SendQuizze.class.getSimpleName();
    public static String value;
    private ProgressDialog progress;
    private InterstitialAd interstitial;
    /**
     * Interval in sends between interstitials. It starts at 2 and is replaced by the
     * NU_ANUNCIOS_SEND config value once loadAds' query returns.
     */
    private int numAdsConfig = 2;
    /**
     * Count of submissions this activity instance has treated as sent. It is not saved to the
     * bundle, so it starts again at 0 when the activity is recreated.
     */
    private int numSends = 0;
    /**
     * Set only from the FLAG_INTERSTITIAL_SEND config value. It stays false unless that value is
     * exactly "true", and while it is false no ad unit is set and no ad is requested.
     */
    private boolean  boolInterstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_quizze);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Progress
        this.progress = Utilities.loadingFrame(this);
        // The dialog is dismissed at the end of both the no-internet branch and the online branch
        // below, so it only covers the setup in this method.
        this.progress.show();

        // The ad object is created even in premium mode, so displayInterstitial never dereferences
        // a null field. In premium mode nothing is ever loaded into it.
        interstitial = new InterstitialAd(this);
        if (Utilities.premium_mode) {
            Log.d(TAG, "No ads. Dev or Premium mode.");
        } else {
            // Ads
            loadAds();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, 0, 0);
        // Registering the toggle as a drawer listener and calling syncState keeps the toolbar's
        // drawer icon in step with the drawer's open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
        View headerView = snv.getHeaderView();
        SublimeMenu sm = snv.getMenu();
        // Marks the "send your status" entry in the drawer as the current screen by flipping its
        // checked flag.
        SublimeBaseMenuItem smi = sm.getMenuItem(R.id.id_send_your_status);
        smi.setChecked(!smi.isChecked());

        ProfilePictureView profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
        ImageView googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);
        TextView txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
        TextView txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);
        TextView nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
        TextView nuFav =  (TextView) headerView.findViewById(R.id.id_nu_fav);
        TextView nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);
        // The header is filled only when both a username and a user id are present. Otherwise its
        // views keep whatever the layout gives them.
        if (Utilities.username != null && Utilities.userid != null) {
            txtUser.setText(Utilities.username);
            // For a login of type "FB" the Facebook profile picture is shown by user id, and the
            // Google photo and email views are hidden. Any other login type shows the email and
            // downloads the photo from Utilities.userphoto.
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
                if (Utilities.userphoto != null) {
                    // Starts an AsyncTask that downloads the photo URL off the main thread. Its
                    // onPostExecute puts the bitmap into the header's google photo view.
                    getGooglePhoto task = new getGooglePhoto();
                    task.execute(new String[]{Utilities.userphoto});
                } else {
                    // With no photo URL, the Facebook picture view is shown in place of the Google
                    // photo, but no profile id is set on it in this branch.
                    googlePhoto.setVisibility(View.GONE);
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }
            nuLikes.setText(String.valueOf(Utilities.likes));
            nuFav.setText(String.valueOf(Utilities.favs));
            nuSentSentences.setText(String.valueOf(Utilities.sentSentences));
        }

        Utilities.loadConfig();

        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            @Override
            public boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem menuItem) {

                // User Profile
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))) {
                    Intent intent = new Intent(SendQuizze.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {

                    // Each language entry reopens StatusForWhatsApp with a "lang" extra. The codes
                    // are en, de, es, fr, it, pt, nl for DU, hi, mr for MA, gu, pa for PU and ru.
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to the front and closes
                    // the activities above it.
                    if (menuItem.getTitle().equals(getResources().getString(R.string.EN))) {
                        Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                        statusForWhatsApp.putExtra("lang", "en");
                        statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(statusForWhatsApp);
                    } else {
                        if (menuItem.getTitle().equals(getResources().getString(R.string.DE))) {
                            Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                            statusForWhatsApp.putExtra("lang", "de");
                            statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(statusForWhatsApp);
                        } else {
                            if (menuItem.getTitle().equals(getResources().getString(R.string.ES))) {
                                Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                statusForWhatsApp.putExtra("lang", "es");
                                statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(statusForWhatsApp);
                            } else {
                                if (menuItem.getTitle().equals(getResources().getString(R.string.FR))) {
                                    Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                    statusForWhatsApp.putExtra("lang", "fr");
                                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(statusForWhatsApp);
                                } else {
                                    if (menuItem.getTitle().equals(getResources().getString(R.string.IT))) {
                                        Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                        statusForWhatsApp.putExtra("lang", "it");
                                        statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(statusForWhatsApp);
                                    } else {
                                        if (menuItem.getTitle().equals(getResources().getString(R.string.PT))) {
                                            Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                            statusForWhatsApp.putExtra("lang", "pt");
                                            statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(statusForWhatsApp);
                                        } else {
                                            if (menuItem.getTitle().equals(getResources().getString(R.string.DU))) {
                                                Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                                statusForWhatsApp.putExtra("lang", "nl");
                                                statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(statusForWhatsApp);
                                            } else {
                                                if (menuItem.getTitle().equals(getResources().getString(R.string.HI))) {
                                                    Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                                    statusForWhatsApp.putExtra("lang", "hi");
                                                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(statusForWhatsApp);
                                                } else {
                                                    if (menuItem.getTitle().equals(getResources().getString(R.string.MA))) {
                                                        Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                                        statusForWhatsApp.putExtra("lang", "mr");
                                                        statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(statusForWhatsApp);
                                                    } else {
                                                        if (menuItem.getTitle().equals(getResources().getString(R.string.GU))) {
                                                            Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                                            statusForWhatsApp.putExtra("lang", "gu");
                                                            statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(statusForWhatsApp);
                                                        } else {
                                                            if (menuItem.getTitle().equals(getResources().getString(R.string.PU))) {
                                                                Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                                                statusForWhatsApp.putExtra("lang", "pa");
                                                                statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(statusForWhatsApp);
                                                            } else {
                                                                if (menuItem.getTitle().equals(getResources().getString(R.string.RU))) {
                                                                    Intent statusForWhatsApp = new Intent(SendQuizze.this, StatusForWhatsApp.class);
                                                                    statusForWhatsApp.putExtra("lang", "ru");
                                                                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(statusForWhatsApp);
                                                                } else {

                                                                    // Wallpapers
                                                                    if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))) {
                                                                        Intent intent = new Intent(SendQuizze.this, Wallpapers.class);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        startActivity(intent);
                                                                    } else {

                                                                        // Memes
                                                                        if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MEMES))) {
                                                                            Intent intent = new Intent(SendQuizze.this, Memes.class);
                                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            startActivity(intent);
                                                                        } else {

                                                                            // Quizzes
                                                                            if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))) {
                                                                                Intent intent = new Intent(SendQuizze.this, Quizzes.class);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(intent);
                                                                            } else {

                                                                                // Kaomoji
                                                                                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
                                                                                    Intent intent = new Intent(SendQuizze.this, Kaomoji.class);
                                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                    startActivity(intent);
                                                                                } else {

                                                                                    // Emoticonos
                                                                                    if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))) {
                                                                                        Intent intent = new Intent(SendQuizze.this, Emoticonos.class);
                                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                        startActivity(intent);
                                                                                    } else {

                                                                                        // Rate app
                                                                                        if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
                                                                                            // Tries the Play Store app through a market scheme
                                                                                            // first. If no activity can handle that intent,
                                                                                            // ActivityNotFoundException falls back to the
                                                                                            // store's web page for the same package name.
                                                                                            final String appPackageName = getPackageName();
                                                                                            try {
                                                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                                                            }
                                                                                        } else {

                                                                                            // Contact
                                                                                            if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
                                                                                                // Builds an email intent with the message/rfc822
                                                                                                // type so that only mail apps are offered in the
                                                                                                // chooser. The body carries the device model and the
                                                                                                // Android release to help with support requests.
                                                                                                Intent i = new Intent(Intent.ACTION_SEND);
                                                                                                i.setType("message/rfc822");
                                                                                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.EMAIL)});
                                                                                                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                                                                                String deviceModel = "Model: " + Utilities.getDeviceName();
                                                                                                String androidVersion = "Version: " + Build.VERSION.RELEASE;
                                                                                                i.putExtra(Intent.EXTRA_TEXT, "\n\nTechnical information \n----------------------------------\n"
                                                                                                        + deviceModel + "\n" + androidVersion);
                                                                                                try {
                                                                                                    startActivity(Intent.createChooser(i, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                                                                                                } catch (ActivityNotFoundException ex) {
                                                                                                    // Reached when no app can handle the chooser intent,
                                                                                                    // in which case a toast is shown instead.
                                                                                                    Utilities.showToast(SendQuizze.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
                                                                                                }
                                                                                            } else {
                                                                                                // About
                                                                                                if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))) {
                                                                                                    Intent intent = new Intent(SendQuizze.this, About.class);
                                                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                                    startActivity(intent);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The CHECKED, UNCHECKED, GROUP_EXPANDED and GROUP_COLLAPSED events do nothing.
                // Any other event flips the item's checked state and closes the drawer from the
                // start edge. The navigation chosen above has already been started either way.
                switch (event) {
                    case CHECKED:

                        break;
                    case UNCHECKED:

                        break;
                    case GROUP_EXPANDED:

                        break;
                    case GROUP_COLLAPSED:

                        break;
                    default:
                        menuItem.setChecked(!menuItem.isChecked());

                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        break;
                }

                // Returning true tells the navigation view the event was handled.
                return true;
            }
        });

        // With no connection the form is left unstyled and the background tap handler is never
        // attached. Only the progress dialog is closed and a toast is shown.
        boolean internet = Utilities.checkInternet(this);
        if (!internet){
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            Utilities.showToast(this, getResources().getString(R.string.NO_INTERNET), Toast.LENGTH_LONG);
        } else {

            EditText txtCategory = (EditText) findViewById(R.id.id_category);
            EditText txtAnswer = (EditText) findViewById(R.id.id_answer);
            EditText txtSolucion = (EditText) findViewById(R.id.id_solucion);

            // Loads the bold font from the app's assets and applies it at 16 sp to the category,
            // answer and solucion fields. The emoji field keeps its default typeface.
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
            txtCategory.setTypeface(font);
            txtCategory.setTextSize(16);
            txtAnswer.setTypeface(font);
            txtAnswer.setTextSize(16);
            txtSolucion.setTypeface(font);
            txtSolucion.setTextSize(16);

            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_ss);
            // Tapping the form's background layout hides the soft keyboard, using that layout's
            // window token.
            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Looks up every config row whose OS is "Android". In the callback, the NU_ANUNCIOS_SEND row
     * sets the send interval and the FLAG_INTERSTITIAL_SEND row turns interstitials on or off. If
     * the query fails (e is not null), both fields keep their defaults, 2 and false, and no ad is
     * requested.
     */
    public void loadAds() {

        // Load config
        ParseQuery<ParseObject>query = ParseQuery.getQuery("config");
        query.whereEqualTo("OS", "Android");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> configList, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < configList.size(); i++) {
                        // Intersticial cada n veces
                        if (configList.get(i).getString("param").equals("NU_ANUNCIOS_SEND")) {
                            // The value is stored as a string and parsed with Integer.valueOf. A
                            // value of "3", for example, shows an ad on sends 0, 3, 6 and so on.
                            numAdsConfig = Integer.valueOf(configList.get(i).getString("value")) ;
                        }
                        if (configList.get(i).getString("param").equals("FLAG_INTERSTITIAL_SEND")) {
                            if (configList.get(i).getString("value").equals("true")) {
                                boolInterstitial = true;
                            } else {
                                boolInterstitial = false;
                            }
                        }
                    }
                    // The ad unit id must be set before the first loadAd call. The listener
                    // requests a fresh ad each time one is closed, so a loaded ad is ready for the
                    // next qualifying send.
                    if (boolInterstitial) {
                        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                        requestNewInterstitial();
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                requestNewInterstitial();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds an ad request that carries the user's gender from Utilities and starts loading it
     * into the shared interstitial. The result is only used later through isLoaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
            .setGender(Utilities.getUserGender())
            .build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Shows the ad only if one has finished loading. Otherwise the call does nothing, so a slow or
     * failed load never blocks a send.
     */
    private void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
    /**
     * Validates the four fields in order and stops at the first rule that fails. The category
     * needs at least 3 characters after trimming and the emoji text at least 2 UTF-16 chars, so a
     * single emoji outside the Basic Multilingual Plane, which uses two chars, is enough. At least
     * one of answer and solucion must be non-empty. Each rejection shows a toast and re-enables
     * the menu item.
     */
    public void insertQuizze(final MenuItem item) {

        // Desactivamos el boton para evitar doble click
        item.setEnabled(false);
        // Dims the icon to alpha 130 out of 255 while the item is disabled. Every path that ends
        // the attempt restores 255 and enables the item again.
        item.getIcon().setAlpha(130);

        // hide the soft keyboard if it is open
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        final EditText txtCategory = (EditText) findViewById(R.id.id_category);
        String category = txtCategory.getText().toString().trim();
        if (category.length() < 3) {
            Utilities.showToast(this, getResources().getString(R.string.QUIZZE_ENV_ERR1), Toast.LENGTH_LONG);
            item.setEnabled(true);
            item.getIcon().setAlpha(255);
        } else {
            EditText txtEmojis = (EditText) findViewById(R.id.id_emoji);
            String emojis = txtEmojis.getText().toString().trim();
            if (emojis.length() < 2) {
                Utilities.showToast(this, getResources().getString(R.string.QUIZZE_ENV_ERR2), Toast.LENGTH_LONG);
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            } else {
                EditText txtAnswer = (EditText) findViewById(R.id.id_answer);
                EditText txtSolucion  = (EditText) findViewById(R.id.id_solucion);
                String answer = txtAnswer.getText().toString().trim();
                String solucion = txtSolucion.getText().toString().trim();
                // Rejects the entry only when both are empty. For example, an answer of "x" with
                // an empty solucion passes.
                if (answer.length() == 0 && solucion.length() == 0) {
                    Utilities.showToast(this, getResources().getString(R.string.QUIZZE_ENV_ERR3), Toast.LENGTH_LONG);
                    item.setEnabled(true);
                    item.getIcon().setAlpha(255);
                } else {
                    // Comprobar si en una lista negra
                    if (Utilities.isBlackList(this, category) || Utilities.isBlackList(this, emojis) ||
                            Utilities.isBlackList(this, answer) || Utilities.isBlackList(this, solucion)){
                        Log.e(TAG, "Se rechaza el emoji por estar en lista negra.");
                        txtCategory.setText("");
                        txtEmojis.setText("");
                        txtAnswer.setText("");
                        txtSolucion.setText("");
                        Utilities.showAlert(this, getResources().getString(R.string.app_name), getResources().getString(R.string.QUIZZE_ENV_OK));
                        // With numSends at 0 and numAdsConfig at 2, ads show on the 1st, 3rd, 5th
                        // and later odd-numbered sends, because the counter is checked before it
                        // is incremented.
                        if (numSends == 0 || numSends % numAdsConfig == 0) {
                            displayInterstitial();
                        }
                        numSends += 1;
                        item.setEnabled(true);
                        item.getIcon().setAlpha(255);
                    } else {
                        // Primera en mayuscula
                        category = category.substring(0,1).toUpperCase() + category.substring(1).toLowerCase();
                        // Answer and solucion may be empty here, since only one of them is
                        // required, so each is only re-cased when it has at least one character.
                        if (answer != null && answer.length() > 0) {
                            answer = answer.substring(0,1).toUpperCase() + answer.substring(1).toLowerCase();
                        }
                        if (solucion != null && solucion.length() > 0) {
                            solucion = solucion.substring(0,1).toUpperCase() + solucion.substring(1).toLowerCase();
                        }
                        insertaQuizzeRecibido(category, emojis, answer, solucion, item);
                    }
                }
            }
        }
    }

    /**
     * Sends the already-validated values to Parse as a new "quizzesRecibidos" object. The form
     * fields are looked up again as final locals so the save callback can clear them. The menu
     * item passed in is re-enabled in the callback whether the save succeeded or failed.
     */
    private void insertaQuizzeRecibido(String categoria, String emoji, String answer, String solucion, final MenuItem item) {

        final EditText txtCategory = (EditText) findViewById(R.id.id_category);
        final EditText txtEmojis = (EditText) findViewById(R.id.id_emoji);
        final EditText txtAnswer = (EditText) findViewById(R.id.id_answer);
        final EditText txtSolucion = (EditText) findViewById(R.id.id_solucion);

        final ParseObject fr = new ParseObject("quizzesRecibidos");
        fr.put("category", categoria);
        fr.put("emoji", emoji);
        fr.put("answer", answer);
        fr.put("solucion", solucion);

        // saveInBackground returns at once, and the result arrives in done(). e is null on success
        // and holds the error otherwise.
        fr.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                // On success the form is cleared, the success alert is shown, the interstitial
                // rule is applied and the send counter is increased. On failure the text stays in
                // the fields, so the user can retry with the same values.
                if (e == null) {
                    txtCategory.setText("");
                    txtEmojis.setText("");
                    txtAnswer.setText("");
                    txtSolucion.setText("");
                    Utilities.showAlert(SendQuizze.this, getResources().getString(R.string.app_name), getResources().getString(R.string.QUIZZE_ENV_OK));
                    if (numSends == 0 || numSends % numAdsConfig == 0) {
                        displayInterstitial();
                    }
                    numSends += 1;
                } else {
                    Utilities.showToast(SendQuizze.this, getResources().getString(R.string.ENV_ERR1), Toast.LENGTH_LONG);
                }
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send_sentence, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the send item starts a submission. The call to super runs for every item, including
        // the send item.
        if (item.getItemId() == R.id.menu_send) {
            insertQuizze(item);
        }

        return super.onOptionsItemSelected(item);
    }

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
        // Writes the saved values back into the static Utilities fields. Because this runs after
        // onCreate, the drawer header built in onCreate has already been filled from the fields as
        // they were before this restore.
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
     * Downloads a bitmap on a background thread and sets it on the header's google photo view on
     * the main thread.
     */
    private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... uri) {

            Bitmap result = null;

            // Every URL passed in is downloaded, but only the last one's bitmap is returned.
            // onCreate passes exactly one.
            for (String url : uri) {
                result = downloadImage(url);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            ImageView googlePhoto = (ImageView) findViewById(R.id.id_google_photo);
            // Clearing the view first, then setting the result, means a null result from a failed
            // download leaves the view empty.
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        /**
         * Decodes the HTTP stream at full size, since an inSampleSize of 1 means no downsampling.
         * IOException and NullPointerException are logged and end in a null return. The stream is
         * closed only on the success path.
         */
        private Bitmap downloadImage(String URL) {
            Bitmap bitmap = null;
            InputStream in = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                in = getHttpConnection(URL);
                bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioException) {
                try {
                    Log.e(TAG, "ERROR IO onPostExecute:" + ioException.toString());
                } catch (Exception e) {
                }
            } catch (NullPointerException nullPointerException) {
                try {
                    Log.e(TAG, "ERROR NULL onPostExecute:" + nullPointerException.toString());
                } catch (Exception e) {
                }
            }
            return bitmap;
        }

        /**
         * Opens a GET connection and returns its input stream only for a 200 response. Any other
         * status, or any exception while connecting, returns null. A URL that is not valid throws
         * MalformedURLException from the URL constructor before the try block.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                // The cast assumes an http or https URL. A connection of any other type throws
                // ClassCastException, which the catch below turns into a null stream.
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
