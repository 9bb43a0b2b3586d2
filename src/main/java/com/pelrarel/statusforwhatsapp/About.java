/*
 * Shows the About screen. It sets up the toolbar and the navigation drawer, fills the drawer
 * header from the static user fields in Utilities, and opens other activities when drawer items
 * are picked. It also runs donations through in-app billing. A donation goes from a button, to
 * launchPurchaseFlow, back through onActivityResult into mHelper, then to
 * mPurchaseFinishedListener, which consumes the purchase. mConsumeFinishedListener then turns on
 * premium mode and stores it in shared preferences. The same Utilities fields are written to and
 * read back from the instance-state bundle, and a Google profile photo URL is downloaded off the
 * UI thread by getGooglePhoto.
 */
package com.pelrarel.statusforwhatsapp;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimenavigationviewlibrary.OnNavigationMenuEventListener;
import com.appeaser.sublimenavigationviewlibrary.SublimeBaseMenuItem;
import com.appeaser.sublimenavigationviewlibrary.SublimeMenu;
import com.appeaser.sublimenavigationviewlibrary.SublimeNavigationView;
import com.pelrarel.statusforwhatsapp.aidl.IabHelper;
import com.pelrarel.statusforwhatsapp.aidl.IabResult;
import com.pelrarel.statusforwhatsapp.aidl.Purchase;
import com.facebook.login.widget.ProfilePictureView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class About extends AppCompatActivity
{
  private static final String TAG = About.class.getSimpleName();
  /**
   * Created in onCreate and shared by the setup callback, the three donation buttons,
   * onActivityResult and both billing listeners; the listeners check it for null before they act.
   */
  private IabHelper mHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be inflated before any findViewById call below, or every lookup returns
    // null.
    setContentView(R.layout.activity_about);

    // Set up Toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    // The two zeros fill the open and close content-description resource parameters of the toggle.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this,
        drawer,
        toolbar,
        0,
        0
    );
    drawer.addDrawerListener(toggle);
    // syncState makes the toolbar icon match the drawer's current state; the listener added above
    // keeps it in step as the drawer slides.
    toggle.syncState();

    SublimeNavigationView snv = (SublimeNavigationView) findViewById(R.id.nav_view);
    View headerView = snv.getHeaderView();
    SublimeMenu sm = snv.getMenu();
    SublimeBaseMenuItem smi = sm.getMenuItem(R.id.id_menu_emoticonos);
    // Flips the item's check state instead of setting it, so the result depends on the state the
    // menu resource gave it.
    smi.setChecked(!smi.isChecked());

    ProfilePictureView profilePictureView = (ProfilePictureView) headerView.findViewById(R.id.id_profile_photo);
    ImageView googlePhoto = (ImageView) headerView.findViewById(R.id.id_google_photo);
    TextView txtUser = (TextView) headerView.findViewById(R.id.id_profile_user);
    TextView txtEmail = (TextView) headerView.findViewById(R.id.id_profile_email);
    TextView nuLikes = (TextView) headerView.findViewById(R.id.id_nu_likes);
    TextView nuFav = (TextView) headerView.findViewById(R.id.id_nu_fav);
    TextView nuSentSentences = (TextView) headerView.findViewById(R.id.id_nu_sent_sentences);

    //load profile data
    if (Utilities.username != null && Utilities.userid != null) {
      Log.e(TAG, "Utilities.userid:" + Utilities.userid);
      // set the user name and id, and show the profile layout
      txtUser.setText(Utilities.username);
      // "FB" picks the ProfilePictureView, loaded by the user id; any other value shows the email
      // and the downloaded photo.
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
        // With no photo URL the image view is hidden and the profile picture view is shown in its
        // place, with no profile id set on it here.
        if(Utilities.userphoto != null){
          getGooglePhoto task = new getGooglePhoto();
          task.execute(new String[] {Utilities.userphoto});
        }else{
          googlePhoto.setVisibility(View.GONE);
          profilePictureView.setVisibility(View.VISIBLE);
        }
      }
      // The counters are ints, so they go through String.valueOf; passing an int straight to
      // setText would be read as a string resource id.
      nuLikes.setText(String.valueOf(Utilities.likes));
      nuFav.setText(String.valueOf(Utilities.favs));
      nuSentSentences.setText(String.valueOf(Utilities.sentSentences));
    }

    Utilities.loadConfig();

    snv.getMenu().getGroup(R.id.id_group_languages);

    snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener()
    {
      @Override
      public boolean onNavigationMenuEvent(Event event, SublimeBaseMenuItem item)
      {
        Intent intent;
        // Items are told apart by comparing the clicked title with localized string resources, so
        // a title must equal its resource text exactly to match. A title that matches nothing
        // launches nothing but still goes through the switch below. CLEAR_TOP removes any
        // activities stacked above an existing instance of the target.
        if (item.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))) {
          intent = new Intent(About.this, Login.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if(item.getTitle().equals(getResources().getString(R.string.EN))){
          // Each language item opens StatusForWhatsApp with a "lang" extra holding a language
          // code; some resource names differ from their codes, e.g. DU sends "nl", MA "mr" and PU
          // "pa".
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "en");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.DE))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "de");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.ES))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "es");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.FR))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "fr");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.IT))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "it");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.PT))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "pt");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }  else if (item.getTitle().equals(getResources().getString(R.string.DU))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "nl");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.HI))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "hi");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.MA))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "mr");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.GU))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "gu");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.PU))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "pa");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }  else if (item.getTitle().equals(getResources().getString(R.string.RU))) {
          intent = new Intent(About.this, StatusForWhatsApp.class);
          intent.putExtra("lang", "ru");
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.MENU_MEMES))) {
          intent = new Intent(About.this, Memes.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))) {
          intent = new Intent(About.this, Quizzes.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.send_sentence))) {
          intent = new Intent(About.this, SendSentence.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))) {
          intent = new Intent(About.this, Emoticonos.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))) {
          intent = new Intent(About.this, Wallpapers.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
          intent = new Intent(About.this, Kaomoji.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
          final String appPackageName = getPackageName();
          try {
            // The market: URI opens the store app; if no activity handles it,
            // ActivityNotFoundException is thrown and the https store page is opened in its place.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
          } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
          }
        } else if (item.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
          Intent i = new Intent(Intent.ACTION_SEND);
          // The message/rfc822 type limits the chooser to apps that send email; recipient, subject
          // and a technical-information body are filled in beforehand.
          i.setType("message/rfc822");
          i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.EMAIL)});
          i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
          // Provide device model and Android version as default text
          String model = "Model: " + Utilities.getDeviceName();
          String version = "Version: " + Build.VERSION.RELEASE;
          i.putExtra(Intent.EXTRA_TEXT, "\n\nTechnical information \n" +
              "----------------------------------\n" +
                  model + "\n" + version);
          try {
            // If no app can handle the chooser, a long toast reports that no email client was
            // found instead of the activity crashing.
            startActivity(Intent.createChooser(i, getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
          } catch (android.content.ActivityNotFoundException ex) {
            Utilities.showToast(About.this, getResources().getString(R.string.ERR_NO_EMAIL_CLIENT), Toast.LENGTH_LONG);
          }
        }

        // For check, uncheck and group expand or collapse events nothing more happens; any other
        // event, such as a plain click, flips the item's check state and closes the drawer.
        // Returning true marks the event as handled.
        switch (event) {
          case CHECKED:
          case UNCHECKED:
          case GROUP_EXPANDED:
          case GROUP_COLLAPSED:
            break;

          default:
            item.setChecked(!item.isChecked());
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            break;
        }

        return true;
      }
    });

    // Create and initialize helper
    Log.d(TAG, "Creating IAB helper.");
    // The helper gets the app's public key from Utilities; startSetup finishes asynchronously and
    // reports through the listener below.
    mHelper = new IabHelper(this, Utilities.base64EncodedPublicKey);

    // Enable Debug
    mHelper.enableDebugLogging(true);

    Log.d(TAG, "Starting setup.");
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
    {
      @Override
      public void onIabSetupFinished(IabResult result)
      {
        Log.d(TAG, "Setup finished.");

        // A failed setup is only logged; the donate buttons below are still wired and clickable.
        if (!result.isSuccess()) {
          // Oh noes, there was a problem.
          Log.d(TAG, "Problem setting up in-app billing: " + result);
          return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // IAB is fully set up!
        Log.d(TAG, "Setup successful.");
      }
    });

    Button btnOne = (Button)findViewById(R.id.id_btn_donate_one);
    btnOne.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        try{
          // Each button uses its own request code (10001, 10003, 10007). For example, tapping the
          // three button starts SKU_THREE with 10003, and that code comes back in
          // onActivityResult, where mHelper recognizes it. An IabAsyncInProgressException, raised
          // while another helper operation is running, is only logged.
          mHelper.launchPurchaseFlow(About.this, Utilities.SKU_ONE, 10001, mPurchaseFinishedListener, "");
        }catch(IabHelper.IabAsyncInProgressException e){
          Log.d(TAG, "Error in btnOne.setOnClickListener: " + e.toString());
        }
      }
    });

    Button btnThree = (Button)findViewById(R.id.id_btn_donate_three);
    btnThree.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        try{
          mHelper.launchPurchaseFlow(About.this, Utilities.SKU_THREE, 10003, mPurchaseFinishedListener, "");
        }catch(IabHelper.IabAsyncInProgressException e){
          Log.d(TAG, "Error in btnThree.setOnClickListener: " + e.toString());
        }
      }
    });

    Button btnSeven = (Button)findViewById(R.id.id_btn_donate_seven);
    btnSeven.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        try{
          mHelper.launchPurchaseFlow(About.this, Utilities.SKU_SEVEN, 10007, mPurchaseFinishedListener, "");
        }catch(IabHelper.IabAsyncInProgressException e){
          Log.d(TAG, "Error in btnSeven.setOnClickListener: " + e.toString());
        }
      }
    });
  }

  @Override
  protected void onActivityResult(
      int requestCode, int resultCode, Intent data) {
    final TextView txt = (TextView)findViewById( R.id.textView11);
    // mHelper gets the first look at every result. Only results it does not claim are written to
    // textView11, e.g. requestCode 5 with resultCode 0 shows "requestCode:5. ResultCode:0", and
    // are passed on to the superclass.
    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
      txt.setText("requestCode:" + requestCode + ". ResultCode:" + resultCode);
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Copies the static Utilities values into the bundle so they survive the activity being
    // recreated; each key must match the one read in onRestoreInstanceState.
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
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // getInt gives 0 and getString gives null for a missing key; these writes overwrite the static
    // fields for the whole process, not just this activity.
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

  // Listener that's called when a purchase flow finishes; donations are consumed right away
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
  {

    // On failure the result is logged and nothing else happens. On success, only the three
    // donation SKUs are consumed, which lets the same SKU be bought again; any other SKU is left
    // as is.
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
      if (result.isFailure()) {
        // Handle error
        Log.d(TAG, "Error purchasing: " + result);
        return;
      } else if (purchase.getSku().equals(Utilities.SKU_ONE) || purchase.getSku().equals(Utilities.SKU_THREE) || purchase.getSku().equals(Utilities.SKU_SEVEN)) {
        try{
          // Consumption is asynchronous and reports to mConsumeFinishedListener; if another helper
          // operation is running it throws, and the error is only logged.
          mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }catch(IabHelper.IabAsyncInProgressException e){
          Log.d(TAG, "Error in mPurchaseFinishedListener: " + e.toString());
        }
      }
    }
  };

  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      // Preferences and editor are fetched before the null check, but nothing is written unless
      // the helper still exists and the consume succeeded.
      SharedPreferences prefs = getApplicationContext().getSharedPreferences("StatusForWhatsAppPreferences", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();

      // if we were disposed of in the meantime, quit.
      if (mHelper == null) return;

      // A successful consume unlocks premium mode
      if (result.isSuccess()) {
        Utilities.showToast(About.this, getResources().getString(R.string.PURCHASE_OK), Toast.LENGTH_LONG);
        // Sets premium for the running process and stores "premium" so it can be read later;
        // commit writes synchronously. A failed consume shows no toast and stores nothing.
        Utilities.premium_mode = true;
        editor.putBoolean("premium", true);
        editor.commit();
      }
    }
  };

  /**
   * doInBackground runs on a worker thread and onPostExecute on the UI thread. With several URLs
   * each is downloaded in turn but only the last bitmap is returned; onCreate passes exactly one.
   */
  private class getGooglePhoto extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... params) {
      Bitmap result = null;
      for (String url : params) {
        result = downloadImage(url);
      }
      return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      ImageView googlePhoto = (ImageView) About.this.findViewById(R.id.id_google_photo);
      // When the download fails, result is null and the image view ends up empty.
      googlePhoto.setImageBitmap(null);
      googlePhoto.setImageBitmap(result);
    }

    // Creates Bitmap from InputStream and returns it
    private Bitmap downloadImage(String url) {
      Bitmap bitmap = null;
      BitmapFactory.Options bmOptions;
      InputStream stream = null;
      bmOptions = new BitmapFactory.Options();
      // An inSampleSize of 1 decodes the image at full size, with no downscaling.
      bmOptions.inSampleSize = 1;

      try {
        stream = getHttpConnection(url);
        // getHttpConnection returns a null stream on any non-200 response or connection error;
        // decoding then gives no bitmap and null is returned.
        bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e1) {
        try {
          Log.e(TAG, "ERROR IO onPostExecute:" + e1.toString());
        }catch(Exception e){}
      }catch(NullPointerException e2){
        try {
          Log.e(TAG, "ERROR NULL onPostExecute:" + e2.toString());
        } catch (Exception e) {}
      }
      return bitmap;
    }

    // Makes HttpURLConnection and returns InputStream
    private InputStream getHttpConnection(String urlString) throws IOException {
      InputStream stream = null;
      // A malformed URL throws MalformedURLException, an IOException, before the try, and it
      // reaches the IOException catch in downloadImage.
      URL url = new URL(urlString);
      URLConnection connection = url.openConnection();

      try {
        // A non-HTTP connection fails this cast; the general catch below prints the stack trace
        // and the stream stays null.
        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        httpConnection.setRequestMethod("GET");
        httpConnection.connect();
        // Only a 200 response yields a stream; for example, a 404 returns null without reading the
        // body.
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
