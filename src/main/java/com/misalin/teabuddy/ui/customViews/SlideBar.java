/*
 * Draws a vertical index bar of 28 labels ("↑", A to Z, "#") in equal-height rows, and turns a
 * touch's y position into a row index. It reports finger down, a move only when the finger enters
 * a different row, and finger up. Each report carries the index and its label.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vise.log.ViseLog;

public class SlideBar  extends View {
	/**
	 * The array's length, 28, sets both the row height and the clamping range used for touches.
	 */
	private String[] strings = {"↑","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};

	private int viewWidth;
	private int viewHeight;
	private TextPaint textPaint;
	
	int itemHeight;
	
	private OnSlideListener onSlideListener;
	
	/**
	 * The row last reported by down or move, so a move within the same row is not reported again.
	 */
	int lastIndex;

	public SlideBar(Context context) {
		this(context, null);
	}

	public SlideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFF000000);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		
		// Integer division, so leftover pixels collect at the bottom. For example, h = 560 gives
		// 20 px rows and a text size of 13 px.
		itemHeight = viewHeight / strings.length;
		textPaint.setTextSize(itemHeight * 0.65f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y = 45 with 20 px rows gives index 2, "B". The two clamps keep a finger
		// dragged above or below the view on the first or last label.
		int index = (int) (event.getY() / itemHeight);
		if(index <  0){
			index = 0;
		}
		if (index > strings.length - 1) {  
			index = strings.length - 1;  
        } 
		
		// getAction is used unmasked, so extra-pointer events carry pointer bits and fall through
		// to default.
		int action = event.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			ViseLog.e("down index:" + index + " " + strings[index]);
			lastIndex = index;
				if (onSlideListener != null) {
					onSlideListener.onSlideDown(index, strings[index]);
				}
			break;

		case MotionEvent.ACTION_UP:
			if (onSlideListener != null) {
				// Reports the row under the finger even when it matches the last one reported, so
				// callers always get a release event.
				onSlideListener.onSlideUp(index,strings[index]);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Rows cross one comparison at a time, and a fast drag that skips rows reports only
			// the row where each move event lands.
			if(index != lastIndex){
				ViseLog.e("move index:" + index + " " + strings[index]);
				lastIndex = index;
				if (onSlideListener != null) {
					onSlideListener.onSlideMove(index,strings[index]);
				}
			}
			break;

		default:
			break;
		}
		
		// Consuming every event keeps the move and up events coming to this view after the down.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Recomputed from the canvas rather than taken from the field, using the same integer
		// division. Each label's baseline sits at its row's vertical midpoint, for example y = 50
		// for row 2 with 20 px rows.
		int itemHeight = height / strings.length;
		for(int i = 0; i<strings.length; i++){
			float x = width / 2;
			float y = i * itemHeight + (itemHeight / 2);
			canvas.drawText(strings[i], x, y, textPaint);
		}

	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}
	
	public interface OnSlideListener{
		public void onSlideDown(int index, String letter);
		
		public void onSlideMove(int index, String letter);
		
		public void onSlideUp(int index, String letter);
	}
	
}
