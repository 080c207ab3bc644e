/*
 * Turns the Images_Model that arrives under "obj" into one ImageAlbumModel per path and shows them
 * in a three-column grid through Image_Sel_Adapter. The activity and the adapter share
 * userSelectedList by reference: the tap listener reads it to choose between opening
 * ZoomImgActivity and toggling a photo, and the adapter's select-all and clear change it. A
 * confirmed delete removes the selected photos from the media store, from al_images and from the
 * album's own path list, then raises the flags that MainActivity and ZoomImgActivity check.
 */
package com.calmevik.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One album's photos in a grid. A tap opens the photo full screen, or, while some photos are
 * selected, toggles it; the menu selects all, clears and deletes the selection.
 */
public class Photo_Activity extends AppCompatActivity implements CustomAlertDialog.AlertDialogListener {

    /**
     * Set once a photo is deleted, here or in ZoomImgActivity, so that going back reloads the albums.
     */
    public static boolean isPhotoDeleted = false;
    /**
     * Edited in place on delete, so the album object handed on to ZoomImgActivity no longer lists
     * a deleted path.
     */
    public Images_Model img_model;
    /**
     * Built in the album's order, so a grid position is also the photo's index in the album's
     * paths, which is what ZoomImgActivity receives as "position".
     */
    public ArrayList<ImageAlbumModel> al_images = new ArrayList<>();
    /**
     * An empty list means no selection mode, so taps open photos instead of toggling them.
     */
    public List<ImageAlbumModel> userSelectedList = new ArrayList<>();
    public Image_Sel_Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Needs an Images_Model under "obj"; if the extra is missing, img_model is null and the
        // title line below throws.
        img_model = (Images_Model) getIntent().getSerializableExtra("obj");
        getSupportActionBar().setTitle(img_model.getStr_folder());
        for (String path : img_model.getAl_imagepath()) {
            ImageAlbumModel model = new ImageAlbumModel();
            model.setPath(path);
            al_images.add(model);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacesItemMargin(getResources().getDimensionPixelSize(R.dimen.spacing)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new Image_Sel_Adapter(this, al_images, userSelectedList, al_images, new Image_Sel_Adapter.ShowClickListener() {
            @Override
            public void onItemClickListener(ImageAlbumModel model, int position) {
                // Opening the viewer passes the whole album plus the tapped index, so it can page
                // from that photo through the rest.
                if (userSelectedList.isEmpty()) {
                    ArrayList<Images_Model> obj = new ArrayList<>();
                    obj.add(img_model);
                    Intent intent = new Intent(Photo_Activity.this, ZoomImgActivity.class);
                    intent.putExtra("obj", obj);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } else {
                    // remove() returns false when the photo was not selected, so one call toggles:
                    // a selected photo is dropped, an unselected one is added. Dropping the last
                    // one empties the list, and the next tap opens the viewer again.
                    if (!userSelectedList.remove(model)) {
                        userSelectedList.add(model);
                    }
                    // Redraws just the tapped tile so its selected look follows the list.
                    adapter.notifyItemChanged(position);
                }
            }
        }, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_select_all:
                adapter.addAll();
                return true;
            case R.id.action_clear:
                adapter.clearAll();
                return true;
            case R.id.action_delete:
                // With nothing selected the item does nothing; otherwise the message counts the
                // selection, e.g. two selected photos give "Delete 2 photos?".
                if (!userSelectedList.isEmpty()) {
                    new CustomAlertDialog(this).showAlertDialog("Delete", "Delete " + userSelectedList.size() + " photos?", "Delete", "Cancel", 1, true);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes every selected photo's media-store row by its path, then drops it from the grid and
     * from the album.
     */
    @Override
    public void onPositiveClick(int from) {
        // Rows are matched by their DATA path, and each path also leaves the album's list so later
        // viewers skip it.
        for (ImageAlbumModel model : userSelectedList) {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " = ?", new String[]{model.getPath()});
            img_model.getAl_imagepath().remove(model.getPath());
        }
        // removeAll reads the selection, so clearing it must come after.
        al_images.removeAll(userSelectedList);
        userSelectedList.clear();
        // A full refresh, since removals shift the positions of the tiles after them.
        adapter.notifyDataSetChanged();
        // MainActivity reacts to this flag when it resumes; isPhotoDeleted makes Up from the
        // viewer go back to the album list.
        MainActivity.isDeleted = true;
        isPhotoDeleted = true;
    }

    /**
     * Cancel keeps the selection and the grid unchanged.
     */
    @Override
    public void onNegativeClick(int from) {
    }

    @Override
    public void onNeutralClick(int from) {
    }
}
