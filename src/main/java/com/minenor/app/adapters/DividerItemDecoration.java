/*
 * Draws a horizontal divider under each child currently attached to a RecyclerView. The drawable
 * comes either from the theme's listDivider attribute or from a given drawable resource. The
 * stored context is used only to turn the horizontal percentages into pixels, which is recomputed
 * on every draw.
 */
package com.minenor.app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.minenor.app.utils.Utils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A one-element attribute array, so index 0 in the constructor reads listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Context c;
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        c = context;
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The drawable has already been read out, so the TypedArray can be handed back to the
        // system here.
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, int resId){
        c = context;
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Divider spans from 5% to 95% of the screen width
        int dividerLeft = Math.round(Utils.getInstance().getPerc2PxAXIS(this.c, 5.0F, 'x'));
        int dividerRight = Math.round(Utils.getInstance().getPerc2PxAXIS(this.c, 95.0F, 'x'));
        int dividerTop;
        int dividerBottom;

        // Only attached children are visited, so dividers follow the visible rows and are redrawn
        // each frame.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider begins just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. This class only draws and sets no item offsets.
            dividerTop = child.getBottom() + params.bottomMargin;
            dividerBottom = dividerTop + divider.getIntrinsicHeight();

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }
}
