/*
 * A full-screen, swipeable image viewer that can be opened two ways: by another app, which passes
 * a URI string under "Imagepath", or from inside the app, which passes a serialized Images_Model
 * list and a start position. In the first case the URI is resolved to a file path, and MediaStore
 * is searched for every image in the same bucket, newest first. In the second case the pager shows
 * the path list of the first model. Share, edit, set-as, details and delete each choose a page
 * index from position_selected or pos_changed, then clear isChanged. Delete removes the MediaStore
 * entry and the page, then rescans storage. It also sets flags that make back and up return to
 * MainActivity.
 */
package com.calmevik.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZoomImgActivity extends AppCompatActivity
{
	public Toolbar toolbar;
	/**
	 * Shared across instances because it is static. Every action reads only element 0. In the
	 * external case that element is the single model built in onCreate; otherwise the whole list
	 * is replaced by the intent's list.
	 */
	public static ArrayList<Images_Model> image_obj = new ArrayList<Images_Model>();
	/**
	 * Filled by getImages with the paths of every image in the opened image's bucket, in
	 * DATE_TAKEN descending order.
	 */
	public ArrayList<String> images_path = new ArrayList<String>();
	public ViewPager viewPager;
	public ViewPager_Adapter adapter;
	public ImageView img_share, img_delete;
	/**
	 * image_detail is the index that delete and details act on. position_opened is the page
	 * matched to the external image. pos_changed is the last page the user swiped to.
	 */
	public static int image_detail, position_opened, pos_changed;
	/**
	 * isOtherApp is true when the launch intent carried "Imagepath". isChanged is set by any page
	 * selection and cleared by every action that reads an index.
	 */
	public static boolean isOtherApp = false, isChanged = false;
	/**
	 * Starts as the launch index and is overwritten on every page selection. Because
	 * onPageSelected writes the same value to pos_changed, both branches of each isChanged check
	 * pick the same index once a swipe has happened.
	 */
	public int position_selected;
	public static Images_Model img_model;
	/**
	 * image_path is the resolved path of the external image. file_path is the MediaStore DATA
	 * value that matched it in getImages.
	 */
	public static String image_path, file_path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android rejects window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.zoom_img);

		// The flag is static, so a swipe recorded by an earlier instance would otherwise steer
		// this instance's actions to the wrong page.
		isChanged = false;

		toolbar = findViewById(R.id.toolbar);

		viewPager = findViewById(R.id.pager);

		img_share = findViewById(R.id.img_share);
		img_delete = findViewById(R.id.img_delete);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle("");

		// getExtras returns null when the intent has no extras, so every launch intent must carry
		// at least one extra or the next line throws.
		Bundle bundleImageIntent = getIntent().getExtras();
		String extraIntent = bundleImageIntent.getString("Imagepath");

		if(extraIntent != null)
		{
			img_model = new Images_Model();
			isOtherApp = true;
			// Order matters: getImages compares each MediaStore row against image_path, so
			// image_path must be set first. getImages also clears image_obj, so the add that
			// follows leaves exactly one model in the list.
			image_path = getRealPathFromURI(Uri.parse(extraIntent));
			img_model.setAl_imagepath(getImages());
			image_obj.add(img_model);

			adapter = new ViewPager_Adapter(ZoomImgActivity.this, image_obj.get(0).getAl_imagepath());
			viewPager.setAdapter(adapter);

			// The comparison ignores case. If no path matches, position_opened keeps whatever static
			// value it already held, which is 0 on first use.
			for(int i=0; i<images_path.size(); i++) {
				if (images_path.get(i).equalsIgnoreCase(file_path)) {
					position_opened = i;
					position_selected = i;
				}
			}


			// Called after setAdapter, since the pager has no pages to select before an adapter is
			// attached.
			viewPager.setCurrentItem(position_opened);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int page_detail, float positionOffset, int positionOffsetPixels) {

				}

				// Pages indexes only; the scroll callbacks are intentionally empty.
				@Override
				public void onPageSelected(int page_detail) {

					isChanged = true;
					pos_changed = page_detail;
					position_selected = page_detail;
				}
			});
		}
		else
		{
			// Internal launch: the previous static list is dropped and replaced by the serialized
			// "obj" extra. If that extra is missing the result is null and get(0) below throws.
			isOtherApp = false;
			image_obj.clear();

			image_obj = (ArrayList<Images_Model>) getIntent().getSerializableExtra("obj");

			getIntent().getExtras().getString("obj_img");
			// getInt returns 0 when "position" is absent, so the pager then opens at the first
			// image.
			position_selected = getIntent().getExtras().getInt("position");

			adapter = new ViewPager_Adapter(ZoomImgActivity.this, image_obj.get(0).getAl_imagepath());

			viewPager.setAdapter(adapter);

			viewPager.setCurrentItem(position_selected);

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int page_detail, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int page_detail)
				{
					isChanged = true;
					pos_changed = page_detail;
					position_selected = page_detail;
				}
			});
		}

		// Sharing is offered only while an active network reports itself available and connected;
		// otherwise a message dialog is shown instead.
		img_share.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("MissingPermission")
			@Override
			public void onClick(View arg0)
			{
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected())
				{
					if (isChanged)
					{
						isChanged = false;

						// The authority string must match the FileProvider declared for the app.
						// getUriForFile throws IllegalArgumentException for files outside that
						// provider's configured paths.
						Uri i = FileProvider.getUriForFile(ZoomImgActivity.this, "com.calmevik.gallery.provider", new File(image_obj.get(0).getAl_imagepath().get(pos_changed)));

						Intent shareImageIntent = new Intent(Intent.ACTION_SEND);

						// The grants let the chosen target app open the content URI, which it
						// could not read through this app's provider otherwise.
						shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						shareImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						shareImageIntent.setType("image/*");

						shareImageIntent.putExtra(Intent.EXTRA_STREAM, i);

						startActivity(Intent.createChooser(shareImageIntent, "Share Photo!"));
					}
					else
					{
						isChanged = false;

						Uri i = FileProvider.getUriForFile(ZoomImgActivity.this, "com.calmevik.gallery.provider", new File(image_obj.get(0).getAl_imagepath().get(position_selected)));

						Intent shareImageIntent = new Intent(Intent.ACTION_SEND);

						shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						shareImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						shareImageIntent.setType("image/*");

						shareImageIntent.putExtra(Intent.EXTRA_STREAM, i);

						startActivity(Intent.createChooser(shareImageIntent, "Share Photo!"));
					}
				}
				else
				{
					final AlertDialog.Builder adb = new AlertDialog.Builder(ZoomImgActivity.this);
					adb.setMessage("Please Check Internet Connection");
					adb.setCancelable(false);
					adb.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							adb.setCancelable(true);
						}
					});
					adb.show();
				}
			}
		});

		img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Only picks the index and stores it in image_detail; the confirmation handler in
				// deleteFile reads it later.
				if (isChanged)
				{
					isChanged = false;

					image_detail = pos_changed;

					deleteFile();
				}
				else
				{
					isChanged = false;

					image_detail = position_selected;

					deleteFile();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Once a photo has been deleted, back starts MainActivity instead of returning to the
		// previous screen.
		if(Photo_Activity.isPhotoDeleted)
		{
			Intent intent_photo = new Intent(ZoomImgActivity.this, MainActivity.class);
			startActivity(intent_photo);
			finish();
		}
		else
		{
			// For an external launch, finishAffinity also finishes the activities below this one
			// in the task that share its affinity. It requires API 16, and below that level
			// nothing happens here.
			if(isOtherApp)
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					finishAffinity();
					finish();
				}
			}
			else
			{
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				if(Photo_Activity.isPhotoDeleted)
				{
					Intent intent_photo = new Intent(ZoomImgActivity.this, MainActivity.class);
					startActivity(intent_photo);
					finish();
				}
				else
				{
					if(isOtherApp)
					{
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							finishAffinity();
							finish();
						}
					}
					else
					{
						finish();
					}
				}
				return true;
			// The same content URI is passed as the data and as EXTRA_OUTPUT, with read and write
			// grants, so the chosen editor can both read the image and write its result back to
			// that URI.
			case R.id.action_edit:
				if(isChanged)
				{
					isChanged = false;

					Uri i = FileProvider.getUriForFile(ZoomImgActivity.this, "com.calmevik.gallery.provider", new File(image_obj.get(0).getAl_imagepath().get(pos_changed)));

					Intent intent_edit = new Intent(Intent.ACTION_EDIT);

					intent_edit.setDataAndType(i, "image/*");
					intent_edit.putExtra(MediaStore.EXTRA_OUTPUT, i);
					intent_edit.putExtra("mimeType", "image/*");
					intent_edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					startActivity(Intent.createChooser(intent_edit,"Edit Using:"));
				}
				else
				{
					isChanged = false;

					Uri i = FileProvider.getUriForFile(ZoomImgActivity.this, "com.calmevik.gallery.provider", new File(image_obj.get(0).getAl_imagepath().get(position_selected)));

					Intent intent_edit = new Intent(Intent.ACTION_EDIT);

					intent_edit.setDataAndType(i, "image/*");
					intent_edit.putExtra(MediaStore.EXTRA_OUTPUT, i);
					intent_edit.putExtra("mimeType", "image/*");
					intent_edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					startActivity(Intent.createChooser(intent_edit,"Edit Using:"));
				}
				break;
			// ACTION_ATTACH_DATA lets the user pick a target such as wallpaper or contact photo;
			// only read access is granted.
			case R.id.action_set:
				if(isChanged)
				{
					isChanged = false;

					Uri i = FileProvider.getUriForFile(ZoomImgActivity.this, "com.calmevik.gallery.provider", new File(image_obj.get(0).getAl_imagepath().get(pos_changed)));

					Intent intent_set = new Intent(Intent.ACTION_ATTACH_DATA);

					intent_set.setDataAndType(i, "image/*");
					intent_set.putExtra("mimeType", "image/*");
					intent_set.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					startActivity(Intent.createChooser(intent_set,"Set as:"));
				}
				else
				{
					isChanged = false;

					Uri i = FileProvider.getUriForFile(ZoomImgActivity.this, "com.calmevik.gallery.provider", new File(image_obj.get(0).getAl_imagepath().get(position_selected)));

					Intent intent_set = new Intent(Intent.ACTION_ATTACH_DATA);

					intent_set.setDataAndType(i, "image/*");
					intent_set.putExtra("mimeType", "image/*");
					intent_set.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					startActivity(Intent.createChooser(intent_set,"Set as:"));
				}
				break;
			case R.id.action_settings:

				if(isChanged)
				{
					isChanged = false;

					image_detail = pos_changed;
				}
				else
				{
					isChanged = false;

					image_detail = position_selected;
				}

				// Throws IndexOutOfBoundsException if image_detail is past the end of the path
				// list, for example when the current page was deleted.
				File file = new File(image_obj.get(0).getAl_imagepath().get(image_detail));

				// File.lastModified returns 0 for a missing file, which would show the epoch as
				// the date.
				Date lastModDate = new Date(file.lastModified());
				final DecimalFormat dec = new DecimalFormat("#.##");
				double file_size = file.length();
				// Bytes become megabytes with at most two decimals. For example, 1,500,000 bytes /
				// 1024 / 1024 = 1.4305…, which is shown as "1.43". Trailing zeros are dropped, so
				// 2,621,440 bytes shows as "2.5".
				final String img_size = dec.format(file_size / 1024 / 1024);
				String file_name = file.getName();
				// This local variable shadows the static file_path, which is left unchanged.
				String file_path = file.getPath();

				// Read only the image dimensions, without decoding the pixels
				BitmapFactory.Options bmpFac = new BitmapFactory.Options();
		        bmpFac.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFac);
		        int img_height = bmpFac.outHeight;
		        int img_width = bmpFac.outWidth;

				final AlertDialog.Builder adb = new AlertDialog.Builder(this);
	            adb.setTitle("Image Details:");
	            adb.setMessage("Name: "+file_name+"\n\n"+"File Path: "+file_path+"\n\n"+"Date: "+lastModDate+"\n\n"+"Height: "+img_height+"\n\n"+"Width: "+img_width+"\n\n"+"Size: "+img_size+" MB");
	            adb.setCancelable(false);
	            adb.setPositiveButton("Close", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        adb.setCancelable(true);
	                    }
	                });
	            adb.show();
				break;
		}

		// Edit, set-as and details break out of the switch and end here; the home case has already
		// returned true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Same precondition as onCreate: the intent must carry extras.
		Bundle bundleImageIntent = getIntent().getExtras();
		String extraIntent = bundleImageIntent.getString("Imagepath");

		if(extraIntent != null)
		{
			isOtherApp = true;
		}
		else
		{
			// The adapter is non-null here because onCreate has already set it in both branches.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The MediaStore _ID is found by matching the DATA column exactly to the absolute path, and
	 * that entry is deleted. If no row matches, nothing is deleted from MediaStore, but the page
	 * is still removed from the adapter. Both deletion flags are set before the query, so any
	 * existing file marks the photo as deleted.
	 */
	public void deleteImage(String path_oth)
	{
		File file = new File(path_oth);

		if (file.exists())
		{
			MainActivity.isDeleted = true;

			Photo_Activity.isPhotoDeleted = true;

			String [] projection = {MediaStore.Images.Media._ID};

			String selection = MediaStore.Images.Media.DATA+" = ?";

			String[] selectArgs = {file.getAbsolutePath()};

			Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			ContentResolver contentResolver = getContentResolver();

			Cursor c = contentResolver.query(queryUri,projection,selection,selectArgs,null);

			if(c.moveToFirst())
			{
				long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,id);
				contentResolver.delete(deleteUri,null,null);
			}
			c.close();
			// Removes the page at image_detail, which the caller must have set to the index of the
			// path passed in.
			adapter.deletePage(image_detail);
			adapter.notifyDataSetChanged();
			callBroadCast();
		}
		else
		{
			Log.d("FileDeleted:","Not exist");
		}
	}

	/**
	 * On API 14 and above, the external storage root is scanned and the adapter is refreshed when
	 * the scan completes. On older levels the adapter is refreshed at once and a media-mounted
	 * broadcast is sent for the same directory.
	 */
	public void callBroadCast()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			Log.e("-->", " >= 14");
			MediaScannerConnection.scanFile(
					this,
					new String[]{Environment.getExternalStorageDirectory().toString()},
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri)
						{
							Log.e("ExternalStorage", "Scanned " + path + ":");
							Log.e("ExternalStorage", "-> uri=" + uri);
							adapter.notifyDataSetChanged();
						}
					});
		}
		else
		{
			adapter.notifyDataSetChanged();
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Returns the DATA column of a content URI. If the query returns null cursor, or reading the
	 * column throws IllegalStateException (the provider has no DATA column), it falls back to the
	 * URI's own path.
	 */
	public final String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			// Starts with the URI's own path so that this value stays in place when reading the
			// DATA column throws.
			String path = contentUri.getPath();
			try {
				path = cursor.getString(idx);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			cursor.close();
			return path;
		}
	}

	/**
	 * The outer query reads every external image in no defined order. Only rows whose DATA equals
	 * image_path, ignoring case, start the inner bucket query. If no row matches, the returned
	 * list is empty. If several rows match, their bucket listings are appended one after another.
	 * Requires image_path and img_model to be set first.
	 */
	public final ArrayList<String> getImages() {

		images_path.clear();
		image_obj.clear();
		final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};
		final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
		Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (imagecursor.moveToFirst()) {
			int bucketColumn = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			do {
				final String bucket = imagecursor.getString(bucketColumn);
				final String data = imagecursor.getString(dataColumnIndex);
				if(image_path.equalsIgnoreCase(data)) {
					// Collect all images of the folder that holds the opened image, newest first
					img_model.setStr_folder(bucket);
					file_path = data;
					// Matches by bucket display name, so images in different folders that share a
					// folder name are listed together.
					String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
					String[] selectionArgs = {String.valueOf(bucket)};
					Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, orderBy + " DESC");
					int column_index_data = 0;
					String absolutePathOfImage = null;
					if (cursor.moveToFirst()) {
						// Both queries use the same columns array, so the DATA index read from the
						// outer cursor is also valid for this one.
						column_index_data = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
						do {
							absolutePathOfImage = cursor.getString(column_index_data);
							images_path.add(absolutePathOfImage);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} while (imagecursor.moveToNext());
		}
		return images_path;
	}

	/**
	 * Shows a custom confirmation dialog; nothing is deleted until the okay button is pressed.
	 * Cancel only dismisses the dialog.
	 */
	public final void deleteFile()
	{
		LayoutInflater inflater = (LayoutInflater) ZoomImgActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

		AlertDialog.Builder builder = new AlertDialog.Builder(ZoomImgActivity.this);
		View view = inflater.inflate(R.layout.delete_dialog, null, false);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final Button btn_okay = view.findViewById(R.id.btn_okay);
		Button btn_cancel = view.findViewById(R.id.btn_cancel);
		TextView delete_lbl = view.findViewById(R.id.id_lbl_delete_files);

		delete_lbl.setText(getResources().getString(R.string.lbl_delete_single_file));

		btn_okay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Moves to the following page before the current one is removed. For example,
					// with image_detail 3 the pager moves to page 4, then page 3 is deleted.
					viewPager.setCurrentItem(image_detail + 1);

					deleteImage(image_obj.get(0).getAl_imagepath().get(image_detail));

					alertDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
