/*
 * Draws a radar chart from its own copy of a RadarItem list. setRadarItemList replaces the copy
 * and requests a redraw. onDraw centres the chart in the padded area, shrinks the radius to leave
 * room for labels, and then draws in this order: the web rings, the spokes, the score polygon
 * (fill, then outline), a dot at each score, and the labels. The static helpers angle, pointX and
 * pointY turn an axis index and a distance into canvas coordinates, and every stage uses them, so
 * rings, spokes, scores and labels line up. One Path field is reset and reused for each polygon.
 */
package com.mimenix.lib_radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar chart of scores: one axis per item, starting at the top and going clockwise, a web of
 * concentric polygons, and the filled polygon of the items' progress. Each axis end is labelled
 * with the item's name and, below it, its score text.
 */
public class RadarView extends View {

    /**
     * Ring k is drawn at radius * k / 5; with a radius of 100 the rings sit at 20, 40, 60, 80 and
     * 100.
     */
    private static final int LAYER_COUNT = 5;

    /**
     * Filled by copying, so later changes to the caller's list do not show until it is set again.
     */
    private final List<RadarItem> radarItemList = new ArrayList<>();
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint regionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint regionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the ring polygons and the score polygon; each one resets it before adding points.
     */
    private final Path path = new Path();

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours and sizes are fixed here; attrs is only passed to the superclass.
        int accent = Color.parseColor("#4CAF7D");

        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.parseColor("#DDDDDD"));
        webPaint.setStrokeWidth(dp(1));

        regionPaint.setStyle(Paint.Style.FILL);
        regionPaint.setColor(accent);
        // setAlpha must come after setColor, because setColor also replaces the alpha; 0x66 is 102
        // of 255, about 40 percent opacity.
        regionPaint.setAlpha(0x66);

        regionStrokePaint.setStyle(Paint.Style.STROKE);
        regionStrokePaint.setColor(accent);
        regionStrokePaint.setStrokeWidth(dp(1.5f));

        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(accent);

        namePaint.setColor(Color.parseColor("#333333"));
        namePaint.setTextSize(sp(13));
        namePaint.setTextAlign(Paint.Align.CENTER);

        valuePaint.setColor(accent);
        valuePaint.setTextSize(sp(12));
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows these items; the view keeps its own copy and redraws.
     */
    public void setRadarItemList(List<RadarItem> list) {
        // A null list clears the chart.
        radarItemList.clear();
        if (list != null) {
            radarItemList.addAll(list);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = radarItemList.size();
        // An empty list draws nothing, which also keeps angle() from dividing by zero.
        if (count == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The centre of the area inside the padding, not of the whole view.
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        // Room around the web for two lines of label text.
        float labelSpace = namePaint.getTextSize() + valuePaint.getTextSize() + dp(8);
        // Example: a 300 by 400 view with no padding, at density 1 with 13 and 12 sp text, gives
        // labelSpace 13 + 12 + 8 = 33 and radius 150 - 33 = 117.
        float radius = Math.min(width, height) / 2 - labelSpace;
        // When the view is too small to fit the labels, nothing is drawn.
        if (radius <= 0) {
            return;
        }

        // The web: LAYER_COUNT concentric polygons and one spoke per item.
        for (int layer = 1; layer <= LAYER_COUNT; layer++) {
            // With five layers, ring 3 of radius 117 lies at 70.2.
            float r = radius * layer / LAYER_COUNT;
            path.reset();
            for (int i = 0; i < count; i++) {
                float x = pointX(centerX, r, i, count);
                float y = pointY(centerY, r, i, count);
                // The first vertex starts the shape and the rest extend it; close() joins the last
                // vertex back to the first.
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }
        // The spokes use the full radius, so they end on the outer ring.
        for (int i = 0; i < count; i++) {
            canvas.drawLine(centerX, centerY, pointX(centerX, radius, i, count), pointY(centerY, radius, i, count), webPaint);
        }

        // The scores, each progress clamped to 0..1.
        path.reset();
        for (int i = 0; i < count; i++) {
            // Out-of-range scores stay on the web: 1.3 draws at the outer ring and -0.2 at the
            // centre.
            float progress = Math.max(0f, Math.min(1f, radarItemList.get(i).getProgress()));
            float x = pointX(centerX, radius * progress, i, count);
            float y = pointY(centerY, radius * progress, i, count);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // Fill first and outline second, so the outline stays visible on top of the translucent
        // fill.
        canvas.drawPath(path, regionPaint);
        canvas.drawPath(path, regionStrokePaint);
        // The dots come after the polygon, so its fill does not cover them; the progress is
        // clamped again to match the polygon's vertices.
        for (int i = 0; i < count; i++) {
            float progress = Math.max(0f, Math.min(1f, radarItemList.get(i).getProgress()));
            canvas.drawCircle(pointX(centerX, radius * progress, i, count), pointY(centerY, radius * progress, i, count), dp(2.5f), pointPaint);
        }

        // The labels, just outside each axis end.
        Paint.FontMetrics nameMetrics = namePaint.getFontMetrics();
        Paint.FontMetrics valueMetrics = valuePaint.getFontMetrics();
        // Full line heights from ascent to descent; ascent is negative, so this gives a positive
        // height.
        float nameHeight = nameMetrics.descent - nameMetrics.ascent;
        float valueHeight = valueMetrics.descent - valueMetrics.ascent;
        float blockHeight = nameHeight + valueHeight;
        // Labels are anchored 6 dp beyond the outer ring, inside the labelSpace kept free earlier.
        float labelRadius = radius + dp(6);
        for (int i = 0; i < count; i++) {
            RadarItem item = radarItemList.get(i);
            double angle = angle(i, count);
            float x = pointX(centerX, labelRadius, i, count);
            float y = pointY(centerY, labelRadius, i, count);
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            // Push the text block away from the web: sideways by half its width, up or down by
            // half its height, as far as the axis points that way.
            String name = item.getName() == null ? "" : item.getName();
            String value = item.getValue() == null ? "" : item.getValue();
            float blockWidth = Math.max(namePaint.measureText(name), valuePaint.measureText(value));
            // sin is 1 on an axis pointing right, so the block centre moves right by half its
            // width and the text starts at the anchor; pointing left moves it left; the top and
            // bottom axes do not move it.
            float blockCenterX = x + sin * blockWidth / 2;
            // cos is 1 on the top axis, giving blockTop = y - blockHeight, so the block sits above
            // the anchor; on the bottom axis (cos -1) blockTop = y, below it; on a sideways axis
            // the block is centred on the anchor.
            float blockTop = y - blockHeight / 2 - cos * blockHeight / 2;
            // drawText takes a baseline, and subtracting the negative ascent moves it down from
            // the block top by the text's ascent.
            canvas.drawText(name, blockCenterX, blockTop - nameMetrics.ascent, namePaint);
            // The score line starts where the name line's full height ends.
            canvas.drawText(value, blockCenterX, blockTop + nameHeight - valueMetrics.ascent, valuePaint);
        }
    }

    /**
     * Axis i of count, in radians clockwise from the top.
     */
    private static double angle(int i, int count) {
        // With 4 items the angles are 0, π/2, π and 3π/2: top, right, bottom, left.
        return 2 * Math.PI * i / count;
    }

    private static float pointX(float centerX, float r, int i, int count) {
        // Sine gives the horizontal offset because angles are measured from the top; item 1 of 4
        // lies at centerX + r.
        return centerX + (float) (r * Math.sin(angle(i, count)));
    }

    private static float pointY(float centerY, float r, int i, int count) {
        // Minus cosine because screen y grows downward; item 0 lies at centerY - r, above the
        // centre.
        return centerY - (float) (r * Math.cos(angle(i, count)));
    }

    private float dp(float value) {
        // Converts dp to pixels with the current display density; sp below also follows the user's
        // font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
