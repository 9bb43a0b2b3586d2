/*
 * Shows a four-column grid of emoticon images and opens the tapped one full screen. It also fills
 * the navigation drawer header with the signed-in user's profile and sends drawer menu picks to
 * other screens. onCreate shows a progress dialog, sets up the toolbar, drawer, header and menu
 * listener, then calls queryEmoticonos, which attaches the grid and dismisses the dialog. User
 * details and item counts live in static fields of Utilities that every method here reads or
 * writes. The save and restore callbacks copy those fields through the instance-state Bundle. The
 * nested AsyncTask downloads the profile photo off the UI thread and places it in the header once
 * it arrives.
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * All user data shown here is read from static fields of Utilities, so this screen depends on
 * those fields being filled before it is created.
 */
public class Emoticonos extends AppCompatActivity {
    /**
     * Used as the log tag both by the activity and by the nested download task.
     */
    private static final String TAG = Emoticonos.class.getSimpleName();
    /**
     * The same value goes to the grid adapter and to FullImageActivity, so both look up images in
     * the same place.
     */
    private final String folder = "";
    /**
     * Created and shown in onCreate and dismissed at the end of queryEmoticonos, which runs
     * synchronously as the last step of onCreate.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoticonos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shown before the rest of setup; queryEmoticonos holds the matching dismiss.
        progress = Utilities.loadingFrame(this);
        progress.show();


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        // The last two arguments are the open and close content-description string resources the
        // toggle would announce.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        // Registering the toggle as a drawer listener lets its icon follow the drawer as it
        // slides; syncState then matches the icon to the drawer's current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
        View headerView = snv.getHeaderView();
        SublimeBaseMenuItem smi = snv.getMenu().getMenuItem(R.id.id_menu_emoticonos);
        // Flips the checked state instead of setting it to true, so the emoticons entry ends up
        // marked only if it starts unchecked.
        smi.setChecked(!smi.isChecked());


        ProfilePictureView profilePictureView;
        ImageView googlePhoto;
        TextView txtUser, txtEmail;
        final TextView nuLikes, nuFav, nuSentSentences;

        txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
        txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);
        profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
        googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);
        nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
        nuFav = (TextView) headerView.findViewById(R.id.id_nu_fav);
        nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);

        // The header is filled only when both name and id are set; otherwise the views keep their
        // layout defaults and the counters are not written.
        if (Utilities.username != null && Utilities.userid != null) {
            Log.e(TAG, "Utilities.userid:" + Utilities.userid);
            txtUser.setText(Utilities.username);
            // For the "FB" login the ProfilePictureView loads the picture itself from the user id,
            // and the email row and the other photo view are hidden.
            if (Utilities.networkLogin.equals("FB")) {
                googlePhoto.setVisibility(View.GONE); // Hide photo google plus
                txtEmail.setVisibility(View.GONE); // Hide email
                profilePictureView.setVisibility(View.VISIBLE);
                profilePictureView.setProfileId(Utilities.userid);
            } else {
                profilePictureView.setVisibility(View.GONE);
                googlePhoto.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                txtEmail.setText(Utilities.useremail);
                if (Utilities.userphoto != null) {
                    // The download runs in the background; its onPostExecute later finds the same
                    // ImageView again by id rather than receiving this reference.
                    getGooglePhoto task = new getGooglePhoto();
                    task.execute(new String[]{Utilities.userphoto});
                } else {
                    // With no photo URL, the ProfilePictureView is shown instead, with no profile
                    // id set on it.
                    googlePhoto.setVisibility(View.GONE);
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }

            // String.valueOf is required because setText with a bare int would treat the number as
            // a string resource id.
            nuLikes.setText(String.valueOf(Utilities.likes));
            nuFav.setText(String.valueOf(Utilities.favs));
            nuSentSentences.setText(String.valueOf(Utilities.sentSentences));

        }

        Utilities.loadConfig();
        snv.getMenu().getGroup(R.id.id_group_languages);
        //Handle navigation view item clicks here.
        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            @Override
            public boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem menuItem) {
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))) {
                    Intent intent = new Intent(Emoticonos.this, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.EN))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "en");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DE))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "de");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.ES))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "es");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.FR))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "fr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.IT))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "it");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PT))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "pt");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.DU))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    // The codes do not always follow the resource names: DU sends "nl", MA sends
                    // "mr" and PU sends "pa".
                    statusForWhatsApp.putExtra("lang", "nl");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.HI))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "hi");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MA))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "mr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.GU))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "gu");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.PU))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "pa");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.RU))) {
                    Intent statusForWhatsApp = new Intent(Emoticonos.this, StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang", "ru");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MEMES))) {
                    Intent intent = new Intent(Emoticonos.this, Memes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))) {
                    Intent intent = new Intent(Emoticonos.this, Quizzes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.send_sentence))) {
                    Intent intent = new Intent(Emoticonos.this, SendSentence.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))) {
                    Intent intent = new Intent(Emoticonos.this, Wallpapers.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
                    Intent intent = new Intent(Emoticonos.this, Kaomoji.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
                    // First tries the store app through a market: URI. If no app handles it,
                    // ActivityNotFoundException falls through to the https store page, which a
                    // browser can open.
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
                    // The message/rfc822 type steers the chooser toward email apps. The recipient
                    // and subject come from string resources.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    // Recipient
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.EMAIL)});

                    // Email Subject
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                    // Device model and OS release are appended below a divider, so each support
                    // mail carries this technical detail after the user's own text.
                    String model        = "Model: " + Utilities.getDeviceName();
                    String version      = "Version: " + Build.VERSION.RELEASE;

                    // Email Text
                    String emailText =
                            "\n\nTechnical information \n" +
                                    "----------------------------------\n" +
                                    model + "\n" +
                                    version;
                    i.putExtra(Intent.EXTRA_TEXT, emailText);
                    try {
                        //Let the user pick an email client to send the message
                        startActivity(Intent.createChooser(i, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        // If no app can take the chooser, a long toast is shown and the activity
                        // keeps running.
                        Utilities.showToast(Emoticonos.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
                    }

                } else if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))) {
                    Intent intent = new Intent(Emoticonos.this, About.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // Runs after any navigation above. Check, uncheck and group expand or collapse
                // events fall through unchanged. Any other event, such as a plain tap, toggles the
                // item's checked state and closes the drawer. Returning true reports the event as
                // handled.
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
        queryEmoticonos();


    }
    /**
     * Builds the grid from Utilities.NUM_EMOTICONOS, the "emoticonos" category and the ".png"
     * extension. Tapping a cell opens FullImageActivity with the same category, count, folder and
     * extension, so it can page through the same set. The "id" extra is the zero-based grid
     * position; for example, tapping the fifth cell passes 4.
     */
    private void queryEmoticonos() {
        // Create an object for CustomAdapterGridView, which contains the emoticons info.
        GridView gridView = (GridView) findViewById(R.id.id_gridView);
        // Four columns are fixed in code, whatever the screen width.
        gridView.setNumColumns(4);
        gridView.setAdapter(new CustomAdapterGridView(this, "emoticonos", folder, Utilities.NUM_EMOTICONOS, ".png"));
        // When an image of GridView is clicked, the clicked image is shown in FullImageActivity
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Send intent to FullImageActivity
                Intent i = new Intent(getApplicationContext(), FullImageActivity.class);
                // Pass image index
                i.putExtra("id", position);
                i.putExtra("cat", "emoticonos");
                i.putExtra("numImages", Utilities.NUM_EMOTICONOS);
                i.putExtra("folder", folder);
                i.putExtra("extension", ".png");

                startActivity(i);
            }

        });
        // The null and isShowing checks make the dismiss a no-op when the dialog was never created
        // or is already gone.
        if (progress != null && progress.isShowing()) progress.dismiss();
    }

    //Stores the user info and counters so they survive the activity lifecycle
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Statics in Utilities do not survive if the process is killed in the background; copying
        // them into the Bundle lets onRestoreInstanceState put them back. Each key here must match
        // the key read on restore.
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

    //Gets back the stored user info and counters
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onStart, so onCreate has already built the header and grid from
        // the static values before they are overwritten here. A missing key reads back as 0 for
        // the int fields and null for the string fields.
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
    /*
    * Task that downloads a photo from a link and applies the photo to an ImageView
    * */
    private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {

        // Once the image is downloaded, associates it to the imageView(RunOnEnd)
        @Override
        protected void onPostExecute(Bitmap result) {
        /* Associating the downloaded image to the ImageView */
            ImageView googlePhoto = (ImageView) findViewById(R.id.id_google_photo);
            // The result is null when the download or decode failed, which leaves the view empty.
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        // Downloads the image in a background thread(DoInBackground)
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Every URL is downloaded, but only the last bitmap is returned; onCreate passes
            // exactly one URL.
            Bitmap map = null;
            for (String url : urls) {
                map = downloadImage(url);
            }
            return map;
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution, with no downscaling.
            bmOptions.inSampleSize = 1;

            try {
                // A null stream from getHttpConnection means no image was fetched. The null check
                // before close skips closing in that case.
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.
                        decodeStream(stream, null, bmOptions);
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
        private InputStream getHttpConnection(String urlString)
                throws IOException {
            // Stays null unless the server answers 200 OK. Any other status returns null without
            // an error.
            InputStream stream = null;
            // URL parsing and openConnection sit outside the try, so their IOExceptions go up to
            // downloadImage.
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                // The cast also works for https URLs, since their connections subclass
                // HttpURLConnection. A URL of another scheme throws ClassCastException, which the
                // catch below absorbs.
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                // Exceptions from connecting or reading the status are printed and swallowed, so
                // the caller sees only a null stream.
                ex.printStackTrace();
            }
            return stream;
        }
    }
}
