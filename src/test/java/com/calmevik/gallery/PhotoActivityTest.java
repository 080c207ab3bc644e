/*
 * Robolectric tests of one album's grid, reached the way a user gets there:
 * MainActivityTest.start() loads the albums, a tile tap makes MainActivity send an intent, and
 * Photo_Activity is built from that intent. The click and tap helpers idle the main looper after
 * acting, so redraws and dialog work posted by the activity finish before any assertion. A tile
 * counts as selected only when both its layout foreground and its image colour filter are set, so
 * a half-drawn state reads as unselected.
 */
package com.calmevik.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

    @Before
    public void resetFlags() {
        MainActivity.isDeleted = false;
        Photo_Activity.isPhotoDeleted = false;
    }

    /** Opens the first album from MainActivity, as a tap on its tile does. */
    static Photo_Activity openFirstAlbum() throws InterruptedException {
        MainActivity main = MainActivityTest.start();
        main.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Photo_Activity album = Robolectric.buildActivity(Photo_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the grid lay out so that a holder exists for each position.
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    static boolean looksSelected(Photo_Activity album, int position) {
        Image_Sel_Adapter.ViewHolder holder = (Image_Sel_Adapter.ViewHolder) ((RecyclerView) album.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position);
        return holder.relative_lay.getForeground() != null && holder.img.getColorFilter() != null;
    }

    static void click(Photo_Activity album, int menuItem) {
        shadowOf(album).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Photo_Activity album, int position) {
        ((RecyclerView) album.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectsAllClearsAndTogglesPhotos() throws Exception {
        Pictures.put("Beach", "a.png", 8, 8, 1000);
        Pictures.put("Beach", "b.png", 8, 8, 2000);
        Photo_Activity album = openFirstAlbum();

        // With two photos, select all fills the list with both.
        click(album, R.id.action_select_all);
        assertEquals(2, album.userSelectedList.size());
        assertTrue(looksSelected(album, 0) && looksSelected(album, 1));

        // In selection mode a tap toggles: the first tap deselects photo 0, the second selects it
        // again, and neither starts the viewer.
        tap(album, 0);
        assertFalse(looksSelected(album, 0));
        assertTrue(looksSelected(album, 1));
        tap(album, 0);
        assertTrue(looksSelected(album, 0));
        assertNull(shadowOf(album).getNextStartedActivity());

        click(album, R.id.action_clear);
        assertTrue(album.userSelectedList.isEmpty());
        assertFalse(looksSelected(album, 0) || looksSelected(album, 1));

        // The adapter's form without a click listener ignores taps.
        ((RecyclerView) album.findViewById(R.id.recyclerview)).setAdapter(new Image_Sel_Adapter(album, album.al_images, album.userSelectedList, album.al_images));
        shadowOf(Looper.getMainLooper()).idle();
        // The selection is empty after clear, so with the listener this tap would have started the
        // viewer.
        tap(album, 0);
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void deletesTheSelectedPhotosOnceConfirmed() throws Exception {
        // Newest first puts b at position 0 and a at position 1.
        String kept = Pictures.put("Beach", "a.png", 8, 8, 1000);
        String deleted = Pictures.put("Beach", "b.png", 8, 8, 2000);
        Photo_Activity album = openFirstAlbum();
        click(album, R.id.action_select_all);
        // Deselecting position 1 leaves only b selected, so b is the photo deleted and a the one
        // kept.
        tap(album, 1);

        click(album, R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel keeps both photos and leaves the deletion flag down.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, album.adapter.getItemCount());
        assertFalse(MainActivity.isDeleted);

        click(album, R.id.action_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed delete removes the row, the file and the grid tile, leaving one of each.
        assertEquals(1, album.adapter.getItemCount());
        assertEquals(kept, album.al_images.get(0).getPath());
        assertFalse(new File(deleted).exists());
        try (Cursor rows = album.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(kept, rows.getString(0));
        }
        assertTrue(MainActivity.isDeleted && Photo_Activity.isPhotoDeleted);
        // The album model shared with the viewer lost the path too.
        assertEquals(1, album.img_model.getAl_imagepath().size());

        // Without a negative label the dialog has no such button, and no other dialog shows.
        int shown = ShadowDialog.getShownDialogs().size();
        new CustomAlertDialog(album).showAlertDialog("Delete", "Delete?", "Delete", null, 1, true);
        // Waits and then idles, so any delayed or posted second dialog would be counted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
