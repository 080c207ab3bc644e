/*
 * Shows image albums in a RecyclerView. Each row shows the folder name, a photo count and the
 * album's first image, loaded through Glide with a grey placeholder and error drawable. The
 * adapter keeps two lists. img_model_list is the list it displays, the same object the caller
 * passed in. arraylist is a copy taken in the constructor, and filter() rebuilds the displayed
 * list from it. Row taps go to the ClickListener given at construction.
 */
package com.calmevik.gallery;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Locale;

public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder>{


    /**
     * This is the caller's own list object, so filter() clearing and refilling it changes the
     * caller's list too.
     */
    public ArrayList<Images_Model> img_model_list;
    public Context context;
    /**
     * A snapshot taken once in the constructor; items the caller adds to its list later are not
     * seen here.
     */
    public ArrayList<Images_Model> arraylist;
    public ClickListener mEventListener;

    /**
     * Static, so the flag is shared by every instance and can be read after this adapter is gone;
     * MainActivity sets it on a tap and clears it in onResume.
     */
    public static boolean isClicked=false;

    public Image_Adapter(Context context, ArrayList<Images_Model> img_model_list,ClickListener listener) {
        this.img_model_list = img_model_list;
        this.context = context;
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(img_model_list);
        this.mEventListener = listener;
    }



    public interface ClickListener {

        void onItemClickListener(Images_Model model, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_layer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Images_Model model = img_model_list.get(position);

        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.title.setText(model.getStr_folder());
        // The count is the size of the album's path list, so 12 paths show "12 Photos".
        holder.title_num.setText(model.getAl_imagepath().size() + " Photos");

        RequestOptions requestOptions=new RequestOptions()
                .placeholder(new ColorDrawable(ContextCompat.getColor(context,R.color.colorGrey2)))
                .error(new ColorDrawable(ContextCompat.getColor(context,R.color.colorGrey2)));

        RequestManager requestManager= Glide.with(context);
        // The placeholder and error drawables are set as defaults on the request manager before
        // load, so they apply to the request below.
        requestManager.applyDefaultRequestOptions(requestOptions);
        // Only the first path is loaded, so every album needs at least one path, or get(0) throws
        // IndexOutOfBoundsException.
        requestManager.load(model.getAl_imagepath().get(0))
                .into(holder.img);

        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, and the tap reads whatever the
                // displayed list holds at that index.
                Log.d("Selected_Folder:",String.valueOf(img_model_list.get(position)));
                mEventListener.onItemClickListener(img_model_list.get(position),position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return img_model_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title,title_num;
        public ImageView img;
        public RelativeLayout linear;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_id);
            title_num = itemView.findViewById(R.id.title_num);
            img = itemView.findViewById(R.id.img_id);
            linear = itemView.findViewById(R.id.linear_layer);

        }
    }

    //Filter Class
    public void filter(String charText) {
        // The query is lowercased with the default locale and matched as a substring of each
        // lowercased folder name; for example, "cam" keeps both "Camera" and "MyCamera".
        charText = charText.toLowerCase(Locale.getDefault());
        img_model_list.clear();

        // An empty query brings back every album from the snapshot, in snapshot order.
        if (charText.length() == 0) {
            img_model_list.addAll(arraylist);

        } else {
            for (Images_Model wp : arraylist) {
                // String.valueOf turns a null folder name into "null", so that album does not
                // throw and is kept by a query such as "nul".
                if (String.valueOf(wp.getStr_folder()).toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    img_model_list.add(wp);
                }

            }

        }
        // A full refresh, because any number of rows may have been added or removed.
        notifyDataSetChanged();
    }

}
