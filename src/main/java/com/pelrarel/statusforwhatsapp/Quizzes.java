/*
 * Shows a list of quizzes loaded from the Parse "quizzes" class, inside a screen with a navigation
 * drawer, a native ad slot and a button that opens the quiz submission screen. onCreate shows a
 * progress dialog, sets up ads, the drawer and its user header, then calls queryQuizzes. That
 * method fetches rows in the background, flattens each into an "&"-joined string in lstQuizzes,
 * and passes the list to loadQuizzes for the adapter, dismissing the dialog when the query
 * returns. User profile data lives in static fields of Utilities. The activity reads them for the
 * header and copies them through the saved-instance bundle. A nested AsyncTask downloads the
 * Google profile photo off the main thread.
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
import android.support.design.widget.FloatingActionButton;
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
import java.util.List;

public class Quizzes extends AppCompatActivity {

    private static final String TAG = Quizzes.class.getSimpleName();
    /**
     * One entry per quiz row, in the form emoji&answer&category&solucion. A row with emoji e,
     * answer a, category c and solucion s becomes "e&a&c&s". A missing field is concatenated as
     * the text "null". Entries are only appended, by queryQuizzes.
     */
    public List<String> lstQuizzes=new ArrayList<>();
    ListView listView;
    private ProgressDialog progress;
    /**
     * Holds the last config value read by loadAds. Being static, it is shared by every instance of
     * this activity, which is why loadAds resets it before reading.
     */
    private static String value;
    private NativeExpressAdView mNativeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizzes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The dialog stays up until the quiz query callback dismisses it, on both the success and
        // the error path.
        progress=Utilities.loadingFrame(Quizzes.this);
        progress.show();

        // In premium mode no ad request is made at all; the ad view is just hidden.
        if (Utilities.premium_mode) {
            Log.d(TAG, "No ads. Dev or Premium mode.");
            mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
            mNativeAdView.setVisibility(View.GONE);
        } else {
            loadAds();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0 );
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        final SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
        View headerView = snv.getHeaderView();
        SublimeMenu sm = snv.getMenu();

        SublimeBaseMenuItem smi = sm.getMenuItem(R.id.id_menu_quiz);
        // Toggling marks the quiz entry as the current screen, provided the item starts out
        // unchecked in the menu resource.
        smi.setChecked(!smi.isChecked());

        final ProfilePictureView profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
        final ImageView googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);
        final TextView txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
        final TextView txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);
        final TextView nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
        final TextView nuFav = (TextView) headerView.findViewById(R.id.id_nu_fav);
        final TextView nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);

        // The header is filled only when both name and id are set; otherwise its views keep
        // whatever the layout gives them.
        if (Utilities.username != null && Utilities.userid != null) {

            Log.e(TAG, "Utilities.userid:" + Utilities.userid);

            txtUser.setText(Utilities.username);
            // "FB" selects the Facebook profile picture, loaded from the user id. Any other login
            // value takes the Google branch with the email shown.
            if (Utilities.networkLogin.equals("FB")) {
                googlePhoto.setVisibility(View.GONE);
                txtEmail.setVisibility(View.GONE);
                profilePictureView.setVisibility(View.VISIBLE);
                profilePictureView.setProfileId(Utilities.userid);
            } else {
                //GMAIL
                profilePictureView.setVisibility(View.GONE);
                googlePhoto.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                txtEmail.setText(Utilities.useremail);
                // The photo arrives later through getGooglePhoto. Without a photo URL the Google
                // image is hidden and the Facebook picture view is shown instead, with no profile
                // id set on it.
                if (Utilities.userphoto != null) {
                    getGooglePhoto getgooglephoto = new getGooglePhoto();
                    getgooglephoto.execute(Utilities.userphoto);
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

        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            @Override
            public boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem menuItem) {

                // Items are matched by their displayed title against localized strings, so the
                // first branch whose string equals the title wins. Each language item opens
                // StatusForWhatsApp with a "lang" code, for example DU gives "nl", MA gives "mr"
                // and PU gives "pa". With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the
                // target in the task is brought forward and the activities above it are finished.
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))) {
                    Intent intent = new Intent(Quizzes.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.EN))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","en");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DE))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","de");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.ES))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","es");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.FR))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","fr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.IT))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","it");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PT))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","pt");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DU))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","nl");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.HI))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","hi");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MA))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","mr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.GU))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","gu");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PU))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","pa");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.RU))) {
                    Intent statusForWhatsApp = new Intent(Quizzes.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","ru");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))) {
                    Intent intent = new Intent(Quizzes.this, Wallpapers.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MEMES))) {
                    Intent intent = new Intent(Quizzes.this, Memes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.send_sentence))) {
                    Intent intent = new Intent(Quizzes.this, SendSentence.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
                    Intent intent = new Intent(Quizzes.this, Kaomoji.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))) {
                    Intent intent = new Intent(Quizzes.this, Emoticonos.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // Tries the Play Store app's market scheme first. If no app handles it,
                        // ActivityNotFoundException sends the user to the store web page for the
                        // same package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The rfc822 type limits the chooser to apps that handle email. The body
                    // carries the device model and the Android release to help with support
                    // requests.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL,  new String[]{getResources().getString(R.string.EMAIL)});
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String s1 =  "Model: " + Utilities.getDeviceName();
                    String s2 = "Version: " + String.valueOf(Build.VERSION.RELEASE);
                    i.putExtra(Intent.EXTRA_TEXT, "\n\nTechnical information \n" + "----------------------------------\n" + s1 + "\n" + s2);

                    try {
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                    } catch (ActivityNotFoundException ex) {
                        // Without an email app, the user gets a long toast instead of a crash.
                        Utilities.showToast(Quizzes.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
                    }

                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))) {
                    Intent intent = new Intent(Quizzes.this, About.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // Navigation above has already been started by the time the drawer closes here.
                switch (event) {
                    case CHECKED:
                    case UNCHECKED:
                    case GROUP_EXPANDED:
                    case GROUP_COLLAPSED:
                        // These events are firing automatically upon click
                        break;

                    default:
                        // All others need to marked manually
                        menuItem.setChecked(!menuItem.isChecked());
                        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
                        dl.closeDrawer(GravityCompat.START);
                }

                // Returning true marks every menu event as handled.
                return true;
            }
        });

        // Runs after the dialog is shown, so the dialog covers the whole load.
        queryQuizzes();

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.id_floating_sent);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for submitting a new quiz.
                Intent addQuiz = new Intent(Quizzes.this, SendQuizze.class);
                addQuiz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(addQuiz);
            }
        });

    }

    /**
     * Loads all quizzes newest first by creation time. On success each row is appended to
     * lstQuizzes and the list is bound. On a ParseException nothing is added and the list view
     * gets no adapter, but the progress dialog is still dismissed.
     */
    private void queryQuizzes() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("quizzes");
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> quizzesList, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < quizzesList.size(); i++) {
                        lstQuizzes.add(quizzesList.get(i).getString("emoji") + "&" + quizzesList.get(i).getString("answer") + "&" + quizzesList.get(i).getString("category") + "&" + quizzesList.get(i).getString("solucion"));
                    }
                    loadQuizzes();
                }
                // The null and isShowing checks keep dismiss from running on a dialog that is
                // absent or already gone.
                if (progress != null && progress.isShowing()) progress.dismiss();
            }
        });
    }

    /**
     * A new adapter over the shared list is built on each call; the list view is looked up here
     * rather than in onCreate.
     */
    private void loadQuizzes(){
        ListAdapter quizzesAdapter = new CustomAdapterQuizzes(Quizzes.this, lstQuizzes);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(quizzesAdapter);
    }

    /**
     * Reads the FLAG_NATIVE_QUIZZES row from the Parse "config" class to decide whether to show
     * the native ad. If the value is missing or exactly "true", a banner is requested. Any other
     * value, including "True", hides the ad view. On a query error the callback does nothing.
     */
    public void loadAds() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
        query.whereEqualTo("param", "FLAG_NATIVE_QUIZZES");
        query.setLimit(1);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> configList, ParseException e) {
                if (e == null) {
                    // Reset first so that a value left over from an earlier call is not reused
                    // when no row comes back. The loop keeps the last row's value, and with the
                    // limit of 1 there is at most one row.
                    value = null;
                    for (int i = 0; i < configList.size(); i++) {
                        value=configList.get(i).getString("value");
                    }
                    if (value==null || value.equals("true")) {
                        requestNewNativeBanner();
                    } else  {
                        mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
                        mNativeAdView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // This request is sent straight away, without waiting for the config lookup. When the flag
        // is absent or "true", a second request follows from the callback. When it is anything
        // else, the view is hidden after this first request was made.
        requestNewNativeBanner();

    }

    private void requestNewNativeBanner() {

        Log.e(TAG, "STATUS - New requestNewNativeBanner");
        mNativeAdView = (NativeExpressAdView) findViewById(R.id.adNativeView);
        // The request is targeted with the gender returned by Utilities.getUserGender.
        AdRequest adRequest = new AdRequest.Builder().setGender(Utilities.getUserGender()).build();
        mNativeAdView.loadAd(adRequest);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the static Utilities profile and counter fields into the bundle so they can be
        // put back if the process is recreated. Each key must match the one read in
        // onRestoreInstanceState.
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
        // Android calls this after onStart, so the header built in onCreate uses the static values
        // that existed at that moment. Keys missing from the bundle give 0 for ints and null for
        // strings.
        super.onRestoreInstanceState(savedInstanceState);
        Utilities.NUM_MEMES_EN=savedInstanceState.getInt("NUM_MEMES_EN");
        Utilities.NUM_MEMES_ES=savedInstanceState.getInt("NUM_MEMES_ES");
        Utilities.NUM_MEMES_DE=savedInstanceState.getInt("NUM_MEMES_DE");
        Utilities.NUM_MEMES_IT=savedInstanceState.getInt("NUM_MEMES_IT");
        Utilities.NUM_MEMES_FR=savedInstanceState.getInt("NUM_MEMES_FR");
        Utilities.NUM_MEMES_PT=savedInstanceState.getInt("NUM_MEMES_PT");
        Utilities.NUM_MEMES_HI=savedInstanceState.getInt("NUM_MEMES_HI");
        Utilities.NUM_WALLPAPERS=savedInstanceState.getInt("NUM_WALLPAPERS");
        Utilities.NUM_EMOTICONOS=savedInstanceState.getInt("NUM_EMOTICONOS");
        Utilities.username=savedInstanceState.getString("USERNAME");
        Utilities.userid=savedInstanceState.getString("USERID");
        Utilities.useremail=savedInstanceState.getString("USEREMAIL");
        Utilities.userphoto=savedInstanceState.getString("USERPHOTO");
        Utilities.gender=savedInstanceState.getString("GENDER");
        Utilities.networkLogin=savedInstanceState.getString("NETWORKLOGIN");
        Utilities.likes=savedInstanceState.getInt("LIKES");
        Utilities.favs=savedInstanceState.getInt("FAVS");
        Utilities.sentSentences=savedInstanceState.getInt("SENTSENTENCES");

    }

    /**
     * Fetches a bitmap in doInBackground on a worker thread. onPostExecute then runs on the main
     * thread and puts the result into the header's Google photo view.
     */
    private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap book_image = null;
            // With several URLs, only the bitmap from the last one is returned; onCreate passes a
            // single URL.
            for (String url : urls) {
                book_image = downloadImage(url);
            }
            return book_image;
        }

        protected void onPostExecute(Bitmap result) {
            final ImageView googlePhoto = (ImageView) findViewById(R.id.id_google_photo);
            // The result is null when the download or decoding failed, so the view is then left
            // with no image.
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            final BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            // A sample size of 1 decodes the image at full resolution.
            bmOptions.inSampleSize = 1;
            InputStream stream = null;
            try {
                // The stream is null when the response was not 200 or the connection failed inside
                // getHttpConnection. The stream is closed only when decoding completes without an
                // exception.
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                if (stream != null) stream.close();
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
            // A malformed URL throws MalformedURLException, which is an IOException, so it
            // propagates to downloadImage's IOException handler.
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                // A non-HTTP URL makes this cast throw ClassCastException, which is caught below,
                // so the method returns null.
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                // Only a 200 response yields a stream. Any other status, such as a redirect code
                // passed back to the app, leaves the result null.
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
