/*
 * Shows a grid of single images and marks each image found in userSelectedList with a grey
 * multiply tint and a check-mark foreground. The selection list is supplied by the caller and held
 * by reference. addAll() and clearAll() change that list in place and then redraw every row. A tap
 * is only reported to ShowClickListener when one is set, and the adapter never changes the
 * selection on a tap itself.
 */
package com.calmevik.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class Image_Sel_Adapter extends RecyclerView.Adapter<Image_Sel_Adapter.ViewHolder> {

    public List<ImageAlbumModel> img_model_list;
    public Context context;
    public ShowClickListener showClickListener;
    /**
     * Overwritten on each onCreateViewHolder call, so it holds only the most recently inflated row
     * view.
     */
    public View convertView;

    /**
     * Either constructor replaces this with the caller's list. Since ImageAlbumModel has no
     * equals, contains() matches the very same objects, not equal paths.
     */
    public List<ImageAlbumModel> userSelectedList = new ArrayList<>();

    public interface ShowMoreClickListener {

    }

    public interface ShowClickListener {
        void onItemClickListener(ImageAlbumModel model, int position);
    }

    /**
     * This constructor leaves showClickListener null, so the null check in onBindViewHolder
     * ignores taps.
     */
    public Image_Sel_Adapter(Context context, List<ImageAlbumModel> img_model_list, List<ImageAlbumModel> userSelectedList,
                             List<ImageAlbumModel> newList) {
        this.context = context;
        this.img_model_list = img_model_list;
        this.userSelectedList = userSelectedList;
    }


    /**
     * checkImageList becomes the displayed list, and taps on its rows go to showClickListener.
     */
    public Image_Sel_Adapter(Context context, ArrayList<ImageAlbumModel> checkImageList,
                             List<ImageAlbumModel> userSelectedList,
                             List<ImageAlbumModel> img_model_list,
                             ShowClickListener showClickListener,
                             ShowMoreClickListener showMoreClickListener) {
        this.context = context;
        this.img_model_list = checkImageList;
        this.userSelectedList = userSelectedList;
        this.showClickListener = showClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.img_lop, parent, false);
        return new ViewHolder(convertView);
    }

    @SuppressLint({"NewApi", "RecyclerView"})
    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Both the source and the decoded result are cached on disk, with no fade-in and no
        // transformation, so the ImageView's own scale type decides the fit.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(new ColorDrawable(ContextCompat.getColor(context, R.color.colorGrey2)))
                .error(new ColorDrawable(ContextCompat.getColor(context, R.color.colorGrey2)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform();
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(img_model_list.get(position).getPath());
        requestBuilder.apply(requestOptions);
        requestBuilder.into(holder.img);

        holder.relative_lay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Holders are recycled, so alpha and foreground are reset before the selected state is
        // applied; the else branch also clears a leftover tint.
        holder.img.setAlpha(1f);
        holder.relative_lay.setForeground(null);

        if (userSelectedList.contains(img_model_list.get(position))) {
            Log.d("Delete_99", "Position_2 " + position);
            // Multiplying by rgb(123,123,123) scales each colour channel to 123/255, about 48%,
            // which darkens selected images.
            holder.img.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
            // View.setForeground exists on the base View only from API 23, which is what the
            // NewApi suppression covers.
            holder.relative_lay.setForeground(context.getResources().getDrawable(R.drawable.ic_baseline_check_pink_96));

        } else {
            holder.img.setColorFilter(null);
            holder.img.setAlpha(1f);
            holder.relative_lay.setForeground(null);
        }


        // The listener gets the model and the index captured at bind time.
        holder.relative_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (showClickListener != null)
                    showClickListener.onItemClickListener(img_model_list.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return img_model_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView img;

        public RelativeLayout relative_lay;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_sel_id);
            relative_lay = itemView.findViewById(R.id.relative_lay);
        }
    }

    /**
     * The displayed items are copied before clear(), so this still works if the selection list and
     * the displayed list are the same object. Afterwards every displayed model is in the
     * selection, and every row draws as selected.
     */
    public void addAll() {
        List<ImageAlbumModel> newList = new ArrayList<>();

        newList.addAll(img_model_list);
        userSelectedList.clear();
        userSelectedList.addAll(newList);
        notifyDataSetChanged();
    }


    /**
     * Empties the shared selection list in place and redraws every row as unselected.
     */
    public void clearAll() {
        userSelectedList.clear();
        notifyDataSetChanged();
    }


}
