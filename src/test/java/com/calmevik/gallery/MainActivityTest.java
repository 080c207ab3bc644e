package com.calmevik.gallery;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does, on a device that holds the given pictures, and waits for its albums. */
    static MainActivity start() throws InterruptedException {
        Phone.boot();
        Phone.grantStorage();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Phone.waitFor(() -> activity.adapter != null);
        return activity;
    }

    static String tile(MainActivity activity, int position) {
        Image_Adapter.ViewHolder holder = (Image_Adapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        return holder.title.getText() + " " + holder.title_num.getText();
    }

    @Test
    public void startShowsTheAlbumsInStorage() throws Exception {
        Pictures.put("Beach", "a.png", 8, 8, 1000);
        Pictures.put("Beach", "b.png", 8, 8, 2000);
        Pictures.put("Cats", "c.png", 8, 8, 3000);
        MainActivity activity = start();
        Phone.waitFor(() -> activity.recyclerView.getChildCount() == 2);
        assertEquals("Beach 2 Photos", tile(activity, 0));
        assertEquals("Cats 1 Photos", tile(activity, 1));
    }
}
