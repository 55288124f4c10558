/*
 * Gives every RecyclerView item the same inset on all four sides, whatever its position.
 */
package com.bralerix.dynamicpaper.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves space pixels around every item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own inset, so with space 10 the edges get 10 px and
        // two items sit 20 px apart.
        outRect.set(space, space, space, space);
    }
}
