/*
 * Robolectric tests of the album list, driven through MainActivity's fields: adapter,
 * recyclerView, search_view, toolbar and the static image_obj. Each test writes its pictures with
 * Pictures.put before booting the phone and starting the activity, so the pictures are on storage
 * when the albums load; the times passed set each photo's date and so its place in an album.
 * start() is shared with the photo and viewer tests, which reach their screens by tapping onward
 * from here. The static deletion flags are reset before every test so that one test's deletion
 * does not change how another starts or resumes.
 */
package com.calmevik.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import device.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void resetFlags() {
        MainActivity.isDeleted = false;
        Photo_Activity.isPhotoDeleted = false;
    }

    /** Starts MainActivity as the launcher does, on a device that has granted storage, and waits for its albums. */
    static MainActivity start() throws InterruptedException {
        Phone.boot();
        Phone.grantStorage();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Waits for the search view and for every album tile to be laid out; until then
        // findViewHolderForAdapterPosition can return null and tile() would throw.
        Phone.waitFor(() -> activity.adapter != null && activity.search_view != null
                && activity.recyclerView.getChildCount() == activity.adapter.getItemCount());
        return activity;
    }

    /**
     * Title and count joined by a space, e.g. "Beach 1 Photos" for one picture in Beach.
     */
    static String tile(MainActivity activity, int position) {
        Image_Adapter.ViewHolder holder = (Image_Adapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        return holder.title.getText() + " " + holder.title_num.getText();
    }

    @Test
    public void startsWithTheToolbarAsActionBar() throws Exception {
        Pictures.put("Beach", "a.png", 8, 8, 1000);
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.action_search));
        assertEquals("Beach 1 Photos", tile(activity, 0));
        // Also pins MainActivity.md5 to a fixed hex digest for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5("abc"));
    }

    @Test
    public void asksForStorageThenLoadsOnceGranted() throws Exception {
        Pictures.put("Beach", "a.png", 8, 8, 1000);
        Phone.boot();
        // Storage is not granted here, so the activity asks with request code 100 and builds no
        // adapter yet.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(activity.PERMISSIONS, request.requestedPermissions);
        assertNull(activity.adapter);
        Phone.waitFor(() -> activity.search_view != null);
        // A query typed before the grant; the one album still shows once loading finishes.
        activity.search_view.setQuery("bea", false);

        Phone.grantStorage();
        // Called directly, as the system would after both permissions are granted; the grant comes
        // first so that the load can read storage.
        activity.onRequestPermissionsResult(100, activity.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Phone.waitFor(() -> activity.adapter != null);
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void groupsByFolderNewestFirstAndSortsByName() throws Exception {
        // Dates 1000, 3000 and 2000 put Beach in the order b, c, a, newest first.
        String older = Pictures.put("Beach", "a.png", 8, 8, 1000);
        String newest = Pictures.put("Beach", "b.png", 8, 8, 3000);
        String middle = Pictures.put("Beach", "c.png", 8, 8, 2000);
        Pictures.put("apple", "d.png", 8, 8, 1000);
        Pictures.put("Zoo", "e.png", 8, 8, 1000);
        // These two sit at the storage root, so they have no folder name and form one album with
        // an empty title, listed after the named albums.
        Pictures.put("", "f.png", 8, 8, 1000);
        Pictures.put("", "g.png", 8, 8, 2000);
        MainActivity activity = start();
        // Names sort by character code, so uppercase "Beach" and "Zoo" come before lowercase
        // "apple".
        assertEquals("Beach 3 Photos", tile(activity, 0));
        assertEquals("Zoo 1 Photos", tile(activity, 1));
        assertEquals("apple 1 Photos", tile(activity, 2));
        assertEquals(java.util.Arrays.asList(newest, middle, older), MainActivity.image_obj.get(0).getAl_imagepath());
        assertEquals(" 2 Photos", tile(activity, 3));
    }

    @Test
    public void searchFiltersAlbumsIgnoringCase() throws Exception {
        Pictures.put("Beach", "a.png", 8, 8, 1000);
        Pictures.put("Beaver", "b.png", 8, 8, 1000);
        Pictures.put("Cats", "c.png", 8, 8, 1000);
        Pictures.put("", "d.png", 8, 8, 1000);
        MainActivity activity = start();
        MenuItem search = activity.toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();

        // Matches Beach and Beaver despite the mixed case; Cats and the unnamed album drop out,
        // and the first match keeps its sorted place.
        activity.search_view.setQuery("bEA", false);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Beach", activity.adapter.img_model_list.get(0).getStr_folder());
        activity.search_view.setQuery("dogs", false);
        assertEquals(0, activity.adapter.getItemCount());
        activity.search_view.setQuery("", false);
        // An empty query brings back all four albums, the unnamed one included.
        assertEquals(4, activity.adapter.getItemCount());

        activity.search_view.setQuery("cat", false);
        // Back with a query set both clears the query, restoring all four albums, and finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("", activity.search_view.getQuery().toString());
        assertEquals(4, activity.adapter.getItemCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnAlbumOpensIt() throws Exception {
        Pictures.put("Beach", "a.png", 8, 8, 1000);
        Pictures.put("Cats", "b.png", 8, 8, 1000);
        Pictures.put("Cats", "c.png", 8, 8, 2000);
        MainActivity activity = start();
        // Position 1 is Cats, the second album by name.
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photo_Activity.class.getName(), intent.getComponent().getClassName());
        // assertSame wants the very object held in image_obj, not an equal copy.
        assertSame(MainActivity.image_obj.get(1), intent.getSerializableExtra("obj"));

        Photo_Activity album = Robolectric.buildActivity(Photo_Activity.class, intent).setup().get();
        assertEquals("Cats", album.getSupportActionBar().getTitle());
        assertEquals(2, album.adapter.getItemCount());
    }

    @Test
    public void resumingAfterADeletionRestartsTheApp() throws Exception {
        Pictures.put("Beach", "a.png", 8, 8, 1000);
        Phone.boot();
        Phone.grantStorage();
        // Set up and then paused, so the later resume runs with the flag already set.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        MainActivity.isDeleted = true;
        SecurityManager before = System.getSecurityManager();
        // Makes System.exit throw a SecurityException instead of ending the test JVM; the empty
        // checkPermission lets installing this manager, and every other check, pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            controller.resume();
            // Reached only if resume returned without trying to exit.
            throw new AssertionError("the process was not ended");
        } catch (SecurityException expected) {
        } finally {
            // Restored whatever happens, so later tests do not run under this manager.
            System.setSecurityManager(before);
        }
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masks out any other flags; both NEW_TASK and CLEAR_TASK must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The restart path clears the flag.
        assertEquals(false, MainActivity.isDeleted);
    }
}
