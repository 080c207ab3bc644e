/*
 * Robolectric tests of the full-screen viewer, mostly opened the way a user does: load the albums,
 * open the first one, tap a photo and build ZoomImgActivity from the intent the album started.
 * Before each test Beach gets three 30x20 pictures whose times order them newest (b), middle (c)
 * and oldest (a), so they are pages 0, 1 and 2, and Cats gets one newer picture. Share, edit and
 * set-as are checked through the intent wrapped in a chooser, compared with the FileProvider
 * content URI of the photo on screen.
 */
package com.calmevik.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomImgActivityTest {

    /**
     * Beach's three paths, named by date; newest first makes them pages 0, 1 and 2.
     */
    String newest, middle, oldest;

    @Before
    public void putAlbum() throws Exception {
        MainActivity.isDeleted = false;
        Photo_Activity.isPhotoDeleted = false;
        // FileProvider keeps its roots across tests, while each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        oldest = Pictures.put("Beach", "a.png", 30, 20, 1000);
        newest = Pictures.put("Beach", "b.png", 30, 20, 3000);
        middle = Pictures.put("Beach", "c.png", 30, 20, 2000);
        // Newest overall, yet Cats sorts after Beach, so the first album is still Beach; page
        // counts of 3 show that the viewer stays within the tapped album.
        Pictures.put("Cats", "d.png", 8, 8, 4000);
    }

    /** Taps the photo at position in the first album, as a user does, and opens the viewer it starts. */
    static ZoomImgActivity view(int position) throws InterruptedException {
        Photo_Activity album = PhotoActivityTest.openFirstAlbum();
        PhotoActivityTest.tap(album, position);
        Intent intent = shadowOf(album).getNextStartedActivity();
        ZoomImgActivity zoom = Robolectric.buildActivity(ZoomImgActivity.class, intent).setup().get();
        // Idles so the pager's pages exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return zoom;
    }

    static void swipe(ZoomImgActivity zoom, int page) {
        zoom.viewPager.setCurrentItem(page);
        // Idles so the pager settles on the new page before an action reads the current photo.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that the chooser the viewer started offers, after checking it is a chooser. */
    static Intent chosen(ZoomImgActivity zoom) {
        Intent started = shadowOf(zoom).getNextStartedActivity();
        // The viewer wraps each action in a chooser, so the real intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static Uri uri(Context context, String path) {
        // Uses the authority the app's provider declares, so the expected URI equals the one the
        // viewer builds.
        return FileProvider.getUriForFile(context, "com.calmevik.gallery.provider", new File(path));
    }

    @Test
    public void opensAtTheTappedPhotoAndPagesThroughTheAlbum() throws Exception {
        ZoomImgActivity zoom = view(1);
        // A tap at grid position 1 opens page 1, the middle photo, with all three Beach photos to
        // page through.
        assertEquals(1, zoom.viewPager.getCurrentItem());
        assertEquals(3, zoom.viewPager.getAdapter().getCount());
        assertEquals(middle, zoom.adapter.images_path.get(1));
        swipe(zoom, 2);
        assertEquals(2, zoom.viewPager.getCurrentItem());
    }

    @Test
    public void sharesThePhotoOnScreenOnlyWithANetwork() throws Exception {
        ZoomImgActivity zoom = view(0);
        zoom.img_share.performClick();
        Intent send = chosen(zoom);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Page 0 shares the newest photo; after the swipe, page 2 shares the oldest.
        assertEquals(uri(zoom, newest), send.getParcelableExtra(Intent.EXTRA_STREAM));
        swipe(zoom, 2);
        zoom.img_share.performClick();
        assertEquals(uri(zoom, oldest), chosen(zoom).getParcelableExtra(Intent.EXTRA_STREAM));

        // With no active network, share starts nothing and only shows the alert.
        shadowOf((ConnectivityManager) zoom.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        zoom.img_share.performClick();
        assertNull(shadowOf(zoom).getNextStartedActivity());
        assertEquals("Please Check Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void everyActionActsOnThePhotoOnScreen() throws Exception {
        ZoomImgActivity zoom = view(0);
        swipe(zoom, 1);
        zoom.img_share.performClick();
        assertEquals(uri(zoom, middle), chosen(zoom).getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(zoom).clickMenuItem(R.id.action_edit);
        // Edit on page 1 also targets the middle photo.
        assertEquals(uri(zoom, middle), chosen(zoom).getData());

        swipe(zoom, 2);
        zoom.onBackPressed();
        // A fresh viewer opened from page 0 shares the newest, so the page last shown before Back
        // is not carried over.
        zoom = view(0);
        zoom.img_share.performClick();
        assertEquals(uri(zoom, newest), chosen(zoom).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesThePhotoOnceConfirmed() throws Exception {
        ZoomImgActivity zoom = view(1);
        // Cancel leaves the file and all three pages.
        zoom.img_delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(zoom.getString(R.string.lbl_delete_single_file), ((TextView) dialog.findViewById(R.id.id_lbl_delete_files)).getText());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(new File(middle).exists());
        assertEquals(3, zoom.adapter.getCount());

        zoom.img_delete.performClick();
        // [newest, middle, oldest] minus index 1 leaves [newest, oldest]; the current item stays
        // 1, which now shows the oldest.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(middle).exists());
        assertEquals(2, zoom.adapter.getCount());
        assertEquals(oldest, zoom.adapter.images_path.get(zoom.viewPager.getCurrentItem()));
        try (Cursor rows = zoom.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + " = ?", new String[]{middle}, null)) {
            // The store row for the deleted path is gone as well.
            assertEquals(0, rows.getCount());
        }
        assertTrue(MainActivity.isDeleted && Photo_Activity.isPhotoDeleted);
    }

    @Test
    public void editsAndSetsAsThePhoto() throws Exception {
        ZoomImgActivity zoom = view(2);
        shadowOf(zoom).clickMenuItem(R.id.action_edit);
        Intent edit = chosen(zoom);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(uri(zoom, oldest), edit.getData());
        shadowOf(zoom).clickMenuItem(R.id.action_set);
        Intent set = chosen(zoom);
        assertEquals(Intent.ACTION_ATTACH_DATA, set.getAction());
        assertEquals(uri(zoom, oldest), set.getData());
    }

    @Test
    public void showsThePhotosDetails() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(middle, "rw")) {
            // 1572864 bytes is 1.5 × 1048576, which the details show as "1.5 MB".
            file.setLength(1572864);
        }
        // Resizing the file changed its modification time, so the date is set back.
        new File(middle).setLastModified(2000);
        ZoomImgActivity zoom = view(1);
        shadowOf(zoom).clickMenuItem(R.id.action_settings);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Only the start and the end are checked, leaving the date text free.
        assertTrue(details, details.startsWith("Name: c.png\n\nFile Path: " + middle + "\n\nDate: "));
        assertTrue(details, details.endsWith("\n\nHeight: 20\n\nWidth: 30\n\nSize: 1.5 MB"));
    }

    @Test
    public void opensAPhotoSentByAnotherAppInItsFolder() throws Exception {
        device.Phone.boot();
        long id;
        try (Cursor row = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{middle}, null)) {
            row.moveToFirst();
            id = row.getLong(0);
        }
        // A media-store content URI for middle, passed as text under "Imagepath", as another app's
        // launch would carry it.
        Intent intent = new Intent().putExtra("Imagepath", MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
        ZoomImgActivity zoom = Robolectric.buildActivity(ZoomImgActivity.class, intent).setup().get();
        // The viewer opens the sent photo's whole folder, newest first, on that photo's page.
        assertEquals(3, zoom.adapter.getCount());
        assertEquals(middle, zoom.adapter.images_path.get(zoom.viewPager.getCurrentItem()));
        assertEquals(newest, zoom.adapter.images_path.get(0));

        zoom.onBackPressed();
        // Back from a sent photo marks it as opened from another app and finishes.
        assertTrue(ZoomImgActivity.isOtherApp && zoom.isFinishing());

        // Same row ID but from a provider with no DATA column, so no path is found and the viewer
        // has no pages.
        Robolectric.setupContentProvider(NoDataColumn.class, "other.app");
        intent.putExtra("Imagepath", "content://other.app/external/images/media/" + id);
        zoom = Robolectric.buildActivity(ZoomImgActivity.class, intent).setup().get();
        assertEquals(0, zoom.adapter.getCount());
    }

    /** Another app's provider, whose rows have no DATA column. */
    public static class NoDataColumn extends device.MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Replaces whatever projection the caller asks for with _ID alone.
            return super.query(uri, new String[]{MediaStore.Images.Media._ID}, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void backAndUpFinishOrGoToTheAlbums() throws Exception {
        ZoomImgActivity zoom = view(0);
        // Opened from an album, Back only finishes and starts nothing.
        assertFalse(ZoomImgActivity.isOtherApp);
        zoom.onBackPressed();
        assertTrue(zoom.isFinishing());
        assertNull(shadowOf(zoom).getNextStartedActivity());

        zoom = view(0);
        // With a photo deleted, Up finishes and starts MainActivity so the albums reload.
        Photo_Activity.isPhotoDeleted = true;
        shadowOf(zoom).clickMenuItem(android.R.id.home);
        assertTrue(zoom.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(zoom).getNextStartedActivity().getComponent().getClassName());
    }
}
