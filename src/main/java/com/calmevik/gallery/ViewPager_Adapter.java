package com.calmevik.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen pages, one image path each. The list is the caller's own, so deletePage() changes it
 * too.
 */
public class ViewPager_Adapter extends PagerAdapter {

    public Context context;
    public ArrayList<String> images_path;

    public ViewPager_Adapter(Context context, ArrayList<String> images_path) {
        this.context = context;
        this.images_path = images_path;
    }

    @Override
    public int getCount() {
        return images_path.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(context);
        img.setTag(images_path.get(position));
        Glide.with(context).load(images_path.get(position)).into(img);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A page keeps its view while its path is still listed, at the path's new index; a deleted
     * page is dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = images_path.indexOf(((View) object).getTag());
        return index < 0 ? POSITION_NONE : index;
    }

    public void deletePage(int position) {
        images_path.remove(position);
    }
}
