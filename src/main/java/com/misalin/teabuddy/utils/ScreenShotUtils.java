/*
 * Renders views into ARGB_8888 bitmaps. shotView copies a view that is already laid out.
 * shotRecyclerView rebuilds every adapter item off screen, draws each item into its own bitmap,
 * then stitches them into one tall bitmap with dividers. Both return null when there is nothing to
 * draw.
 */
package com.misalin.teabuddy.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 把控件画成图片（用于保存、分享评论结果）
 */
public class ScreenShotUtils {

    /**
     * Draws a laid-out view at its current size. Returns null for a view that has no size yet.
     */
    public static Bitmap shotView(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that is not yet measured
        // is refused here.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Draws every item of the list, not only the visible ones: each item is bound into a fresh
     * view holder, measured at the list's width and stacked top to bottom, with a divider of
     * dividerHeight pixels in dividerColor between items.
     */
    public static Bitmap shotRecyclerView(RecyclerView recyclerView, int dividerColor, int dividerHeight) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || recyclerView.getWidth() <= 0) {
            return null;
        }
        int width = recyclerView.getWidth();
        int count = adapter.getItemCount();
        List<Bitmap> itemBitmaps = new ArrayList<>();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            // Each item gets a new holder rather than the list's on-screen children, which is how
            // items scrolled out of view are drawn too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View itemView = holder.itemView;
            // With UNSPECIFIED the item takes its wrapped height. Only a fixed positive layout
            // height is forced exactly; MATCH_PARENT and WRAP_CONTENT are negative and fall
            // through to wrap.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params != null && params.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
            }
            itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            // Layout gives children their positions; without it a measured but never laid-out view
            // draws nothing useful.
            itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
            // Items of zero height are skipped and get no divider of their own.
            if (itemView.getMeasuredHeight() <= 0) {
                continue;
            }
            Bitmap itemBitmap = Bitmap.createBitmap(width, itemView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            itemView.draw(new Canvas(itemBitmap));
            itemBitmaps.add(itemBitmap);
            totalHeight += itemBitmap.getHeight();
        }
        if (itemBitmaps.isEmpty()) {
            return null;
        }
        // Dividers go only between kept items. Example: heights 100, 200 and 50 with dividerHeight
        // 2 give 350 + 2 * 2 = 354.
        totalHeight += dividerHeight * (itemBitmaps.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        int top = 0;
        for (int i = 0; i < itemBitmaps.size(); i++) {
            Bitmap itemBitmap = itemBitmaps.get(i);
            if (i > 0) {
                canvas.drawRect(0, top, width, top + dividerHeight, dividerPaint);
                top += dividerHeight;
            }
            canvas.drawBitmap(itemBitmap, 0, top, null);
            top += itemBitmap.getHeight();
            // Each item bitmap is freed right after it is copied, so only the combined bitmap
            // stays in memory.
            itemBitmap.recycle();
        }
        return bitmap;
    }
}
