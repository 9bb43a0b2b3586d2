/*
 * Shows one remotely hosted image full screen and lets the user save it to the gallery, share it
 * or set it as the wallpaper. onCreate reads the image's category, folder, extension, count and
 * index from the launching Intent, builds the image URL and starts a getFullImage task. That task
 * downloads and decodes the bitmap off the main thread, then places it in the ImageView, attaches
 * swipe handlers and closes the progress dialog. Swipes move the index and start a new task, and
 * every menu action reads the bitmap back out of the ImageView, so each depends on a download
 * having finished. Static Utilities state is written to and read back from the instance-state
 * Bundle.
 */
package com.pelrarel.statusforwhatsapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

public class FullImageActivity extends AppCompatActivity {

    private static final String TAG = FullImageActivity.class.getSimpleName();

    private String imageUrl;
    private ProgressDialog progress;
    /**
     * Folder plus cleaned category plus "/", kept so that nextImage and backImage can rebuild the
     * URL with only a new position.
     */
    private String categoryButtons;
    /**
     * Total image count from the Intent; backImage uses it as the upper bound, since the largest
     * valid position is numImages - 1.
     */
    private int numImages;
    /**
     * Index used in the server URL, which runs opposite to the index the caller sent; nextImage
     * lowers it and backImage raises it.
     */
    private int position;
    private String category;
    private String extension;
    private InterstitialAd interstitial;
    /**
     * Static, so one value is shared by every instance of this activity; loadAds resets it to null
     * before each fetch.
     */
    private static String value;
    /**
     * Per-instance count of successful saves, used only to space out interstitials.
     */
    private int numSaves = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_full_image);
        super.setTitle("");

        // The dialog stays up until the first onPostExecute dismisses it; swipes show it again for
        // each later download.
        progress = Utilities.loadingFrame(this);
        progress.show();

        // In premium mode loadAds is skipped, so interstitial stays null and displayInterstitial
        // does nothing.
        if (Utilities.premium_mode) {
            Log.d(TAG, "No ads. Dev or Premium mode.");
        } else {
            loadAds();
        }

        Utilities.loadConfig();

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ce) {
            // getSupportActionBar() may return null
        }


        Intent i = getIntent();
        // The Intent is expected to carry the extras "cat", "numImages", "folder", "extension" and
        // "id".
        String txtCategory = i.getExtras().getString("cat");
        numImages = i.getExtras().getInt("numImages");
        String folder = i.getExtras().getString("folder");
        extension = i.getExtras().getString("extension");
        position = i.getExtras().getInt("id");
        // Reverses the caller's index: with numImages 10, an id of 0 becomes position 9 and an id
        // of 9 becomes position 0.
        position = numImages - 1 - position;

        txtCategory = Utilities.cleanCategoryFullImage(txtCategory);
        // category keeps the cleaned name without the trailing slash, because onPostExecute
        // compares it with "emoticonos" and saveToGallery passes it to the gallery entry.
        category = txtCategory;

        txtCategory = txtCategory + "/";
        categoryButtons = folder + txtCategory;
        try {
            getFullImage task = new getFullImage();
            // No separator is added between folder and category, so any slash between them must
            // come from folder. For example, with folder "f/", category "c", position 9 and
            // extension ".jpg", the URL ends in f/c/9.jpg.
            this.imageUrl = "http://images-host.example/img/images/" + folder + txtCategory + position + extension;
            Log.e(TAG, "FULL IMAGE: " + this.imageUrl);
            task.execute(this.imageUrl);
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar la imagen: " + e.toString());
        }

        // The permission request runs after the download has started and does not block it. Only
        // saving, sharing and wallpaper actions need the permissions.
        checkPermissions();
    }

    /**
     * An AsyncTask can execute only once, so onCreate, nextImage and backImage each create a new
     * instance for every image. doInBackground runs off the main thread, and onPostExecute touches
     * the views back on the main thread.
     */
    private class getFullImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;

            // Only the bitmap for the last URL is returned. Every caller in this class passes
            // exactly one URL.
            for (String url : urls) {
                bitmap = downloadImage(url);
            }

            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            ImageView fullImage = (ImageView)findViewById(R.id.full_image_view);
            // A failed download gives a null bitmap and clears the view. The menu actions then
            // find no BitmapDrawable, and their catch blocks report the error.
            fullImage.setImageDrawable(result != null ? new BitmapDrawable(getResources(), result) : null);
            // Emoticons are drawn centred at their own size rather than being scaled by the view's
            // default scale type.
            if (category.equals("emoticonos")) {
                fullImage.setScaleType(ImageView.ScaleType.CENTER);
            }

            // The listener is replaced after every load. A right swipe calls backImage, which
            // raises position, and a left swipe calls nextImage, which lowers it.
            fullImage.setOnTouchListener(new OnSwipeTouchListener(FullImageActivity.this) {
                public void onSwipeRight() {
                    backImage();
                }
                public void onSwipeLeft() {
                    nextImage();
                }
            });

            if(progress != null) {
                if(progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }

        /**
         * inSampleSize 1 decodes at full resolution with no downscaling. When the stream is null
         * because the server did not answer 200, no bitmap results and null is returned; IO and
         * null-pointer errors are logged and also give null.
         */
        private Bitmap downloadImage(String url) {
            Bitmap bm = null;
            BitmapFactory.Options bmOptions;
            bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;

            try {
                InputStream is = getHttpConnection(url);
                bm = BitmapFactory.decodeStream(is, null, bmOptions);
                // The stream is closed only after decodeStream has consumed it.
                if(is != null){
                    is.close();
                }
            } catch (IOException er) {
                try {
                    Log.e(TAG, "ERROR IO onPostExecute:" + er.toString());
                } catch (Exception e) {
                }

            } catch (NullPointerException er) {
                try {
                    Log.e(TAG, "ERROR NULL onPostExecute:" + er.toString());
                } catch (Exception e) {
                }
            }

            return bm;
        }

        /**
         * A stream is returned only for an HTTP 200 response; any other code leaves in null.
         * Errors raised while setting up or connecting the HTTP request are printed and swallowed,
         * but a malformed URL or a failure in openConnection propagates to downloadImage as an
         * IOException.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream in = null;
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();

            try {
                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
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

    /**
     * Sharing first inserts the shown bitmap into MediaStore to get a content Uri, so every share
     * also leaves a copy in the device gallery. That Uri is then sent through an ACTION_SEND
     * chooser.
     */
    private void sharing() {
        ImageView myImage = (ImageView)findViewById(R.id.full_image_view);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When the Pictures folder under external storage is missing, it is created through
            // the fixed /sdcard/Pictures/ path before the insert.
            File temp = new File(Environment.getExternalStorageDirectory() + "/Pictures");
            if (!temp.exists()) {
                File tempDirectory = new File("/sdcard/Pictures/");
                if (!tempDirectory.exists()) {
                    tempDirectory.mkdirs();
                }
            }

            // insertImage returns null when nothing was stored, and Uri.parse then throws. Like a
            // missing drawable, this ends in the catch block and its error alert.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                    ((BitmapDrawable) myImage.getDrawable()).getBitmap(), "", null);
            Uri screenshotUri = Uri.parse(path);

            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            sharingIntent.setType("image/*");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.LBL_SHARE_IMAGE)));
        } catch (Exception e) {
            Log.e(TAG, "Error save image to gallery:" + e.toString());
            Utilities.showAlert(this,
                    getResources().getString(R.string.ERROR),
                    getResources().getString(R.string.ERR_SAVE_IMAGE));
        }
    }

    private void saveToGallery() {
        ImageView myImage = (ImageView)findViewById(R.id.full_image_view);
        try {
            // Without a finished download the view holds no bitmap. This line then throws, and the
            // catch shows the save error instead of the toast.
            Bitmap bitmapImage = ((BitmapDrawable)myImage.getDrawable()).getBitmap();
            // The current time in milliseconds is passed along with the category and extension for
            // the gallery entry. A null result, nothing stored, ends in the error alert below.
            if (CapturePhotoUtils.insertImage(getApplicationContext(), getContentResolver(), bitmapImage, category,
                    Calendar.getInstance().getTime().getTime(),
                    extension) == null) {
                throw new IOException("The gallery did not store the image");
            }
            // The toast and the interstitial counting below run only after a successful insert.
            Utilities.showToast(this, getResources().getString(R.string.LBL_DESCRIPTION_SAVE), Toast.LENGTH_SHORT);
            // numSaves is checked before it is incremented, so the
            // interstitial is offered on the 3rd, 5th, 7th save and so on, never on the first two.
            if(numSaves != 0 && numSaves % 2 == 0) {
                displayInterstitial();
            }
            numSaves++;
        } catch (Exception e) {
            Log.e(TAG, "Error save image to gallery:" + e.toString());
            Utilities.showAlert(this,
                    getResources().getString(R.string.ERROR),
                    getResources().getString(R.string.ERR_SAVE_IMAGE));
        }
    }

    /**
     * Nothing is requested when storage write access is already granted, and in that case the
     * wallpaper permission is not asked for either. Request codes 1 and 2 must match the cases in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent refusal. Only in those states does this method ask directly;
            // otherwise the rationale dialog in onRequestPermissionsResult covers it.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SET_WALLPAPER)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SET_WALLPAPER},
                        2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        // A grant does nothing, and an empty grantResults array, as when the request is cancelled,
        // is ignored. A denial shows a yes/no dialog only while the system still allows a
        // rationale.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if(grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;

                                        // Here the positive button re-sends the request, while the
                                        // negative button only closes the dialog.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(FullImageActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    1);
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getResources().getString(R.string.LBL_PERMISSIONS_REJECTED)).setNegativeButton(getResources().getString(R.string.NO), dialogClickListener)
                                    .setPositiveButton(getResources().getString(R.string.YES), dialogClickListener).show();
                        }
                    }
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if(grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.SET_WALLPAPER)) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;

                                        // Same as for storage: only the positive button asks for
                                        // the wallpaper permission again.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(FullImageActivity.this,
                                                    new String[]{Manifest.permission.SET_WALLPAPER},
                                                    2);
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getResources().getString(R.string.LBL_PERMISSIONS_REJECTED_WALLPAPER)).
                                    setNegativeButton(getResources().getString(R.string.NO), dialogClickListener).
                                    setPositiveButton(getResources().getString(R.string.YES), dialogClickListener).show();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Each handled item returns true so the event stops here. The home arrow enabled in onCreate
     * simply finishes this activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                saveToGallery();
                return true;
            case R.id.menu_item_share:
                sharing();
                return true;
            case R.id.menu_item_set_as_wallpapers:
                setAsWallpaper();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_full_image, menu);

        return true;
    }

    /**
     * Moves towards position 0 and stops there. For example, with numImages 10 and an opening id
     * of 0, left swipes load 8, 7 and so on down to 0, after which further left swipes are
     * ignored.
     */
    private void nextImage() {
        try {
            if(position != 0) {
                progress.show();
                getFullImage task = new getFullImage();
                position--;
                imageUrl = "http://images-host.example/img/images/" + categoryButtons + position + extension;
                task.execute(imageUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al avanzar la imagen: " + e.toString());
        }
    }

    /**
     * Moves towards numImages - 1 and stops there. With numImages 10, position never goes past 9,
     * because the check fails once position + 1 equals 10.
     */
    private void backImage() {
        try {
            if(numImages != position + 1) {
                progress.show();
                getFullImage task = new getFullImage();
                position++;
                imageUrl = "http://images-host.example/img/images/" + categoryButtons + position + extension;
                task.execute(imageUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al retrasar la imagen: " + e.toString());
        }
    }

    /**
     * Reads one row of the remote "config" class whose param is FLAG_INTERSTITIAL_SAVE. A missing
     * row or the value "true" enables the interstitial, while any other value leaves it null. A
     * failed query (e not null) also leaves it null.
     */
    public void loadAds() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
        query.whereEqualTo("param", "FLAG_INTERSTITIAL_SAVE");
        query.setLimit(1);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> configList, ParseException e) {
                if (e == null) {
                    value = null;
                    for(int i = 0; i <configList.size(); i++){
                        // With setLimit(1) there is at most one row. An empty result leaves value
                        // null, whatever an earlier instance stored.
                        value = configList.get(i).getString("value");
                    }
                    // The interstitial is created and its first load requested here, inside the
                    // callback. Any save before this callback runs finds interstitial null and
                    // shows no ad.
                    if (value == null || value.equals("true")) {
                        interstitial = new InterstitialAd(FullImageActivity.this);
                        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
                        // Begin loading your interstitial.
                        requestNewInterstitial();

                        // Reloading after each close keeps a fresh ad ready for the next save that
                        // qualifies.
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
     * Requires interstitial to be non-null; it is called only after the callback has created it.
     * The request passes along the gender kept in Utilities.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .setGender(Utilities.getUserGender())
                .build();

        interstitial.loadAd(adRequest);
    }

    private void displayInterstitial() {
        // No interstitial exists in premium mode or when the flag disables it
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * The screen size is passed to the WallpaperManager as the desired wallpaper dimensions, and
     * then the bitmap shown in the view is applied. A missing bitmap or a refused wallpaper change
     * ends in the long error toast.
     */
    private void setAsWallpaper() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        //Usamos el WallpaperManager para obtener la instancia del wallpaper del sistema.
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        wallpaperManager.setWallpaperOffsetSteps(1f, 1f);
        wallpaperManager.suggestDesiredDimensions(width, height);

        ImageView fullImage = (ImageView)findViewById(R.id.full_image_view);
        try {
            Bitmap bitmapImage = ((BitmapDrawable)fullImage.getDrawable()).getBitmap();
            wallpaperManager.setBitmap(bitmapImage);
            Utilities.showToast(this, getResources().getString(R.string.LBL_DESCRIPTION_SET_AS_WALLPAPER), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            Utilities.showToast(this, getResources().getString(R.string.ENV_ERR1), Toast.LENGTH_LONG);
            Log.e(TAG, "Error setAsWallpaper:" + e.toString());
        }
    }

    /**
     * Copies shared static Utilities fields into the Bundle so they survive the process being
     * recreated. The keys must match those read in onRestoreInstanceState.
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

    /**
     * Writes the saved values back into the static Utilities fields. A missing key yields 0 for
     * the int fields and null for the string fields.
     */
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
}
