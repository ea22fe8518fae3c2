/*
 * Insets every RecyclerView item by mPadding on all four sides, so two neighbouring items end up 2
 * × mPadding apart, for example 16 px with an inset of 8.
 */
package cn.wo.account.ysq.album.divider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AlbumDecoration extends RecyclerView.ItemDecoration {

    private int mPadding;

    public AlbumDecoration(Context context) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mPadding, mPadding, mPadding, mPadding);
    }
}
