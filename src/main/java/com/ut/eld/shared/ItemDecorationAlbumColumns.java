package com.ut.eld.shared;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the items of a list of one or more columns (a grid on tablets): the same gap
 * between columns, between rows and at the edges.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ItemDecorationAlbumColumns(@NonNull Context context, @DimenRes int spacingRes) {
        spacing = context.getResources().getDimensionPixelSize(spacingRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        final int columns = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        final int position = parent.getChildAdapterPosition(view);
        final int column = position % columns;
        outRect.left = spacing - column * spacing / columns;
        outRect.right = (column + 1) * spacing / columns;
        outRect.top = position < columns ? spacing : 0;
        outRect.bottom = spacing;
    }
}
