package com.calmevik.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same margin on every side of each grid item.
 */
public class SpacesItemMargin extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacesItemMargin(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
