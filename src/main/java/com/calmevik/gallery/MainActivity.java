/*
 * Main screen that lists image albums in a two-column grid. Once both storage permissions are
 * held, either at creation or after the request result, AsyncTaskRunner runs. It queries
 * MediaStore off the main thread, groups image paths by bucket name into the static image_obj list
 * and sorts the albums. onPostExecute then installs an Image_Adapter over that same list. The
 * toolbar SearchView filters the adapter as text changes, and tapping an album opens
 * Photo_Activity. onResume restarts the app when the static isDeleted flag is set, and otherwise
 * just redraws the grid.
 */
package com.calmevik.gallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * Static, so the albums outlive any single activity instance; the adapter shares this exact
     * object, and its filter() rewrites it in place.
     */
    public static ArrayList<Images_Model> image_obj = new ArrayList<>();
    public RecyclerView recyclerView;
    private Handler handler = new Handler();
    public Image_Adapter adapter;
    public SearchView search_view;
    /**
     * Set by the folder search in doInBackground and read straight after it to choose between
     * appending to an album and creating one.
     */
    public boolean boolean_folder;
    /**
     * hasPermissions passes only when both are granted, and request code 100 links the request to
     * onRequestPermissionsResult.
     */
    public String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };
    /**
     * Static and checked in onResume: when true, the app relaunches its launch activity in a new
     * task and ends the process.
     */
    public static boolean isDeleted=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Two grid columns; the spacing is a dimension resource converted to pixels for the item
        // decoration.
        int num = 2;
        int spacing=getResources().getDimensionPixelSize(R.dimen.spacing);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemMargin(spacing));
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), num);
        recyclerView.setLayoutManager(layoutManager);


        // Loading starts here only if access is already granted; otherwise it waits for the user's
        // answer in onRequestPermissionsResult.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
        } else {
            new AsyncTaskRunner().execute(image_obj);
        }


        md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();

    }


    /**
     * Returns true for a null context, a null array or an empty array; otherwise it returns false
     * at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to the request made in onCreate: once granted, the albums load.
        if (requestCode == 100 && hasPermissions(this, PERMISSIONS)) {
            new AsyncTaskRunner().execute(image_obj);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Collapses an open search, then finishAffinity closes this activity and those below it in
        // the task with the same affinity, so back leaves the app.
        if (!search_view.isIconified()) {
            search_view.setIconified(true);
        }
        finishAffinity();
        finish();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        // search_view is assigned only here, so reading it before the menu exists gives null;
        // onResume catches the resulting NullPointerException.
        search_view = (SearchView) myActionMenuItem.getActionView();
        search_view.setQueryHint("Search Album");
        search_view.setIconified(true);
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                // Returning false lets the SearchView carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke once the albums have loaded; submitting the query does
                // nothing further.
                if (adapter != null)
                    adapter.filter(newText);
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }



    /**
     * The List argument is never read; the task always fills the static image_obj.
     */
    public class AsyncTaskRunner extends AsyncTask<List, String, String> {

        /**
         * Built together with the task, using this activity's context and custom dialog style.
         */
        public ProgressDialog progressDialog = new ProgressDialog(MainActivity.this,R.style.CustomDialog);

        private AsyncTaskRunner() {
        }

        @Override
        public String doInBackground(List... voids)  {
            // Cleared first, so a rerun starts from an empty album list instead of adding
            // duplicates.
            image_obj.clear();

            Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

            // Rows come newest first by DATE_TAKEN, so each album's paths are also newest first,
            // and its first path, the cover Image_Adapter shows, is its newest image.
            Cursor cursor = getApplicationContext().getContentResolver().query(allImagesuri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            // Index of the matching album; it only means something when boolean_folder is true.
            int position = 0;
            while (cursor.moveToNext()) {
                String absolutePathOfImage = cursor.getString(column_index_data);

                // Look for an existing album with the same folder name
                for (int i = 0; i < image_obj.size(); i++) {
                    // TextUtils.equals treats two null bucket names as equal, so images with no
                    // bucket name group into a single album.
                    if (TextUtils.equals(image_obj.get(i).getStr_folder(), cursor.getString(column_index_folder_name))) {
                        boolean_folder = true;
                        position = i;
                        break;
                    } else
                        boolean_folder = false;
                }


                if (boolean_folder) {
                    // Copies the old paths, adds the new one and sets the result, so an album
                    // holding [a, b] becomes [a, b, c]; any exception is printed and that image is
                    // skipped.
                    ArrayList<String> al_path = new ArrayList<>();

                    try {
                        al_path.addAll(image_obj.get(position).getAl_imagepath());
                        al_path.add(absolutePathOfImage);
                        image_obj.get(position).setAl_imagepath(al_path);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    // A folder seen for the first time becomes an album with a one-path list,
                    // which keeps the at-least-one-path rule Image_Adapter relies on.
                    ArrayList<String> al_path = new ArrayList<>();
                    al_path.add(absolutePathOfImage);
                    Images_Model obj_model = new Images_Model();
                    obj_model.setStr_folder(cursor.getString(column_index_folder_name));
                    obj_model.setAl_imagepath(al_path);

                    image_obj.add(obj_model);

                }
            }
            cursor.close();


            // Albums are ordered by folder name using case-sensitive String.compareTo; one with no
            // folder name (pictures at the storage root) sorts as "null".
            Collections.sort(image_obj, new Comparator<Images_Model>() {
                @Override
                public int compare(Images_Model a1, Images_Model a2) {
                    return String.valueOf(a1.str_folder).compareTo(String.valueOf(a2.str_folder));
                }
            });

            return null;
        }


        @Override
        public void onPostExecute(String s) {
            // Any exception from dismissing the dialog is printed, so the adapter is still set up.
            try{progressDialog.dismiss();}
            catch (Exception e){e.printStackTrace();}

            // The adapter wraps image_obj itself, so search filtering edits this static list
            // directly.
            adapter=new Image_Adapter(MainActivity.this.getApplicationContext(),image_obj,new Image_Adapter.ClickListener(){

                @Override
                public void onItemClickListener(Images_Model model, int pos) {
                    // Set before leaving, so onResume on return knows to collapse an open search.
                    Image_Adapter.isClicked=true;
                    Intent redirect_photo=new Intent(MainActivity.this,Photo_Activity.class);
                    // pos indexes image_obj, which filtering has already narrowed to the shown
                    // rows, so it is the tapped album.
                    redirect_photo.putExtra("obj",image_obj.get(pos));
                    startActivity(redirect_photo);

                }

            });
            recyclerView.setAdapter(adapter);

        }

        @Override
        public void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the spinner shows for
            // the whole query.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(MainActivity.this.getResources().getString(R.string.progress_dialog_wait));
            progressDialog.show();

        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(isDeleted){
            isDeleted=false;
            // Relaunches the launch activity in a fresh task, then System.exit(0) ends the
            // process, so every static field, including image_obj, starts empty again.
            Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
            Intent intent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
            startActivity(intent);
            System.exit(0);
        }
        else {
            // After returning from an album, collapses an expanded search; the catch covers
            // search_view being null because the menu has not been created yet.
            if (Image_Adapter.isClicked){
                try {
                    if (!search_view.isIconified()) {
                        toolbar.collapseActionView();
                    }
                }
                catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            // Redraws rows for any list changes made while away, without querying MediaStore
            // again.
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            Image_Adapter.isClicked=false;


        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the 32-character lower-case hex MD5 of s's bytes in the platform default charset, or
     * "" if no MD5 provider exists.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // 0xFF & turns the signed byte into 0–255, so byte -1 gives "ff"; one-digit
                // results get a leading zero, so 10 gives "a" and then "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
