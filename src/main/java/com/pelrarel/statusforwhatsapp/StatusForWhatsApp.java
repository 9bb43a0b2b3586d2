/*
 * Main screen that shows status sentences and images stored in Parse tables, grouped by category
 * and by language. At startup it fills the drawer header from static Utilities fields and picks a
 * category table from the intent's lang extra or the device language. When online, it then loads
 * the categories. Tapping a category stores it in categorySelected and loads its sentences through
 * querySentences, using the filter chosen in the spinner; the images tab feeds the same category
 * string to a grid. The fields images, categoria and vengoDeImagen record which view is showing,
 * and the tab handlers and the back button read them. The category and sentence queries run in
 * Parse background callbacks that fill a list, set an adapter and dismiss the progress dialog.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimenavigationviewlibrary.OnNavigationMenuEventListener;
import com.appeaser.sublimenavigationviewlibrary.SublimeBaseMenuItem;
import com.appeaser.sublimenavigationviewlibrary.SublimeGroup;
import com.appeaser.sublimenavigationviewlibrary.SublimeMenu;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StatusForWhatsApp extends AppCompatActivity {

    private static final String TAG = StatusForWhatsApp.class.getSimpleName();
    private SearchView searchView;
    private MenuItem searchMenuItem;
    ListView listView;
    /**
     * Selected category in the form "name&imageCount", as built in queryCategories; the part
     * before the first '&' is used as the title and as the categoria filter. It stays null until a
     * category row is tapped.
     */
    public String categorySelected;
    /**
     * Rows handed to the sentence adapters, each a '&'-joined string: six fields for category
     * queries (text, sender, like, dislike, objectId, userid) and five for search results. Every
     * query replaces the list with a fresh one before filling it.
     */
    public List<String> lstSentences = new ArrayList<>();
    /**
     * Category rows built by the last successful category query and given to
     * CustomAdapterCategories. A failed query leaves the previous array in place.
     */
    public String[] lstCategories;
    /**
     * Name of the Parse table the categories are read from. querySentences also takes its last two
     * characters as the image folder, so a value such as "categorias_fr" gives "fr/".
     */
    public String categoryLanguage;
    /**
     * True while the category list is showing. onBackPressed then asks before leaving; while it is
     * false, back reloads the categories instead.
     */
    public Boolean categoria = false;
    /**
     * Set by queryImages. Once it is true, switching back to the sentences tab only restores the
     * visibility of the list already loaded instead of querying again.
     */
    public Boolean vengoDeImagen = false;
    private ProgressDialog progress;
    /**
     * Chooses the branch of querySentences: true builds the image grid, false queries sentence
     * rows. The tab listener sets it before calling queryImages or queryStatus, and
     * queryCategories resets it.
     */
    private boolean images = false;
    /**
     * Filter labels in spinner order. Handlers match the selected label text against the same
     * string resources to pick filter 0 to 3.
     */
    private String[] filtersCategory = new String[4];
    /**
     * Image folder worked out in querySentences. It is kept in a field so the grid click listener
     * can pass it to FullImageActivity.
     */
    private String folder;
    private NativeExpressAdView mNativeAdView;
    /**
     * Static, so the flag read by loadAds is shared by every instance of this activity.
     */
    public static String value;

    /**
     * Builds the whole screen: ads, drawer header, navigation handler, tabs, filter spinner and
     * buttons. It then starts the first category and news queries if the device is online. The
     * progress dialog is shown first and is dismissed by the offline branch or by the query
     * callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_for_whats_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Se carga la barra de progreso
        progress = Utilities.loadingFrame(this);
        // Shown before any query starts. queryCategories' callback, or the offline branch further
        // down, dismisses it.
        progress.show();

        // In premium mode the ad view is hidden and no config query is made; otherwise loadAds
        // decides from a server flag whether to request an ad.
        if (Utilities.premium_mode) {
            Log.d(TAG, "No ads. Dev or Premium mode.");
            mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
            mNativeAdView.setVisibility(View.GONE);
        } else {
            loadAds();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        //Definimos la barra lateral
        final SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);

        //Cargamos el encabezado de la barra lateral
        View headerView = snv.getHeaderView();

        SublimeMenu sm = snv.getMenu();
        // Flips the checked state of the languages header item once at startup, before any menu
        // event is handled.
        final SublimeBaseMenuItem smi = sm.getMenuItem(R.id.id_header_languages);
        smi.setChecked(!smi.isChecked());

        // FACEBOOK
        //Se obtiene la foto
        ProfilePictureView profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
        // GOOGLE
        ImageView googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);

        TextView txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
        TextView txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);

        TextView nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
        TextView nuFav = (TextView) headerView.findViewById(R.id.id_nu_fav);
        TextView nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);
        // The header is filled only when both the name and the id are known; otherwise it keeps
        // its layout defaults. networkLogin must be non-null here, because equals is called on it.
        if (Utilities.username != null && Utilities.userid != null) {
            Log.e(TAG, "Utilities.userid:" + Utilities.userid);
            txtUser.setText(Utilities.username);
            // Any value other than "FB" is treated as a Google login, which shows the email and
            // downloads the photo from Utilities.userphoto.
            if (Utilities.networkLogin.equals("FB")) { //FB
                googlePhoto.setVisibility(View.GONE);
                txtEmail.setVisibility(View.GONE);
                profilePictureView.setVisibility(View.VISIBLE);
                profilePictureView.setProfileId(Utilities.userid);
            } else { //GOOGLE
                profilePictureView.setVisibility(View.GONE);
                googlePhoto.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                txtEmail.setText(Utilities.useremail);
                if (Utilities.userphoto != null) {
                    getGooglePhoto task = new getGooglePhoto();
                    task.execute(new String[]{Utilities.userphoto});
                } else {
                    // Without a Google photo URL, the profile picture view is shown instead, with
                    // no profile id set.
                    googlePhoto.setVisibility(View.GONE);
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }
            nuLikes.setText(String.valueOf(Utilities.likes));
            nuFav.setText(String.valueOf(Utilities.favs));
            nuSentSentences.setText(String.valueOf(Utilities.sentSentences));
        }

        Utilities.loadConfig();

        final SublimeGroup sg = snv.getMenu().getGroup(R.id.id_group_languages);
        // Menu items are told apart by comparing their titles with string resources, so a title
        // resource that changes must still match one of these branches. The handler returns true
        // for every event.
        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            @Override
            public boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem menuItem) {
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))) {
                    //Se muestra el login
                    Intent intent = new Intent(StatusForWhatsApp.this, Login.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity
                    // to the front and clears the activities above it, rather than stacking a
                    // second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.EN))) {
                    // Each language item stores its table name, reloads the categories from it,
                    // sets the screen title and collapses the language group. The table suffixes
                    // are the ones used by the startup locale mapping further down.
                    categoryLanguage = "categorias_en";
                    queryCategories();
                    setTitle(getResources().getString(R.string.EN));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DE))) {
                    categoryLanguage = "categorias_de";
                    queryCategories();
                    setTitle(getResources().getString(R.string.DE));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.ES))) {
                    categoryLanguage = "categorias";
                    queryCategories();
                    setTitle(getResources().getString(R.string.ES));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.FR))) {
                    categoryLanguage = "categorias_fr";
                    queryCategories();
                    setTitle(getResources().getString(R.string.FR));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.IT))) {
                    categoryLanguage = "categorias_it";
                    queryCategories();
                    setTitle(getResources().getString(R.string.IT));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PT))) {
                    categoryLanguage = "categorias_pt";
                    queryCategories();
                    setTitle(getResources().getString(R.string.PT));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DU))) {
                    categoryLanguage = "categorias_du";
                    queryCategories();
                    setTitle(getResources().getString(R.string.DU));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.HI))) {
                    categoryLanguage = "categorias_hi";
                    queryCategories();
                    setTitle(getResources().getString(R.string.HI));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MA))) {
                    categoryLanguage = "categorias_ma";
                    queryCategories();
                    setTitle(getResources().getString(R.string.MA));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.GU))) {
                    categoryLanguage = "categorias_gu";
                    queryCategories();
                    setTitle(getResources().getString(R.string.GU));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PU))) {
                    categoryLanguage = "categorias_pu";
                    queryCategories();
                    setTitle(getResources().getString(R.string.PU));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.RU))) {
                    categoryLanguage = "categorias_ru";
                    queryCategories();
                    setTitle(getResources().getString(R.string.RU));
                    sg.setStateCollapsed(true);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))) {
                    //Se muestra el wallpaper
                    Intent intent = new Intent(StatusForWhatsApp.this, Wallpapers.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MEMES))) {
                    //Se cargan los memes
                    Intent intent = new Intent(StatusForWhatsApp.this, Memes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))) {
                    //Se cargan los quizzes/tests
                    Intent intent = new Intent(StatusForWhatsApp.this, Quizzes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.send_sentence))) {
                    //Se envía tu propia frase
                    Intent intent = new Intent(StatusForWhatsApp.this, SendSentence.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
                    //Se muestran los kaomojis
                    Intent intent = new Intent(StatusForWhatsApp.this, Kaomoji.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))) {
                    //Se muestran los emoticonos
                    Intent intent = new Intent(StatusForWhatsApp.this, Emoticonos.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
                    String appPackageName = getPackageName(); // package name of the app
                    try {
                        // Opens the store app through the market scheme. If no activity handles
                        // that scheme, ActivityNotFoundException is caught and the same listing is
                        // opened as a web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.EMAIL)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The email body carries the device model and the Android release, so a report
                    // includes the device it came from.
                    String m = "Model: " + Utilities.getDeviceName();
                    String a = "Version: " + Build.VERSION.RELEASE;
                    i.putExtra(Intent.EXTRA_TEXT, "\n\nTechnical information \n----------------------------------\n" + m + "\n" + a);
                    try {
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Utilities.showToast(StatusForWhatsApp.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
                    }
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))) {
                    //Se muestra la información referente a la app
                    Intent intent = new Intent(StatusForWhatsApp.this, About.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Only plain click events reach the default branch, which flips the item's checked
                // state and closes the drawer. Check and group expand or collapse events leave the
                // drawer open.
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
                }
                return true;
            }
        });

        final TabLayout tabs = (TabLayout) findViewById(R.id.tablayout);
        // Tags are boxed to Integer, so the equals(0) and equals(1) checks in the listener compare
        // Integer values.
        tabs.addTab(tabs.newTab().setIcon(R.drawable.icon_sentences).setTag(0));
        tabs.addTab(tabs.newTab().setIcon(R.drawable.icon_images).setTag(1));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 0 -> FRASES
                if (tab.getTag().equals(0)) {
                    images = false;
                    // The dialog shown here is dismissed by queryStatus, or by querySentences and
                    // its callback.
                    progress.show();
                    queryStatus(false);
                } else if (tab.getTag().equals(1)) { //1 -> IMÁGENES
                    images = true;
                    progress.show();
                    queryImages();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Display order of the filters. Because the handlers compare label text, reordering this
        // array changes only what is shown, not which filter each label runs.
        filtersCategory[0] = getResources().getString(R.string.LBL_LAST);
        filtersCategory[1] = getResources().getString(R.string.LBL_MOST_RATED);
        filtersCategory[2] = getResources().getString(R.string.LBL_RANDOM);
        filtersCategory[3] = getResources().getString(R.string.LBL_MODERATE);

        String lang = "";
        Intent i = getIntent();
        // When the intent has no extras bundle, getExtras() returns null and the
        // NullPointerException is caught. lang then stays "", as it does for a bundle without
        // "lang", and the device language is used instead.
        try {
            //Obtenemos el extra lang con el lenguaje a mostrar
            lang = i.getExtras().getString("lang", "");
        } catch (NullPointerException e) {
        }
        if (lang.equals("")) {
            lang = Locale.getDefault().getLanguage();
        }
        // Matching is by prefix, so a value such as "en_GB" from the lang extra maps like "en".
        // Some codes map to differently named tables: nl to "_du", mr to "_ma" and pa to "_pu",
        // and "es" maps to the table with no suffix.
        if (lang.equals("en") || lang.startsWith("en")) {
            categoryLanguage = "categorias_en";
        } else if (lang.equals("de") || lang.startsWith("de")) {
            categoryLanguage = "categorias_de";
        } else if (lang.equals("es") || lang.startsWith("es")) {
            categoryLanguage = "categorias";
        } else if (lang.equals("fr") || lang.startsWith("fr")) {
            categoryLanguage = "categorias_fr";
        } else if (lang.equals("it") || lang.startsWith("it")) {
            categoryLanguage = "categorias_it";
        } else if (lang.equals("pt") || lang.startsWith("pt")) {
            categoryLanguage = "categorias_pt";
        } else if (lang.equals("nl") || lang.startsWith("nl")) {
            categoryLanguage = "categorias_du";
        } else if (lang.equals("hi") || lang.startsWith("hi")) {
            categoryLanguage = "categorias_hi";
        } else if (lang.equals("mr") || lang.startsWith("mr")) {
            categoryLanguage = "categorias_ma";
        } else if (lang.equals("gu") || lang.startsWith("gu")) {
            categoryLanguage = "categorias_gu";
        } else if (lang.equals("pa") || lang.startsWith("pa")) {
            categoryLanguage = "categorias_pu";
        } else if (lang.equals("ru") || lang.startsWith("ru")) {
            categoryLanguage = "categorias_ru";
        } else {
            //Si no tenemos el idioma lo dejamos por defecto en inglés
            categoryLanguage = "categorias_en";
        }

        // When offline, no categories are loaded here. Back later checks connectivity again and
        // loads the categories, and the filter adapter and button listeners are set up either way.
        boolean internet = Utilities.checkInternet(this);
        if (!internet) {
            //Se cierra la barra de progreso
            if (progress != null && progress.isShowing())
                progress.dismiss();
            Utilities.showToast(this, getResources().getString(R.string.NO_INTERNET), Toast.LENGTH_LONG);
        } else {
            //Se actualiza el título
            setTitle(getResources().getString(R.string.app_name));
            //Se consultan las categorías
            queryCategories();
            //Obtenemos las noticias...
            getNews();
        }

        //Mostramos en el Spinner los filtros
        Spinner spinner_filter_category = (Spinner) findViewById(R.id.id_spinner_filter_category);
        // The adapter reads labels and icons from filtersCategory, which must be filled before
        // this point.
        spinner_filter_category.setAdapter(new CustomAdapterSpinner(StatusForWhatsApp.this, R.layout.spinner_filter_categories, filtersCategory));
        spinner_filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                //Barra de progreso
                progress.show();

                // The selected label text decides the filter: LAST is 0, MOST_RATED is 1, RANDOM
                // is 2 and MODERATE is 3. These numbers are passed to querySentences with the
                // current category.
                Object item = parentView.getItemAtPosition(position);

                //Sin Filtrado
                if (item.equals(getResources().getString(R.string.LBL_LAST)))
                    querySentences(categorySelected, 0);
                    //Filtrado MÁS USADOS
                else if (item.equals(getResources().getString(R.string.LBL_MOST_RATED)))
                    querySentences(categorySelected, 1);
                    //Filtrado ALEATORIO
                else if (item.equals(getResources().getString(R.string.LBL_RANDOM)))
                    querySentences(categorySelected, 2);
                    //Filtrado MODERADO
                else if (item.equals(getResources().getString(R.string.LBL_MODERATE)))
                    querySentences(categorySelected, 3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //Botón que explica cómo funciona la moderación
        Button btnHowTo = (Button) findViewById(R.id.id_howto);
        btnHowTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.showAlert(StatusForWhatsApp.this, getResources().getString(R.string.LBL_HOW_IT_WORKS), getResources().getString(R.string.TXT_HOW_IT_WORKS));
            }
        });
        //Se asigna la acción al botón para enviar frases o status por personalizar!
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.id_floating_sent);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addSentence = new Intent(StatusForWhatsApp.this, SendSentence.class);
                addSentence.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(addSentence);
            }
        });
    }

    /**
     * Reads the FLAG_NATIVE_STATUS row from the Parse config table in the background and requests
     * a native ad when the flag allows it.
     */
    public void loadAds() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
        query.whereEqualTo("param", "FLAG_NATIVE_STATUS");
        query.setLimit(1);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> configList, ParseException e) {
                if (e == null) {
                    value = null;
                    // With the limit of 1, this loop reads at most one row. value stays null when
                    // nothing matches.
                    for (int i = 0; i < configList.size(); i++) {
                        value = configList.get(i).getString("value");
                    }
                    // Ads are requested when the config row is absent or has no value, or when its
                    // value is exactly "true". Any other value turns them off. A failed query
                    // requests no ad, and a successful one replaces the result of an earlier
                    // instance.
                    if (value == null || value.equals("true")) {
                        requestNewNativeBanner();
                    }
                }
            }
        });
    }

    /**
     * Loads one native ad into the layout's ad view, with the user's gender from Utilities as
     * targeting.
     */
    private void requestNewNativeBanner() {
        Log.e(TAG, "STATUS - New requestNewNativeBanner");
        mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);

        AdRequest request = new AdRequest.Builder()
                .setGender(Utilities.getUserGender())
                .build();

        mNativeAdView.loadAd(request);
    }

    /**
     * Runs when the sentences tab is selected (false) or a category is tapped (true). Returning
     * from the image grid only swaps views back, while the other case re-queries with the
     * spinner's current filter.
     */
    private void queryStatus(boolean cargarFrases) {
        // This path makes no query, so the progress dialog shown by the tab listener has to be
        // dismissed here.
        if (vengoDeImagen && !cargarFrases) {
            GridView gridview = (GridView) findViewById(R.id.id_gridView);
            gridview.setVisibility(View.GONE);

            Button btnHowTo = (Button) findViewById(R.id.id_howto);
            btnHowTo.setVisibility(View.GONE);
            View viewHowTo = findViewById(R.id.id_howto_separator);
            viewHowTo.setVisibility(View.GONE);

            TabLayout tabs = (TabLayout) findViewById(R.id.tablayout);
            tabs.setVisibility(View.VISIBLE);
            Spinner spinner_filter_category = (Spinner) findViewById(R.id.id_spinner_filter_category);
            spinner_filter_category.setVisibility(View.VISIBLE);

            ListView listView = (ListView) findViewById(R.id.listView);
            listView.setVisibility(View.VISIBLE);
            //Se cierra la barra de progreso
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } else {
            Spinner spinner_filter_category = (Spinner) findViewById(R.id.id_spinner_filter_category);
            // Reads the spinner's current label, so the new query keeps whatever filter the user
            // last picked.
            String option = spinner_filter_category.getSelectedItem().toString();
            //Sin Filtrado
            if (option.equals(getResources().getString(R.string.LBL_LAST))) {
                querySentences(categorySelected, 0);
            }
            //Filtrado MÁS USADOS
            else if (option.equals(getResources().getString(R.string.LBL_MOST_RATED))) {
                querySentences(categorySelected, 1);
            }
            //Filtrado ALEATORIO
            else if (option.equals(getResources().getString(R.string.LBL_RANDOM))) {
                querySentences(categorySelected, 2);
            }
            //Filtrado MODERADO
            else if (option.equals(getResources().getString(R.string.LBL_MODERATE))) {
                querySentences(categorySelected, 3);
            }
            // The title is the category name before the first '&'; for example "Love&24" gives
            // "Love".
            if (categorySelected != null)
                setTitle(categorySelected.split("&")[0]);
        }
    }

    /**
     * Switches to the image grid for the current category. The tab listener sets images to true
     * first, so querySentences takes its grid branch.
     */
    private void queryImages() {
        vengoDeImagen = true;
        if (categorySelected != null) {
            setTitle(categorySelected.split("&")[0]);
        }
        // Filter 0 is passed only because the grid branch ignores the filter argument.
        querySentences(categorySelected, 0);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.GONE);
        Spinner spinner_filter_category = (Spinner) findViewById(R.id.id_spinner_filter_category);
        spinner_filter_category.setVisibility(View.GONE);

        Button btnHowTo = (Button) findViewById(R.id.id_howto);
        btnHowTo.setVisibility(View.GONE);
        View viewHowTo = findViewById(R.id.id_howto_separator);
        viewHowTo.setVisibility(View.GONE);

        GridView gridview = (GridView) findViewById(R.id.id_gridView);
        gridview.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the sentence controls and reloads the active categories from the current language
     * table, ordered by id_. On success it rebuilds lstCategories and shows them.
     */
    private void queryCategories() {
        progress.show();

        images = false;

        Spinner spinner_filter_category = (Spinner) findViewById(R.id.id_spinner_filter_category);
        spinner_filter_category.setVisibility(View.GONE);

        TabLayout tabs = (TabLayout) findViewById(R.id.tablayout);
        tabs.setVisibility(View.GONE);

        Button btnHowTo = (Button) findViewById(R.id.id_howto);
        btnHowTo.setVisibility(View.GONE);
        View viewHowTo = findViewById(R.id.id_howto_separator);
        viewHowTo.setVisibility(View.GONE);

        // categoryLanguage must already be set by the startup mapping or a language menu item; it
        // names the table queried.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(categoryLanguage);
        query.whereEqualTo("activa", true);
        query.orderByAscending("id_");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> categoriesList, ParseException e) {
                if (e == null) {
                    lstCategories = new String[categoriesList.size()];
                    for (int i = 0; i < categoriesList.size(); i++) {
                        // Each row is stored as name&imageCount, for example "Love&24". The count
                        // is later parsed to size the image grid.
                        lstCategories[i] = categoriesList.get(i).getString("nombre") + "&" + categoriesList.get(i).getInt("images");
                    }
                    // loadCategories runs only on success. The progress dialog is dismissed below
                    // whether the query failed or not.
                    loadCategories();
                }
                //Se cierra la barra de progreso
                if (progress != null && progress.isShowing())
                    progress.dismiss();
            }
        });
    }

    /**
     * Puts the category rows into the list view, makes a tap load that category, and marks the
     * category view as current for the back button.
     */
    private void loadCategories() {
        ListAdapter categoriesAdapter = new CustomAdapterCategories(this, lstCategories);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(categoriesAdapter);
        //Al pulsar una categoría se cargan sus frases
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                progress.show();

                // The item is the raw "name&imageCount" string, stored whole so that queryImages
                // and querySentences can read both parts.
                String category = (String) listView.getItemAtPosition(position);
                setTitle(category.split("&")[0]);
                categorySelected = category;

                // Passing true makes queryStatus query sentences even after the image grid has
                // been used, rather than only restoring the old list.
                queryStatus(true);
            }
        });
        //Ocultar GridView y mostrar ListView
        GridView gridview = (GridView) findViewById(R.id.id_gridView);
        gridview.setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        // Marks the category list as showing, so back asks before leaving.
        categoria = true;
    }

    /**
     * For images it builds the grid from the category's image count, with no network query.
     * Otherwise it queries frases, or frasesRecibidas for filter 3, by category name. It orders by
     * date for 0 and 3, by likes for 1, and shuffles for 2. It then builds the rows and shows
     * them.
     */
    private void querySentences(final String category, final int opcion) {
        if (images) {
            // Takes the last two characters of the table name: "categorias_it" gives "it/". The
            // table without a suffix, "categorias", gives "as/", which is replaced by "es/" below.
            folder = categoryLanguage.substring(categoryLanguage.length() - 2, categoryLanguage.length()) + "/";
            if (folder.equals("as/")) {
                folder = "es/";
            }
            Log.e(TAG, "FOLDER:" + folder);
            GridView gridview = (GridView) findViewById(R.id.id_gridView);
            gridview.setNumColumns(2);
            // The adapter is set only for a category string with fewer than three '&' parts, such
            // as "name&count", so a longer string leaves the previous grid adapter in place.
            if (category != null && category.split("&").length < 3)
                gridview.setAdapter(new CustomAdapterGridView(this, category, folder, Integer.valueOf(category.split("&")[1]), ".jpg"));
            // The grid needs no network query, so the progress dialog is dismissed right after the
            // adapter and click listener are set.
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Passes the tapped position plus the category name, image count, folder and
                    // extension, from which FullImageActivity can address the image.
                    Intent i = new Intent(getApplicationContext(), FullImageActivity.class);
                    i.putExtra("id", position);
                    i.putExtra("cat", category.split("&")[0]);
                    i.putExtra("numImages", Integer.valueOf(category.split("&")[1]));
                    i.putExtra("folder", folder);
                    i.putExtra("extension", ".jpg");
                    startActivity(i);
                }
            });
            //Se cierra la barra de progreso
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } else {
            // A fresh list is assigned before the query; the callback adds rows to whatever list
            // the field holds when it runs.
            lstSentences = new ArrayList<>();
            String tabla = "frases";
            if (opcion == 3)
                tabla = "frasesRecibidas";
            ParseQuery<ParseObject> query = ParseQuery.getQuery(tabla);
            //Sin Filtrado
            if (opcion == 0 || opcion == 3) {
                // Filters 0 and 3 both show the newest first; filter 2 sets no order and is
                // shuffled in the callback instead.
                query.orderByDescending("createdAt");
            }
            //Filtrado MÁS USADOS
            else if (opcion == 1) {
                query.orderByDescending("like");
            }
            // Only the name before the first '&' is compared with the row's categoria column.
            query.whereEqualTo("categoria", category.split("&")[0]);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> sentencesList, ParseException e) {
                    if (e == null) {
                        //Si es aleatorio
                        if (opcion == 2) {
                            Collections.shuffle(sentencesList);
                        }
                        //cargar frases
                        for (int i = 0; i < sentencesList.size(); i++) {
                            // Joined with '&': text, sender, like, dislike, objectId and userid. A
                            // missing number or string is concatenated as "null", so a row with 3
                            // likes, no dislikes yet and id "abc" yields
                            // "text&sender&3&null&abc&uid".
                            lstSentences.add(sentencesList.get(i).getString("frase") + "&" + sentencesList.get(i).getString("enviadopor") + "&" + sentencesList.get(i).getNumber("like") + "&" + sentencesList.get(i).getNumber("dislike") + "&" + sentencesList.get(i).getObjectId() + "&" + sentencesList.get(i).getString("userid"));
                        }
                        // An empty moderation queue shows a single placeholder row ending in '&',
                        // so the adapter sees a row with an empty second field.
                        if (opcion == 3 && sentencesList.size() == 0) {
                            lstSentences.add(getResources().getString(R.string.LBL_NO_STATUS_MODERATE) + "&");
                        }
                        loadSentences(opcion);
                    }
                    //Se cierra la barra de progreso
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                }
            });
        }
    }

    /**
     * Shows lstSentences with the moderation adapter for filter 3, or the normal adapter
     * otherwise. It then restores the spinner and tabs, shows the how-to button only for
     * moderation, and marks that back should return to the categories.
     */
    private void loadSentences(int opcion) {
        if (opcion == 3) {
            ListAdapter sentenceAdapter = new CustomAdapterRecibidas(this, lstSentences);
            listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(sentenceAdapter);
        } else {
            ListAdapter sentenceAdapter = new CustomAdapter(this, lstSentences);
            listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(sentenceAdapter);
        }
        // A row without buttons, such as the placeholder, takes taps: it is no category, so the
        // category click listener goes until the categories are loaded again.
        listView.setOnItemClickListener(null);
        Spinner spinner_filter_category = (Spinner) findViewById(R.id.id_spinner_filter_category);
        spinner_filter_category.setVisibility(View.VISIBLE);
        TabLayout tabs = (TabLayout) findViewById(R.id.tablayout);
        // If the images tab is current, selecting tab 0 fires onTabSelected, which runs
        // queryStatus(false). When tab 0 is already current, TabLayout calls only onTabReselected,
        // which is empty.
        TabLayout.Tab tab = tabs.getTabAt(0);
        tab.select();
        tabs.setVisibility(View.VISIBLE);

        Button btnHowTo = (Button) findViewById(R.id.id_howto);
        View viewHowTo = findViewById(R.id.id_howto_separator);
        // Only the moderation filter shows the how-to button and its separator.
        if (opcion == 3) { //Si es MODERADO se muestra la opción
            btnHowTo.setVisibility(View.VISIBLE);
            viewHowTo.setVisibility(View.VISIBLE);
        } else {
            btnHowTo.setVisibility(View.GONE);
            viewHowTo.setVisibility(View.GONE);
        }
        // With categoria false, the next back press reloads the categories instead of asking to
        // leave.
        categoria = false;
    }

    /**
     * Finds sentences in frases whose text contains the given string, newest first, and shows them
     * in the sentence list. If none match, it shows a placeholder row.
     */
    private void search(final String searchItem) {
        lstSentences = new ArrayList<>();

        Button btnHowTo = (Button) findViewById(R.id.id_howto);
        btnHowTo.setVisibility(View.GONE);
        View viewHowTo = findViewById(R.id.id_howto_separator);
        viewHowTo.setVisibility(View.GONE);

        GridView gridview = (GridView) findViewById(R.id.id_gridView);
        gridview.setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);

        //Se buscan las frases que contienen el texto
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("frases");
            query.whereContains("frase", searchItem);
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> frasesList, ParseException e) {
                    if (e == null) {
                        Log.e("MGX", "List:" + frasesList.size());
                        for (int i = 0; i < frasesList.size(); i++) {
                            // Search rows have five fields, with no userid, unlike the six built
                            // in querySentences.
                            lstSentences.add(frasesList.get(i).getString("frase") + "&" + frasesList.get(i).getString("enviadopor") + "&" + frasesList.get(i).getNumber("like") + "&" + frasesList.get(i).getNumber("dislike") + "&" + frasesList.get(i).getObjectId());
                        }
                        if (frasesList.size() == 0) {
                            lstSentences.add(getResources().getString(R.string.LBL_NO_STATUS_SEARCH) + "&");
                        }
                        // loadSentences makes the tabs and spinner visible, so these must be
                        // hidden after it returns. Without a selected category, the tabs are
                        // hidden too, because there is no category for them to act on.
                        loadSentences(1);
                        if (categorySelected == null) { //Si no hay categoría seleccionada
                            TabLayout tabs = (TabLayout) findViewById(R.id.tablayout);
                            tabs.setVisibility(View.GONE);
                        }
                        Spinner spinner_filter_category = (Spinner) findViewById(R.id.id_spinner_filter_category);
                        spinner_filter_category.setVisibility(View.GONE);
                    }
                    //Se cierra la barra de progreso
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * From the category list, back asks before leaving the activity. From any other view, it
     * reloads the categories if online, or shows a toast if offline.
     */
    @Override
    public void onBackPressed() {
        if (categoria) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.EXIT_TITLE))
                    .setMessage(getResources().getString(R.string.EXIT_MSG))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            // The outer class's onBackPressed is used because this listener has
                            // its own scope; the default back behaviour then closes the activity.
                            StatusForWhatsApp.super.onBackPressed();
                        }
                    }).create().show();
        } else {
            // Connectivity is checked again, so going back after starting offline is what first
            // loads the categories.
            boolean internet = Utilities.checkInternet(this);
            if (!internet) {
                //Se cierra la barra de progreso
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                Utilities.showToast(this, getResources().getString(R.string.NO_INTERNET), Toast.LENGTH_LONG);
            } else {
                //Se muestra la barra de progreso
                progress.show();
                setTitle(getResources().getString(R.string.app_name));
                queryCategories();
            }
        }
    }

    /**
     * Inflates the menu and sets up the search view. Submitting a query collapses it and runs
     * search with the typed text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_status_for_whatsapp, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Links the view to this activity's searchable configuration from the system
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // The view is collapsed before the search so the action bar shows the query as the
                // new title.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchMenuItem.collapseActionView();
                //Se realiza la búsqueda
                search(query);
                //Se actualiza el título
                setTitle(query);
                // Returning false lets the SearchView also perform its default submit action after
                // the local search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Custom Adapter: Spinner de filtros
     */
    public class CustomAdapterSpinner extends ArrayAdapter<String> {

        public CustomAdapterSpinner(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * The closed spinner and its drop-down list use the same custom row, so both show the icon
         * and font.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated on every call, without using convertView. The label comes from
         * filtersCategory at the same position, and the icon is chosen by comparing that label
         * with each filter's string.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // The font is loaded from the assets on every call.
            Typeface fontNormal = Typeface.createFromAsset(StatusForWhatsApp.this.getApplicationContext().getAssets(), "fonts/CaviarDreams_Bold.otf");

            View row = getLayoutInflater().inflate(R.layout.spinner_filter_categories, parent, false);

            TextView label = (TextView) row.findViewById(R.id.filter);
            label.setTypeface(fontNormal);
            label.setText(filtersCategory[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.id_icon);
            if (filtersCategory[position].equals(getResources().getString(R.string.LBL_LAST))) {
                icon.setImageResource(R.drawable.icon_last);
            } else if (filtersCategory[position].equals(getResources().getString(R.string.LBL_MOST_RATED))) {
                icon.setImageResource(R.drawable.icon_like);
            } else if (filtersCategory[position].equals(getResources().getString(R.string.LBL_RANDOM))) {
                icon.setImageResource(R.drawable.icon_random);
            } else if (filtersCategory[position].equals(getResources().getString(R.string.LBL_MODERATE))) {
                icon.setImageResource(R.drawable.icon_moderate);
            }
            return row;
        }
    }

    /**
     * Rewrites the drawer's favourites counter from Utilities.favs so the header matches the
     * current static count.
     */
    public void updateFavIndicator() {
        SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
        TextView nuFav = (TextView) snv.getHeaderView().findViewById(R.id.id_nu_fav);
        nuFav.setText("" + Utilities.favs);
    }

    /**
     * Shows a one-off news alert: it reads the NOTICIAS rows from the Parse config table and shows
     * the alert only when their NOTICIAS_ID differs from the id stored on the device. It then
     * stores that id so the same news is not shown again.
     */
    private void getNews() {
        final SharedPreferences preferences = getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // The last news id shown is kept in private preferences; 0 means none has been stored.
        final int configId = preferences.getInt("NOTICIAS_ID", 0);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
        query.whereStartsWith("param", "NOTICIAS");
        // The limit of 5 matches the five NOTICIAS parameters read below.
        query.setLimit(5);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> noticiasList, ParseException e) {
                if (e == null) {
                    String title = "", descripcion = "", titulo = "", description = "";
                    int noticiasId = 0;
                    for (int i = 0; i < noticiasList.size(); i++) {
                        try {
                            if (noticiasList.get(i).getString("param").equals("NOTICIAS_ID")) {
                                // A value that does not parse as an integer throws and is
                                // swallowed by the catch, so that row is skipped and noticiasId
                                // stays 0.
                                noticiasId = Integer.valueOf(noticiasList.get(i).getString("value"));
                            } else if (noticiasList.get(i).getString("param").equals("NOTICIAS_TITLE")) {
                                title = noticiasList.get(i).getString("value");
                            } else if (noticiasList.get(i).getString("param").equals("NOTICIAS_TITULO")) {
                                titulo = noticiasList.get(i).getString("value");
                            } else if (noticiasList.get(i).getString("param").equals("NOTICIAS_DESCRIPTION")) {
                                description = noticiasList.get(i).getString("value");
                            } else if (noticiasList.get(i).getString("param").equals("NOTICIAS_DESCRIPCION")) {
                                descripcion = noticiasList.get(i).getString("value");
                            }
                        } catch (Exception e2) {
                        }
                    }
                    // For example, with 3 stored and 4 on the server, the alert shows and 4 is
                    // saved, so the next launch finds them equal and shows nothing. If there is no
                    // ID row, the result is 0, and nothing is shown while the stored value is also
                    // 0.
                    if (configId != noticiasId) {
                        final String lang = Locale.getDefault().getLanguage();
                        // Spanish locales get the TITULO and DESCRIPCION texts; every other
                        // language gets TITLE and DESCRIPTION.
                        if (lang.equals("es") || lang.startsWith("es")) {
                            Utilities.showAlert(StatusForWhatsApp.this, titulo, descripcion);
                        } else {
                            Utilities.showAlert(StatusForWhatsApp.this, title, description);
                        }
                        // commit writes the preferences synchronously before returning, so the id
                        // is saved before the callback ends.
                        editor.putInt("NOTICIAS_ID", noticiasId);
                        editor.commit();
                    }
                }
            }
        });
    }

    /**
     * Copies the static Utilities fields into the bundle, because static fields are lost if the
     * system kills the process while the activity is in the background.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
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
     * Puts the saved values back into Utilities. Android calls this after onStart, so it runs
     * after onCreate has already read Utilities to fill the drawer header.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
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

    /*######################################################################################
    * FOTO DE GOOGLE
    * ####################################################################################*/

    private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {

        /**
         * Downloads each given URL in turn on a background thread and returns the last bitmap.
         * Only one URL is passed from onCreate.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bm = null;
            for (String url : urls) {
                bm = downloadImage(url);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. A null result from a failed download leaves the photo view
            // empty.
            ImageView googlePhoto = (ImageView) findViewById(R.id.id_google_photo);
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            bmOptions.inSampleSize = 1;
            InputStream stream = null;
            try {
                // The stream is null when the server answers with anything but HTTP 200; the
                // NullPointerException branch below catches a failure on that path, and the bitmap
                // then stays null.
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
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

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            // A malformed URL throws here, outside the try, so the IOException reaches
            // downloadImage's catch.
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                // Only a 200 response returns a stream. Other codes, or a connection that is not
                // HTTP, leave the result null, and the exception is printed and not rethrown.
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
