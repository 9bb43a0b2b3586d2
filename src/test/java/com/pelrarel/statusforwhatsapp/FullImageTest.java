/*
 * Drives FullImageActivity either from the wallpaper grid or with a hand-built intent. Images are
 * served through Backend.image as generated files one pixel high, and file n is n+1 pixels wide,
 * so the bitmap width tells which file is shown. Native graphics mode keeps decoded bitmaps at
 * their real width. Swipes are made from raw touch events. Menu actions are checked through
 * toasts, MediaStore inserts, chooser intents, the wallpaper bitmap and alert dialogs. Storage and
 * wallpaper permissions are granted before each test, and one test calls
 * onRequestPermissionsResult itself to reach the denied path.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullImageTest {

    @Before
    public void grantStorageAndWallpaper() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
    }

    @Test
    public void aWallpaperTappedOpensFullSwipesAndSaves() throws Exception {
        Backend.clear("wallpapers", "config");
        Backend.insert("wallpapers", "nombre", "General", "images", 3, "activa", true, "id_", 1);
        for (int n = 0; n < 3; n++) {
            Backend.image("wallpapers/general/" + n + ".jpg", jpeg(n + 1));
        }

        Wallpapers wallpapers = Robolectric.buildActivity(Wallpapers.class, new Intent(RuntimeEnvironment.getApplication(), Wallpapers.class)).setup().get();
        GridView grid = (GridView) wallpapers.findViewById(R.id.id_gridView);
        Backend.await(() -> grid.getAdapter() != null);
        // Grid position 1 of 3 opens file 1, 2 pixels wide.
        grid.performItemClick(null, 1, 1);
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class,
                shadowOf(wallpapers).getNextStartedActivity()).setup().get();
        ImageView image = (ImageView) full.findViewById(R.id.full_image_view);
        Backend.await(() -> width(image) == 2);

        // A leftward fling from x 300 to x 50 moves to file 0, 1 pixel wide. The opposite fling
        // returns to file 1.
        fling(image, 300, 50);
        Backend.await(() -> width(image) == 1);
        fling(image, 50, 300);
        Backend.await(() -> width(image) == 2);

        shadowOf(full).clickMenuItem(R.id.menu_item_save);
        assertEquals(full.getString(R.string.LBL_DESCRIPTION_SAVE), ShadowToast.getTextOfLatestToast());
        // The MediaStore row must be titled with the lower-cased category.
        assertEquals("general", shadowOf(full.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.TITLE));

        shadowOf(full).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());

        shadowOf(full).clickMenuItem(R.id.menu_item_set_as_wallpapers);
        assertEquals(full.getString(R.string.LBL_DESCRIPTION_SET_AS_WALLPAPER), ShadowToast.getTextOfLatestToast());
        // The system wallpaper must be the shown bitmap, 2 pixels wide.
        assertEquals(2, shadowOf(WallpaperManager.getInstance(full)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void swipesStopAtBothEndsOfTheRange() throws Exception {
        Backend.image("wallpapers/ends/0.jpg", jpeg(1));
        Backend.image("wallpapers/ends/1.jpg", jpeg(2));
        // With id 0 and 2 images the screen shows file 1, the higher end of the range.
        ImageView image = open("ends", 0, 2);
        Backend.await(() -> width(image) == 2);

        Drawable last = image.getDrawable();
        // A rightward fling at this end must keep the very same drawable object. settle waits for
        // the loading dialog to close in case one was shown.
        fling(image, 50, 300);
        settle();
        assertSame(last, image.getDrawable());

        fling(image, 300, 50);
        Backend.await(() -> width(image) == 1);
        Drawable first = image.getDrawable();
        // A leftward fling at file 0 must also leave the drawable unchanged.
        fling(image, 300, 50);
        settle();
        assertSame(first, image.getDrawable());
    }

    @Test
    public void withNoImageLoadedSaveAndShareAlertAndWallpaperToasts() {
        // The file is deleted so nothing loads and the view keeps no drawable.
        new File(Backend.IMAGES, "wallpapers/missing/0.jpg").delete();
        ImageView image = open("missing", 0, 1);
        FullImageActivity full = (FullImageActivity) image.getContext();
        // Waits until the touch listener is set before asserting that no image arrived.
        Backend.await(() -> shadowOf(image).getOnTouchListener() != null);
        assertNull(image.getDrawable());

        shadowOf(full).clickMenuItem(R.id.menu_item_save);
        assertEquals(full.getString(R.string.ERR_SAVE_IMAGE), alertMessage());
        // The alert is dismissed before the next menu action shows its own.
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(full).clickMenuItem(R.id.menu_item_share);
        assertEquals(full.getString(R.string.ERR_SAVE_IMAGE), alertMessage());
        assertNull(shadowOf(full).getNextStartedActivity());

        shadowOf(full).clickMenuItem(R.id.menu_item_set_as_wallpapers);
        assertEquals(full.getString(R.string.ENV_ERR1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yesInTheDeniedPermissionDialogAsksForThePermissionAgain() {
        new File(Backend.IMAGES, "wallpapers/missing/0.jpg").delete();
        ImageView image = open("missing", 0, 1);
        FullImageActivity full = (FullImageActivity) image.getContext();
        Backend.await(() -> shadowOf(image).getOnTouchListener() != null);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER};
        // Request code 1 stands for storage and 2 for wallpaper, in the order of the permissions
        // array. For each one the rationale flag is set and a denial is delivered, which must
        // bring up a dialog.
        for (int code = 1; code <= 2; code++) {
            String[] denied = {permissions[code - 1]};
            shadowOf(full.getPackageManager()).setShouldShowRequestPermissionRationale(denied[0], true);
            full.onRequestPermissionsResult(code, denied, new int[]{PackageManager.PERMISSION_DENIED});
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the positive button posted, so the new permission request is recorded
            // before it is checked.
            ShadowLooper.idleMainLooper();

            assertEquals(code, shadowOf(full).getLastRequestedPermission().requestCode);
            assertArrayEquals(denied, shadowOf(full).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void aSaveThatTheGalleryRefusesAlerts() throws Exception {
        Backend.image("wallpapers/refused/0.jpg", jpeg(1));
        // Registering RefusingGallery under the MediaStore authority makes the save's insert throw
        // SecurityException, which must end in the ERR_SAVE_IMAGE alert.
        Robolectric.buildContentProvider(RefusingGallery.class).create(MediaStore.AUTHORITY);
        ImageView image = open("refused", 0, 1);
        FullImageActivity full = (FullImageActivity) image.getContext();
        Backend.await(() -> width(image) == 1);

        shadowOf(full).clickMenuItem(R.id.menu_item_save);
        assertEquals(full.getString(R.string.ERR_SAVE_IMAGE), alertMessage());
    }

    /** The gallery as it answers an app without the storage permission. */
    public static class RefusingGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every insert is refused. The other methods return null or 0, since the tests go no
         * further than the insert.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SecurityException("Permission denial: writing " + uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds the intent extras FullImageActivity reads. Folder and extension are fixed, so files
     * come from wallpapers/<category>/<n>.jpg.
     */
    private static ImageView open(String category, int id, int numImages) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class);
        i.putExtra("id", id);
        i.putExtra("cat", category);
        i.putExtra("numImages", numImages);
        i.putExtra("folder", "wallpapers/");
        i.putExtra("extension", ".jpg");
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, i).setup().get();
        return (ImageView) full.findViewById(R.id.full_image_view);
    }

    /**
     * Sends down, a move at the midpoint and up within 20 ms at y 100. A fromX larger than toX is
     * a leftward fling.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    // A swipe that loads shows the loading dialog until its image has arrived.
    private static void settle() {
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the message text of the most recent dialog.
     */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns -1 while no bitmap is shown, so width-based waits keep polling until an image has
     * been decoded.
     */
    static int width(ImageView image) {
        Drawable d = image.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    static byte[] png(int width) throws Exception {
        return encode(width, "png");
    }

    static byte[] jpeg(int width) throws Exception {
        return encode(width, "jpg");
    }

    /**
     * Encodes a black image width pixels wide and 1 pixel high with ImageIO in the given format.
     */
    private static byte[] encode(int width, String format) throws Exception {
        BufferedImage picture = new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(picture, format, bytes);
        return bytes.toByteArray();
    }
}
