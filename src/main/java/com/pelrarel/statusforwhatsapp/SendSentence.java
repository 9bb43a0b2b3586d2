/*
 * Screen for composing a status sentence, choosing its language and category, and submitting it to
 * the Parse class "frasesRecibidas". onCreate builds the navigation drawer and profile header from
 * the static fields of Utilities, starts ad loading unless in premium mode, and fills the language
 * spinner. Selecting a language sets categoryLanguage, and queryCategories then loads that
 * language's active categories into the second spinner. The send menu item drives insertSentence,
 * which validates the text; compruebaFraseRecibida then looks for an identical stored sentence,
 * and only when none is found does insertaFraseRecibida save a new object. The asynchronous
 * callbacks share the progress dialog, the send counter numSends and numAdsConfig, and the send
 * item stays disabled until one of these paths enables it again.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.google.android.gms.ads.NativeExpressAdView;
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
import java.util.Locale;

public class SendSentence extends AppCompatActivity {

    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = SendSentence.class.getSimpleName();
    /**
     * Created in onCreate in every mode. It is only given an ad unit and loaded when the remote
     * config flag FLAG_INTERSTITIAL_SEND is exactly "true".
     */
    private InterstitialAd interstitial;
    /**
     * Looked up from the layout where it is used: hidden in premium mode, loaded in
     * requestNewNativeBanner.
     */
    private NativeExpressAdView mNativeAdView;
    /**
     * One loading dialog shared by onCreate, language selection and the Parse callbacks. Every
     * dismiss first checks isShowing, so a second dismiss from another callback does nothing.
     */
    private ProgressDialog progress;
    /**
     * Category names for the current language. Index 0 always holds the "none" label. The array is
     * rebuilt by each successful queryCategories and read by position in
     * CustomAdapterSpinnerCategories.
     */
    private String[] listCategories;
    private Spinner spinnerCategories;
    private Spinner spinnerLanguages;
    /**
     * Twelve fixed slots, filled by loadLanguages. The index order is the order the spinner shows.
     */
    private String[] listLanguages = new String[12];
    /**
     * Name of the Parse class that holds the categories of the selected language, for example
     * "categorias_fr". Spanish uses the bare "categorias".
     */
    private String categoryLanguage;
    /**
     * Divisor of the interstitial rule numSends % numAdsConfig, so it has to be positive. It
     * starts at 2 and is replaced by the NU_ANUNCIOS_SEND config value when that row exists.
     */
    private int numAdsConfig = 2;
    /**
     * Finished send attempts in this activity instance, counting duplicates and filtered sentences
     * as well. It is not saved in the instance state, so it restarts at 0 when the activity is
     * recreated.
     */
    private int numSends = 0;
    /**
     * Both flags stay false unless loadAds reads "true" for them, which also keeps them false in
     * premium mode.
     */
    private boolean boolInterstitial;
    private boolean boolNative;
    public static String value;


    /**
     * Builds the whole screen in one pass: progress dialog, ads, drawer, profile header, drawer
     * menu handling, then either the no-internet message or the language spinner, the text fields
     * and the selection listener. The categories spinner gets its adapter only later, from the
     * query's callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sentence);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call

        // Shown before any loading starts. It is dismissed either in the no-internet branch or by
        // the callback of the first category query.
        progress = Utilities.loadingFrame(this);
        progress.show();

        // Created unconditionally, so displayInterstitial can call isLoaded without a null check
        // even when no ad unit was ever configured.
        interstitial = new InterstitialAd(this);

        // Premium mode skips the config query entirely, so numAdsConfig keeps its default and both
        // ad flags stay false.
        if (Utilities.premium_mode) {
            Log.d(TAG, "No ads. Dev or Premium mode.");
            mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
            mNativeAdView.setVisibility(View.GONE);
        } else {
            loadAds();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        toggle.syncState();

        SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
        View headerView = snv.getHeaderView();
        SublimeMenu sm = snv.getMenu();

        // Marks this screen's own entry in the drawer menu by flipping its checked state.
        SublimeBaseMenuItem smi = sm.getMenuItem(R.id.id_send_your_status);
        smi.setChecked(!smi.isChecked());

        ProfilePictureView profilePictureView;
        profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
        ImageView googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);
        TextView txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
        TextView txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);
        TextView nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
        TextView nuFav = (TextView) headerView.findViewById(R.id.id_nu_fav);
        TextView nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);

        // The header statistics are filled only when both username and userid are non-null;
        // otherwise the header keeps its layout defaults.
        if (Utilities.username != null && Utilities.userid != null) {
            Log.e(TAG, "Utilities.userid:" + Utilities.userid);

            txtUser.setText(Utilities.username);
            // A networkLogin of "FB" shows the Facebook profile picture keyed by userid. Any other
            // value takes the Google branch, which shows the email and a photo downloaded from
            // userphoto. When userphoto is null, that branch shows the profile picture view
            // instead.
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
                    // The download runs off the main thread; getGooglePhoto's onPostExecute puts
                    // the bitmap into id_google_photo.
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

        // Drawer items are matched by their displayed title against string resources, so titles
        // and resources must stay identical for a branch to fire. Each language entry opens
        // StatusForWhatsApp with a code in the "lang" extra. The codes do not always follow the
        // resource names: DU sends "nl", MA sends "mr" and PU sends "pa".
        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            @Override
            public boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem menuItem) {
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))) {
                    Intent intent = new Intent(SendSentence.this, Login.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the back stack and
                    // finishes the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.EN))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "en");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DE))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "de");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.ES))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "es");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.FR))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "fr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.IT))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "it");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PT))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "pt");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DU))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "nl");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.HI))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "hi");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MA))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "mr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.GU))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "gu");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PU))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "pa");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.RU))) {
                    Intent statusForWhatsApp = new Intent(SendSentence.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "ru");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))) {
                    Intent intent = new Intent(SendSentence.this, Wallpapers.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MEMES))) {
                    Intent intent = new Intent(SendSentence.this, Memes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))) {
                    Intent intent = new Intent(SendSentence.this, Quizzes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
                    Intent intent = new Intent(SendSentence.this, Kaomoji.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))) {
                    Intent intent = new Intent(SendSentence.this, Emoticonos.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
                    // Tries the store app's market scheme first. When no activity handles it,
                    // ActivityNotFoundException falls through to the store's web page.
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The type "message/rfc822" limits the chooser to mail-capable apps. The body
                    // is prefilled with the device model and OS release for support requests.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.EMAIL)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String s = "Model: " + Utilities.getDeviceName();
                    String s1 = "Version: " + Build.VERSION.RELEASE;
                    i.putExtra(Intent.EXTRA_TEXT, "\n\nTechnical information \n----------------------------------\n" + s + "\n" + s1);
                    try {
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // Only reached when no app can handle the send intent at all.
                        Utilities.showToast(SendSentence.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
                    }
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))) {
                    Intent intent = new Intent(SendSentence.this, About.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // Events CHECKED, UNCHECKED, GROUP_EXPANDED and GROUP_COLLAPSED leave the drawer
                // open. Any other event, such as a plain item tap, flips the item's check state
                // and closes the drawer. Returning true marks every event as handled.
                switch (event) {
                    case CHECKED:
                    case UNCHECKED:
                    case GROUP_EXPANDED:
                    case GROUP_COLLAPSED:
                        break;
                    default:
                        menuItem.setChecked(!menuItem.isChecked());
                        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                        break;
                }
                return true;
            }
        });

        spinnerLanguages = (Spinner) findViewById(R.id.id_languages);
        spinnerCategories = (Spinner) findViewById(R.id.id_categories);

        // Without internet, the dialog is dismissed and a toast is shown. loadLanguages never
        // runs, so the language spinner gets no adapter and the categories spinner never gets one
        // either. A later send then stops at the category check with ENV_ERR5.
        boolean internet = Utilities.checkInternet(this);
        if (!internet) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            Utilities.showToast(SendSentence.this, getResources().getString(R.string.NO_INTERNET), Toast.LENGTH_LONG);
        } else {

            loadLanguages();

            EditText txtStatus = (EditText) findViewById(R.id.id_status);
            EditText txtNickname = (EditText) findViewById(R.id.id_nickname);

            // The same font asset is loaded again for every row in both spinner adapters.
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
            txtStatus.setTypeface(font);
            txtStatus.setTextSize(16);
            txtNickname.setTypeface(font);
            txtNickname.setTextSize(16);

            // The nickname is prefilled with the logged-in user's name and can still be edited
            // before sending.
            if (Utilities.username != null) {
                txtNickname.setText(Utilities.username);
            }

            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_ss);
            // Tapping the layout's background hides the soft keyboard, using the tapped view's
            // window token.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            // Every selection the spinner reports shows the dialog and starts a new category
            // query. The dialog is dismissed in that query's callback, whether it succeeds or
            // fails.
            spinnerLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    progress.show();
                    Object item = parentView.getItemAtPosition(position);

                    // Maps the selected display name to a Parse category class; anything unmatched
                    // falls back to English. Example: picking the R.string.PT entry sets
                    // "categorias_pt", and picking R.string.ES sets "categorias".
                    if (item.equals(getResources().getString(R.string.EN))) {
                        categoryLanguage = "categorias_en";
                    } else if (item.equals(getResources().getString(R.string.DE))) {
                        categoryLanguage = "categorias_de";
                    } else if (item.equals(getResources().getString(R.string.ES))) {
                        categoryLanguage = "categorias";
                    } else if (item.equals(getResources().getString(R.string.FR))) {
                        categoryLanguage = "categorias_fr";
                    } else if (item.equals(getResources().getString(R.string.IT))) {
                        categoryLanguage = "categorias_it";
                    } else if (item.equals(getResources().getString(R.string.PT))) {
                        categoryLanguage = "categorias_pt";
                    } else if (item.equals(getResources().getString(R.string.DU))) {
                        categoryLanguage = "categorias_du";
                    } else if (item.equals(getResources().getString(R.string.HI))) {
                        categoryLanguage = "categorias_hi";
                    } else if (item.equals(getResources().getString(R.string.MA))) {
                        categoryLanguage = "categorias_ma";
                    } else if (item.equals(getResources().getString(R.string.GU))) {
                        categoryLanguage = "categorias_gu";
                    } else if (item.equals(getResources().getString(R.string.PU))) {
                        categoryLanguage = "categorias_pu";
                    } else if (item.equals(getResources().getString(R.string.RU))) {
                        categoryLanguage = "categorias_ru";
                    } else {
                        categoryLanguage = "categorias_en";
                    }

                    queryCategories();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }


            });
        }
    }

    /**
     * Reads every row with OS "Android" from the Parse class "config", each row holding a "param"
     * and a "value". Only three params are used; any other rows are ignored. On a query error
     * nothing changes, so no ads load and numAdsConfig keeps its default.
     */
    public void loadAds() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
        query.whereEqualTo("OS", "Android");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> configList, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < configList.size(); i++) {
                        if (configList.get(i).getString("param").equals("NU_ANUNCIOS_SEND")) {
                            // The value must be a decimal integer string, because Integer.valueOf
                            // throws on anything else. When several rows carry this param, the
                            // last one in the list wins.
                            numAdsConfig = Integer.valueOf(configList.get(i).getString("value"));
                        }
                        if (configList.get(i).getString("param").equals("FLAG_INTERSTITIAL_SEND")) {
                            // Only the exact string "true" enables the ad; any other value,
                            // including "TRUE", disables it.
                            if (configList.get(i).getString("value").equals("true")) {
                                boolInterstitial = true;
                            } else {
                                boolInterstitial = false;
                            }
                        }
                        if (configList.get(i).getString("param").equals("FLAG_NATIVE_SEND")) {
                            if (configList.get(i).getString("value").equals("true")) {
                                boolNative = true;
                            } else {
                                boolNative = false;
                            }
                        }
                    }

                    // The listener loads a fresh ad each time one is closed, so the next
                    // displayInterstitial call finds one ready when that load has finished.
                    if (boolInterstitial) {
                        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        requestNewInterstitial();
                        interstitial.setAdListener(new AdListener() {
                            public void onAdClosed() {
                                requestNewInterstitial();
                            }
                        });
                    }
                    if (boolNative) {
                        requestNewNativeBanner();
                    }
                }
            }
        });
    }

    /**
     * Looks the view up again, because outside premium mode this is the first place the field is
     * assigned. The request carries the gender from Utilities.getUserGender.
     */
    private void requestNewNativeBanner() {
        mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
        AdRequest request = new AdRequest.Builder()
                .setGender(Utilities.getUserGender())
                .build();
        mNativeAdView.loadAd(request);
    }

    /**
     * Builds the same gender-tagged request as the native banner and loads it into the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setGender(Utilities.getUserGender())
                .build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Shows the ad only when loading has completed. Otherwise this chance is skipped, while the
     * callers still advance numSends.
     */
    private void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Fills listLanguages, installs the language adapter, then preselects the entry that matches
     * the device locale.
     */
    private void loadLanguages() {
        listLanguages[0] = getResources().getString(R.string.EN);
        listLanguages[1] = getResources().getString(R.string.DE);
        listLanguages[2] = getResources().getString(R.string.ES);
        listLanguages[3] = getResources().getString(R.string.FR);
        listLanguages[4] = getResources().getString(R.string.IT);
        listLanguages[5] = getResources().getString(R.string.PT);
        listLanguages[6] = getResources().getString(R.string.DU);
        listLanguages[7] = getResources().getString(R.string.HI);
        listLanguages[8] = getResources().getString(R.string.MA); //Marathi
        listLanguages[9] = getResources().getString(R.string.GU); //Gujarati
        listLanguages[10] = getResources().getString(R.string.PU); //Punjabi
        listLanguages[11] = getResources().getString(R.string.RU); //Russian

        CustomAdapterSpinnerLanguages adapter = new CustomAdapterSpinnerLanguages(
                this,
                R.layout.spinner_filter_categories,
                listLanguages);
        spinnerLanguages.setAdapter(adapter);
        String lang = Locale.getDefault().getLanguage();
        int spinnerPosition;
        // Locale.getDefault().getLanguage() gives a lower-case code such as "fr". Three codes map
        // to resources with other names: nl to DU, mr to MA and pa to PU. Example: a device set to
        // "ja" matches no branch and lands on English with "categorias_en".
        if (lang.equals("en") || lang.startsWith("en")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.EN));
            categoryLanguage = "categorias_en";
        } else if (lang.equals("de") || lang.startsWith("de")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.DE));
            categoryLanguage = "categorias_de";
        } else if (lang.equals("es") || lang.startsWith("es")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.ES));
            categoryLanguage = "categorias";
        } else if (lang.equals("fr") || lang.startsWith("fr")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.FR));
            categoryLanguage = "categorias_fr";
        } else if (lang.equals("it") || lang.startsWith("it")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.IT));
            categoryLanguage = "categorias_it";
        } else if (lang.equals("pt") || lang.startsWith("pt")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.PT));
            categoryLanguage = "categorias_pt";
        } else if (lang.equals("nl") || lang.startsWith("nl")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.DU));
            categoryLanguage = "categorias_du";
        } else if (lang.equals("hi") || lang.startsWith("hi")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.HI));
            categoryLanguage = "categorias_hi";
        } else if (lang.equals("mr") || lang.startsWith("mr")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.MA));
            categoryLanguage = "categorias_ma";
        } else if (lang.equals("gu") || lang.startsWith("gu")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.GU));
            categoryLanguage = "categorias_gu";
        } else if (lang.equals("pa") || lang.startsWith("pa")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.PU));
            categoryLanguage = "categorias_pu";
        } else if (lang.equals("ru") || lang.startsWith("ru")) {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.RU));
            categoryLanguage = "categorias_ru";
        } else {
            spinnerPosition = adapter.getPosition(getResources().getString(R.string.EN));
            categoryLanguage = "categorias_en";
        }
        // Selects the initial language. The categoryLanguage value set above is replaced by
        // whatever the selection listener assigns.
        spinnerLanguages.setSelection(spinnerPosition);




    }

    /**
     * Queries the class named by categoryLanguage for rows with activa true, sorted ascending by
     * "id_". It depends on categoryLanguage being set before the call, which the selection
     * listener does.
     */
    private void queryCategories() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(categoryLanguage);
        query.whereEqualTo("activa", true);
        query.orderByAscending("id_");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> categoriesList, ParseException e) {
                if (e == null) {
                    // Size n + 1 leaves slot 0 for the "none" label. Example: five categories fill
                    // slots 1 to 5 from their "nombre" field. With an empty result only the label
                    // remains, so every send fails the category check.
                    listCategories = new String[categoriesList.size() + 1];
                    listCategories[0] = getResources().getString(R.string.LBL_NINGUNO);

                    for (int i = 0; i < categoriesList.size(); i++) {
                        listCategories[i + 1] = categoriesList.get(i).getString("nombre");
                    }
                    loadCategories();
                }
                // Runs on success and on error alike. On error listCategories and the spinner keep
                // the previous language's entries.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    private void loadCategories() {
        // A new adapter is built for each successful query. It reads listCategories, so the array
        // must be complete before this call.
        spinnerCategories.setAdapter(new CustomAdapterSpinnerCategories(this, R.layout.spinner_filter_categories, listCategories));

    }

    /**
     * Entry point for the send menu item. It disables the item and dims its icon to block repeated
     * taps while the checks run. Every exit path enables it again at full opacity, either here or
     * in one of the Parse callbacks.
     */
    public void insertSentence(final MenuItem item) {

        item.setEnabled(false);
        item.getIcon().setAlpha(130);
        // Hide keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Looked up again in case onCreate took the no-internet branch, where the field is set but
        // the spinner has no adapter.
        spinnerCategories = (Spinner) findViewById(R.id.id_categories);


        // A category is required. A missing spinner, no selection, or the "none" label at index 0
        // all stop here with ENV_ERR5.
        if (spinnerCategories == null || spinnerCategories.getSelectedItem() == null || spinnerCategories.getSelectedItem().toString().equals(getResources().getString(R.string.LBL_NINGUNO))) {
            Utilities.showToast(SendSentence.this, getResources().getString(R.string.ENV_ERR5), Toast.LENGTH_LONG);
            item.setEnabled(true);
            item.getIcon().setAlpha(255);
        } else {

            EditText txtStatus = (EditText) findViewById(R.id.id_status);
            EditText txtAuthor = (EditText) findViewById(R.id.id_nickname);

            // The sentence is trimmed here. The nickname is trimmed later, in
            // insertaFraseRecibida, and only when it is non-empty.
            String frase = txtStatus.getText().toString().trim();
            String autor = txtAuthor.getText().toString();

            // '&' is stripped before the length and word checks, so those checks see the text
            // without it. It goes from the nickname too: the lists join a sentence's fields with '&'.
            if (frase.length() > 0) {
                frase = frase.replace("&", "");
            }
            autor = autor.replace("&", "");

            // The word count starts at 1 and each single space adds one. Example: "a b c" counts
            // 3, while "a  b" with two spaces also counts 3, because every space is counted.
            int espacios = 1;

            // Length must be between 25 and 120 characters inclusive, measured after trimming and
            // removing '&'. Below 25 shows ENV_ERR4; above 120 shows ENV_ERR2.
            if (frase != null && frase.length() < 25) {
                Utilities.showToast(SendSentence.this, getResources().getString(R.string.ENV_ERR4), Toast.LENGTH_LONG);
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            } else if (frase != null && frase.length() > 120) {
                Utilities.showToast(SendSentence.this, getResources().getString(R.string.ENV_ERR2), Toast.LENGTH_LONG);
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            } else {
                int pos = frase.indexOf(" ");
                while (pos != -1) {
                    espacios++;
                    pos = frase.indexOf(" ", pos + 1);
                }

                // A sentence with fewer than four words, or black-listed text in the sentence or
                // nickname, gets the same clearing and success alert as a real send, but nothing
                // is stored.
                if (espacios < 4 || Utilities.isBlackList(SendSentence.this, frase) || Utilities.isBlackList(SendSentence.this, autor)) {
                    txtStatus.setText("");
                    Utilities.showAlert(SendSentence.this, getResources().getString(R.string.app_name), getResources().getString(R.string.ENV_OK));
                    item.setEnabled(true);
                    item.getIcon().setAlpha(255);
                    // Interstitial rule: show on the first send, then whenever numSends is a
                    // multiple of numAdsConfig. With the default of 2, counts 0, 2 and 4 show an
                    // ad and 1 and 3 do not. The counter advances even when no ad is loaded. The
                    // same rule is repeated after a duplicate and after a saved insert.
                    if (numSends == 0 || (numSends % numAdsConfig == 0)) {
                        displayInterstitial();
                    }
                    numSends++;
                    return;
                } else {
                    // Normalises the case: first character upper-case, the rest lower-case.
                    // Example: "GOOD morning TO all of you" becomes "Good morning to all of you".
                    // The duplicate check compares this normalised form, so sentences that differ
                    // only in case match.
                    frase = frase.substring(0, 1).toUpperCase() + frase.substring(1).toLowerCase();
                    if (autor != null && autor.length() > 0) {
                        autor = autor.substring(0, 1).toUpperCase() + autor.substring(1).toLowerCase();
                    }
                    // Continues asynchronously; the send item stays disabled until a callback
                    // enables it.
                    compruebaFraseRecibida(frase, autor, item);
                }
            }
        }
    }

    /**
     * Looks for a stored sentence equal to frase. No match leads to insertaFraseRecibida, which
     * enables the item in its own callback. A match gets the success alert and counts toward the
     * ad rule without saving anything. A query error shows ENV_ERR1 and enables the item.
     */
    private void compruebaFraseRecibida(final String frase, final String autor, final MenuItem item) {

        final EditText txtStatus = (EditText) findViewById(R.id.id_status);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("frasesRecibidas");
        query.whereEqualTo("frase", frase);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> frasesList, ParseException e) {
                if (e == null) {
                    // A null or empty result list is the only route to a new insert.
                    if (frasesList == null || frasesList.size() <= 0) {
                        insertaFraseRecibida(frase, autor, item);
                    } else {
                        txtStatus.setText("");
                        Utilities.showAlert(SendSentence.this, getResources().getString(R.string.app_name), getResources().getString(R.string.ENV_OK));
                        if (numSends == 0 || (numSends % numAdsConfig == 0)) {
                            displayInterstitial();
                        }
                        numSends++;
                        item.setEnabled(true);
                        item.getIcon().setAlpha(255);
                    }
                } else {
                    Utilities.showToast(SendSentence.this, getResources().getString(R.string.ENV_ERR1), Toast.LENGTH_LONG);
                    item.setEnabled(true);
                    item.getIcon().setAlpha(255);
                }
                // Dismisses the dialog after any of the three outcomes, in case it is still
                // showing from a language change.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Saves a new "frasesRecibidas" object with category, sentence, sender, device language, OS
     * and, when logged in, the user id. The result is reported through the SaveCallback.
     */
    private void insertaFraseRecibida(String frase, String autor, final MenuItem item) {
        // Send sentence to Parse
        final EditText txtStatus = (EditText) findViewById(R.id.id_status);
        // After the earlier case normalisation only the first character can be upper-case, so
        // "Status by" matches only at the start. Example: "@status by nick" loses "@", then
        // "status by", and trims to "nick".
        if (autor.length() > 0) {
            autor = autor.replace("@", "");
            autor = autor.replace("status by", "");
            autor = autor.replace("status by", "");
            autor = autor.replace("Status by", "");
            autor = autor.replace("Status By", "");
            autor = autor.trim();
        }
        ParseObject fr = new ParseObject("frasesRecibidas");
        // The category is stored by its display name from the spinner, not by any id.
        fr.put("categoria", spinnerCategories.getSelectedItem().toString());
        fr.put("frase", frase);
        fr.put("enviadopor", autor);
        if (Utilities.username != null && Utilities.userid != null) {
            fr.put("userid", Utilities.userid);
        }
        // "idioma" records the device locale language, not the language chosen in the spinner.
        fr.put("idioma", Locale.getDefault().getLanguage());

        fr.put("OS", "Android");

        fr.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                // On success the field is cleared, the alert shown and the ad rule applied. The
                // user's sent count is increased and the header updated only for a logged-in user.
                if (e == null) {
                    txtStatus.setText("");
                    Utilities.showAlert(SendSentence.this, getResources().getString(R.string.app_name), getResources().getString(R.string.ENV_OK));
                    if (numSends == 0 || (numSends % numAdsConfig == 0)) {
                        displayInterstitial();
                    }
                    numSends++;

                    // The header shows Utilities.sentSentences as read after the setter call.
                    Utilities.setSentSentences(Utilities.sentSentences + 1);
                    SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
                    TextView nuSentSentences = (TextView) snv.getHeaderView().findViewById(R.id.id_nu_sent_sentences);
                    if (Utilities.username != null && Utilities.userid != null) {
                        nuSentSentences.setText(Utilities.sentSentences + "");
                    }

                } else {
                    // On a save error the text stays in the field, so the user can try again once
                    // the item is enabled.
                    Utilities.showToast(SendSentence.this, getResources().getString(R.string.ENV_ERR1), Toast.LENGTH_LONG);
                }
                // Enabled on both success and failure, ending the disable that insertSentence
                // started.
                item.setEnabled(true);
                item.getIcon().setAlpha(255);
            }
        });
    }

    /**
     * Renders category rows for both the closed spinner and its dropdown through getCustomView.
     * Each call inflates a fresh row, ignoring convertView, and reads its text from listCategories
     * by position.
     */
    public class CustomAdapterSpinnerCategories extends ArrayAdapter<String> {
        public CustomAdapterSpinnerCategories(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            Typeface fontNormal = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_filter_categories, parent, false);
            TextView label = (TextView) row.findViewById(R.id.filter);
            label.setTypeface(fontNormal);
            label.setText(listCategories[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.id_icon);
            String category = Utilities.cleanCategory(listCategories[position]);
            // Position 0, the "none" label, always gets the app icon. Other rows look up a
            // drawable named by Utilities.cleanCategory of the category name. getIdentifier
            // returns 0 when no drawable has that name.
            if (position == 0) {
                icon.setImageResource(R.drawable.statusforwhatsapp);
            } else {
                icon.setImageResource(getApplicationContext().getResources().getIdentifier(category, "drawable", getApplicationContext().getPackageName()));
            }


            return row;
        }
    }

    /**
     * Renders language rows like the category adapter, but reads from listLanguages and picks each
     * flag by comparing the name with the string resources.
     */
    public class CustomAdapterSpinnerLanguages extends ArrayAdapter<String> {
        public CustomAdapterSpinnerLanguages(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            Typeface fontNormal = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_filter_categories, parent, false);
            TextView label = (TextView) row.findViewById(R.id.filter);
            label.setTypeface(fontNormal);
            label.setText(listLanguages[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.id_icon);
            // MA and GU reuse the hi drawable. A name matching none of the twelve resources leaves
            // the layout's default icon.
            if (listLanguages[position].equals(getResources().getString(R.string.EN))) {
                icon.setImageResource(R.drawable.en);
            } else if (listLanguages[position].equals(getResources().getString(R.string.DE))) {
                icon.setImageResource(R.drawable.de);
            } else if (listLanguages[position].equals(getResources().getString(R.string.ES))) {
                icon.setImageResource(R.drawable.es);
            } else if (listLanguages[position].equals(getResources().getString(R.string.FR))) {
                icon.setImageResource(R.drawable.fr);
            } else if (listLanguages[position].equals(getResources().getString(R.string.IT))) {
                icon.setImageResource(R.drawable.it);
            } else if (listLanguages[position].equals(getResources().getString(R.string.PT))) {
                icon.setImageResource(R.drawable.pt);
            } else if (listLanguages[position].equals(getResources().getString(R.string.DU))) {
                icon.setImageResource(R.drawable.du);
            } else if (listLanguages[position].equals(getResources().getString(R.string.HI))) {
                icon.setImageResource(R.drawable.hi);
            } else if (listLanguages[position].equals(getResources().getString(R.string.MA))) { //Marathi
                icon.setImageResource(R.drawable.hi);
            } else if (listLanguages[position].equals(getResources().getString(R.string.GU))) { //Gujarati
                icon.setImageResource(R.drawable.hi);
            } else if (listLanguages[position].equals(getResources().getString(R.string.PU))) { //Punjabi
                icon.setImageResource(R.drawable.pu);
            } else if (listLanguages[position].equals(getResources().getString(R.string.RU))) {
                icon.setImageResource(R.drawable.ru);
            }

            return row;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_sentence, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Passes the item itself, so insertSentence can disable and dim it during the send.
        if (id == R.id.menu_send) {
            insertSentence(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the static session fields of Utilities into the bundle so they survive process
     * recreation; onRestoreInstanceState writes them back under the same keys. The activity's own
     * state, such as numSends and the selected spinner entries, is not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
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
        Utilities.username =  savedInstanceState.getString("USERNAME");
        Utilities.userid =  savedInstanceState.getString("USERID");
        Utilities.useremail =  savedInstanceState.getString("USEREMAIL");
        Utilities.userphoto =  savedInstanceState.getString("USERPHOTO");
        Utilities.gender =  savedInstanceState.getString("GENDER");
        Utilities.networkLogin =  savedInstanceState.getString("NETWORKLOGIN");
        Utilities.likes =  savedInstanceState.getInt("LIKES");
        Utilities.favs =  savedInstanceState.getInt("FAVS");
        Utilities.sentSentences = savedInstanceState.getInt("SENTSENTENCES");
    }

    /**
     * Downloads the Google profile photo off the main thread and shows it in the drawer header.
     */
    private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Each URL is downloaded in turn and only the last bitmap is returned. onCreate passes
            // a single URL.
            Bitmap map = null;
            for (String url : urls) {
                map = downloadImage(url);
            }
            return map;
        }

        // Sets the Bitmap returned by doInBackground
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. A null result, from a failed download, leaves the image view
            // empty.
            ImageView googlePhoto = (ImageView) findViewById(R.id.id_google_photo);
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // inSampleSize 1 decodes at full resolution.
            bmOptions.inSampleSize = 1;

            // Any IOException or NullPointerException during download or decode is logged and the
            // method returns null instead of throwing.
            try {
                InputStream stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e1) {
                try {
                    Log.e(TAG, "ERROR IO onPostExecute:" + e1.toString());
                } catch (Exception e) {  // Just in case...
                }
            } catch (NullPointerException e1) {
                try {
                    Log.e(TAG, "ERROR NULL onPostExecute:" + e1.toString());
                } catch (Exception e) {  // Just in case...
                }
            }

            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            // Returns a stream only for an HTTP 200 response. Any other status, or an exception
            // after the connection is opened (including the cast failing for a non-HTTP URL),
            // gives null. Errors from building the URL or opening the connection propagate to
            // downloadImage's IOException handler.
            InputStream stream = null;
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
