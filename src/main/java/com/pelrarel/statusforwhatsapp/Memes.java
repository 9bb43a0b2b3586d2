/*
 * Shows a two-column grid of meme images for each of seven languages and opens a tapped image full
 * screen. onCreate fills the navigation drawer header from the static session fields in Utilities,
 * routes drawer menu picks to other screens, builds the language tabs and picks a first tab from
 * the device locale. Every tab choice goes through queryMemes, which stores the current category
 * and image count in fields that the grid's click listener reads later. The session fields are
 * copied into and back out of the instance-state bundle. A nested AsyncTask downloads the Google
 * profile photo off the UI thread and shows it in the header.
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimenavigationviewlibrary.OnNavigationMenuEventListener;
import com.appeaser.sublimenavigationviewlibrary.SublimeBaseMenuItem;
import com.appeaser.sublimenavigationviewlibrary.SublimeMenu;
import com.appeaser.sublimenavigationviewlibrary.SublimeNavigationView;
import com.facebook.login.widget.ProfilePictureView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class Memes extends AppCompatActivity {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = Memes.class.getSimpleName();

    /**
     * Asset sub-folder passed both to the grid adapter and to FullImageActivity, so both look for
     * images under the same path.
     */
    private final String folder="memes/";
    /**
     * Language code of the tab shown now ("en", "de", ...). It is written by queryMemes and read
     * when a grid cell is tapped, so a tap always uses the tab shown at that moment.
     */
    private String category;
    /**
     * Image count for the current category, copied from one of the Utilities.NUM_MEMES_* fields by
     * queryMemes. It stays null until the first queryMemes call with a position from 0 to 6.
     */
    private Integer numImages;
    /**
     * Loading dialog created once in onCreate. queryMemes shows it again on each tab change and
     * dismisses it when the grid is set up.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memes);

        final Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The dialog is shown before the drawer and tabs are built; the queryMemes call at the end
        // of onCreate dismisses it.
        progress=Utilities.loadingFrame(this);
        progress.show();

        final DrawerLayout drawer=(DrawerLayout) findViewById(R.id.drawer_layout);
        // The two zeros are the open and close description string resource ids.
        final ActionBarDrawerToggle toggle=new ActionBarDrawerToggle(this,drawer,toolbar,0,0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final SublimeNavigationView snv=(SublimeNavigationView) findViewById(R.id.nav_view);
        final View headerView=snv.getHeaderView();


        final SublimeMenu sm=snv.getMenu();
        final SublimeBaseMenuItem smi=sm.getMenuItem(R.id.id_menu_meme);
        // Flips the memes entry's checked state so the drawer marks this screen; if the item was
        // already checked it ends up unchecked.
        smi.setChecked(!smi.isChecked());

        final ProfilePictureView profilePictureView;
        final ImageView googlePhoto;
        final TextView txtUser;
        final TextView txtEmail;
        final TextView nuLikes;
        final TextView nuFav;
        final TextView nuSentSentences;

        profilePictureView=(ProfilePictureView)headerView.findViewById(R.id.id_profile_photo);
        googlePhoto=(ImageView)headerView.findViewById(R.id.id_google_photo);
        txtUser=(TextView)headerView.findViewById(R.id.id_profile_user);
        txtEmail=(TextView)headerView.findViewById(R.id.id_profile_email);
        nuLikes=(TextView)headerView.findViewById(R.id.id_nu_likes);
        nuFav=(TextView)headerView.findViewById(R.id.id_nu_fav);
        nuSentSentences=(TextView)headerView.findViewById(R.id.id_nu_sent_sentences);

        // The header is filled only when both the name and the id are set; otherwise its views
        // keep their layout defaults.
        if (Utilities.username!=null && Utilities.userid!=null) {
            Log.e(TAG,"Utilities.userid:"+Utilities.userid);
            txtUser.setText(Utilities.username);
            // "FB" shows the Facebook profile picture for the user id and hides the Google photo
            // and email; any other value takes the Google branch.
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

                // Without a photo URL the Google image is hidden and the ProfilePictureView is
                // shown instead, with no profile id set on it here.
                if (Utilities.userphoto!=null) {
                    // Need to download image first then setImageBitmap
                    getGooglePhoto task=new getGooglePhoto();
                    // Runs the download on a background thread; onPostExecute later puts the
                    // bitmap into the header's Google photo view.
                    task.execute(new String[]{Utilities.userphoto});
                } else {
                    googlePhoto.setVisibility(View.GONE);
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }
            // Counters are turned into text with String.valueOf, so 0 is shown as "0".
            nuLikes.setText(String.valueOf(Utilities.likes));
            nuFav.setText(String.valueOf(Utilities.favs));
            nuSentSentences.setText(String.valueOf(Utilities.sentSentences));
        }

        Utilities.loadConfig();

        snv.getMenu().getGroup(R.id.id_group_languages);

        /**
         * Nos registramos para cuando el usuario haga selecciones en el menu.
         */
        snv.setNavigationMenuEventListener(new OnNavigationMenuEventListener() {
            // Finds the tapped entry by comparing its title with string resources, so a renamed
            // string resource changes which branch matches. Navigation runs for every event type,
            // before the switch below decides whether to toggle the item and close the drawer.
            // Always returns true.
            @Override
            public boolean onNavigationMenuEvent(final Event event, final SublimeBaseMenuItem menuItem) {

                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_MY_PROFILE))){
                    final Intent intent=new Intent(Memes.this,Login.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP an instance of the target already in the task
                    // is brought forward and the activities above it are finished, instead of a
                    // new copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.EN))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","en");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.DE))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","de");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.ES))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","es");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.FR))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","fr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.IT))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","it");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.PT))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","pt");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.DU))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","nl");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.HI))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","hi");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.MA))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","mr");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.GU))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","gu");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.PU))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","pa");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.RU))) {
                    final Intent statusForWhatsApp=new Intent(Memes.this,StatusForWhatsApp.class);
                    statusForWhatsApp.putExtra("lang","ru");
                    statusForWhatsApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(statusForWhatsApp);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_WALLPAPERS))) {
                    final Intent intent=new Intent(Memes.this,Wallpapers.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_QUIZZES))) {
                    final Intent intent=new Intent(Memes.this,Quizzes.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_EMOTICONOS))) {
                    final Intent intent=new Intent(Memes.this,Emoticonos.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.send_sentence))) {
                    final Intent intent=new Intent(Memes.this,SendSentence.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.MENU_KAOMOJI))) {
                    final Intent intent=new Intent(Memes.this,Kaomoji.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.rate_dialog_ok))) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // Asks an installed store app to open this package's page; if no app
                        // handles the market scheme, the catch opens the same page in the web
                        // store.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_CONTACT_US))) {
                    // The message/rfc822 type limits the chooser to apps that handle email; the
                    // body carries the device model and Android release to help with support
                    // replies.
                    final Intent i=new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL,new String[]{getResources().getString(R.string.EMAIL)});
                    i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
                    final String s1="Model: "+Utilities.getDeviceName();
                    final String s2="Version: "+Build.VERSION.RELEASE;
                    i.putExtra(Intent.EXTRA_TEXT,"\n\nTechnical information \n----------------------------------\n"+s1+"\n"+s2);
                    try {
                        startActivity(Intent.createChooser(i,getResources().getString(R.string.TXT_SELECT_EMAIL_CLIENT)));
                    } catch (final ActivityNotFoundException ex) {
                        // Reached when no app can take the send intent; the user gets a long toast
                        // instead of a crash.
                        Utilities.showToast(Memes.this,getResources().getString(R.string.ERR_NO_EMAIL_CLIENT),Toast.LENGTH_LONG);
                    }
                } else
                if (menuItem.getTitle().equals(getResources().getString(R.string.TXT_ABOUT))) {
                    final Intent intent=new Intent(Memes.this,About.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // CHECKED, UNCHECKED, GROUP_EXPANDED and GROUP_COLLAPSED leave the item and the
                // drawer as they are; any other event flips the item's checked state and closes
                // the drawer from the start edge.
                switch (event) {
                    case CHECKED:
                    case UNCHECKED:
                    case GROUP_EXPANDED:
                    case GROUP_COLLAPSED:
                        break;
                    default:
                        // Actualizar el estado "checked" del elemento seleccionado.
                        menuItem.setChecked(!menuItem.isChecked());
                        // Cerrar el navigation drawer.
                        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                        break;
                }

                return true;
            }
        });

        /**
         * Menu tabs
         */

        // ############# Tab Layout ###################
        final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
        // Scrollable mode lets all seven tabs stay reachable on narrow screens.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tab order EN, DE, ES, FR, IT, PT, HI must match the positions 0 to 6 that queryMemes
        // maps to category codes; the listener passes the tab position, not the tag.
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.EN).toUpperCase()).setTag(0));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.DE).toUpperCase()).setTag(1));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.ES).toUpperCase()).setTag(2));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.FR).toUpperCase()).setTag(3));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.IT).toUpperCase()).setTag(4));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.PT).toUpperCase()).setTag(5));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.HI).toUpperCase()).setTag(6));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Reloads the grid for the newly selected tab. onTabUnselected and onTabReselected
                // do nothing, so tapping the current tab again does not reload it.
                queryMemes(tab.getPosition());
            }
            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });

        // Picks the first tab from the device language: a code starting with "de" gives 1, "es" 2,
        // "fr" 3, "it" 4, "pt" 5, "hi" 6. Any other language, such as "ru" or "nl", falls back to
        // 0, the English tab.
        final String lang = Locale.getDefault().getLanguage();
        if (lang.equals("de") || lang.startsWith("de"))
            queryMemes(1);
        else if (lang.equals("es") || lang.startsWith("es"))
            queryMemes(2);
        else if (lang.equals("fr") || lang.startsWith("fr"))
            queryMemes(3);
        else if (lang.equals("it") || lang.startsWith("it"))
            queryMemes(4);
        else if (lang.equals("pt") || lang.startsWith("pt"))
            queryMemes(5);
        else if (lang.equals("hi") || lang.startsWith("hi"))
            queryMemes(6);
        else
            queryMemes(0);
    }

    /**
     * Points the grid at the memes of the tab at the given position and wires taps to the
     * full-screen viewer. Positions 0 to 6 map to en, de, es, fr, it, pt and hi with the matching
     * Utilities.NUM_MEMES_* count; any other value leaves category and numImages as they were.
     * When the tab is not selected yet, tab.select() fires onTabSelected, which calls this method
     * again for the same position before the lines that follow it run.
     */
    private void queryMemes(final int position) {
        Utilities.printSession(TAG);
        // Shown again on each tab change, because the dialog was dismissed at the end of the
        // previous call.
        progress.show();

        final GridView gridView=(GridView) findViewById(R.id.id_gridView);
        gridView.setNumColumns(2);

        if (position==0) {
            final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
            final TabLayout.Tab tab=tabs.getTabAt(0);
            // getTabAt returns null for an index with no tab; the exception from select() is
            // swallowed and the grid still loads.
            try {
                tab.select();
            } catch (final Exception e) {
            }
            category="en";
            numImages=Utilities.NUM_MEMES_EN;
        } else if (position==1) {
            final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
            final TabLayout.Tab tab=tabs.getTabAt(1);
            try {
                tab.select();
            } catch (final Exception e) {
            }
            category="de";
            numImages=Utilities.NUM_MEMES_DE;
        } else if (position==2) {
            final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
            final TabLayout.Tab tab=tabs.getTabAt(2);
            try {
                tab.select();
            } catch (final Exception e) {
            }
            category="es";
            numImages=Utilities.NUM_MEMES_ES;
        } else if (position==3) {
            final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
            final TabLayout.Tab tab=tabs.getTabAt(3);
            try {
                tab.select();
            } catch (final Exception e) {
            }
            category="fr";
            numImages=Utilities.NUM_MEMES_FR;
        } else if (position==4) {
            final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
            final TabLayout.Tab tab=tabs.getTabAt(4);
            try {
                tab.select();
            } catch (final Exception e) {
            }
            category="it";
            numImages=Utilities.NUM_MEMES_IT;
        } else if (position==5) {
            final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
            final TabLayout.Tab tab=tabs.getTabAt(5);
            try {
                tab.select();
            } catch (final Exception e) {
            }
            category="pt";
            numImages=Utilities.NUM_MEMES_PT;
        } else if (position==6) {
            final TabLayout tabs=(TabLayout) findViewById(R.id.tablayout);
            final TabLayout.Tab tab=tabs.getTabAt(6);
            try {
                tab.select();
            } catch (final Exception e) {
            }
            category="hi";
            numImages=Utilities.NUM_MEMES_HI;
        }

        // The adapter gets the category, the "memes/" folder, the image count and the ".jpg"
        // extension.
        gridView.setAdapter(new CustomAdapterGridView(this,category,folder,numImages,".jpg"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Here position is the index of the tapped cell and hides the method's tab position.
            // The extras repeat what the adapter received, plus the index under "id", so
            // FullImageActivity can show the same image.
            public void onItemClick(final AdapterView<?> parent,final View view,final int position,final long id) {
                // Built on the application context.
                final Intent i=new Intent(getApplicationContext()/* del contexto de esta actividad en curso */,FullImageActivity.class);
                i.putExtra("id",position);
                i.putExtra("cat",category);
                i.putExtra("numImages",numImages);
                i.putExtra("folder",folder);
                i.putExtra("extension",".jpg");
                startActivity(i);
            }
        });

        // The null and isShowing checks keep a nested call from the tab selection from dismissing
        // a dialog that is already gone.
        if (progress!=null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Copies the static counters and session fields of Utilities into the bundle, so they can be
     * put back if the statics have been reset when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("NUM_MEMES_EN",Utilities.NUM_MEMES_EN);
        outState.putInt("NUM_MEMES_ES",Utilities.NUM_MEMES_ES);
        outState.putInt("NUM_MEMES_DE",Utilities.NUM_MEMES_DE);
        outState.putInt("NUM_MEMES_IT",Utilities.NUM_MEMES_IT);
        outState.putInt("NUM_MEMES_FR",Utilities.NUM_MEMES_FR);
        outState.putInt("NUM_MEMES_PT",Utilities.NUM_MEMES_PT);
        outState.putInt("NUM_MEMES_HI",Utilities.NUM_MEMES_HI);
        outState.putInt("NUM_WALLPAPERS",Utilities.NUM_WALLPAPERS);
        outState.putInt("NUM_EMOTICONOS",Utilities.NUM_EMOTICONOS);
        outState.putString("USERNAME",Utilities.username);
        outState.putString("USERID",Utilities.userid);
        outState.putString("USEREMAIL",Utilities.useremail);
        outState.putString("USERPHOTO",Utilities.userphoto);
        outState.putString("GENDER",Utilities.gender);
        outState.putString("NETWORKLOGIN",Utilities.networkLogin);
        outState.putInt("LIKES",Utilities.likes);
        outState.putInt("FAVS",Utilities.favs);
        outState.putInt("SENTSENTENCES",Utilities.sentSentences);
    }

    /**
     * Writes the saved values back into the static fields of Utilities. Android calls this after
     * onStart, so the header code in onCreate has already read these fields by then. getInt gives
     * 0 and getString gives null for a key that is missing.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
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
     * Downloads a profile photo from a URL on a background thread and shows it in the drawer
     * header on the UI thread.
     */
    private class getGooglePhoto extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(final String... params) {
            Bitmap bitmap = null;

            for (final String pathToBitmap : params) {
                bitmap=downloadImage(pathToBitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            final ImageView googlePhoto;
            googlePhoto=(ImageView)findViewById(R.id.id_google_photo);
            googlePhoto.setImageBitmap(null);
            googlePhoto.setImageBitmap(result);
        }

        /**
         * Returns the decoded image, or null on any failure: a null stream from a non-200 reply or
         * a failed connection, a caught IOException or a caught NullPointerException.
         */
        private Bitmap downloadImage(final String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            bmOptions.inSampleSize = 1;

            try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                // The stream is closed here only when decoding returned normally.
                if (stream != null)
                    stream.close();
            } catch (final IOException e1) {
                try {
                    Log.e(TAG,"ERROR IO onPostExecute:"+e1.toString());
                } catch (final Exception e) {
                }
            } catch (final NullPointerException e2) {
                try {
                    Log.e(TAG,"ERROR NULL onPostExecute:"+e2.toString());
                } catch (final Exception e) {
                }
            }

            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(final String urlString) throws IOException {
            InputStream stream = null;
            final URL url = new URL(urlString);
            final URLConnection connection = url.openConnection();

            try {
                // The cast throws for a URL whose connection is not HTTP; the catch below turns
                // that into a null return.
                final HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

            return stream;
        }
    }

}
