/*
 * Draws a centre-anchored progress track under the standard SeekBar drawing, so progress is shown
 * as a coloured bar growing left or right from the middle. Every constructor sets up the same
 * reusable Rect and Paint and an 8 px track height, and onDraw reuses them for each rectangle on
 * every frame.
 */
package com.telrirex.news.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

	private Rect rect;
	private Paint paint;
	private int seekbar_height;

	public CustomSeekBar(Context context) {
		super(context);
		rect = new Rect();
		paint = new Paint();
		seekbar_height = 8;
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		rect = new Rect();
		paint = new Paint();
		seekbar_height = 8;
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rect = new Rect();
		paint = new Paint();
		seekbar_height = 8;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		// The grey base track spans the width minus the thumb offset on both sides and is centred
		// vertically, seekbar_height pixels tall.
		rect.set(getThumbOffset() + 0, getHeight() / 2 - (seekbar_height / 2),
				getWidth() - getThumbOffset(),
				getHeight() / 2 + (seekbar_height / 2));
		paint.setColor(Color.GRAY);

		canvas.drawRect(rect, paint);

		// Each progress unit is width/100 pixels, with integer division; for width 350 and
		// progress 60 the bar runs from 175 to 175 + 3*10 = 205.
		if (getProgress() > 50) {
			rect.set(getWidth() / 2, getHeight() / 2 - (seekbar_height / 2),
					(getWidth() / 2) + ((getWidth() / 100) * (getProgress() - 50)),
					getHeight() / 2 + (seekbar_height / 2));
			paint.setColor(Color.parseColor("#00b5d6"));

			canvas.drawRect(rect, paint);
		}

		// Below 50 the bar grows leftward from the centre, and exactly 50 draws no coloured bar at
		// all.
		if (getProgress() < 50) {
			rect.set((getWidth() / 2)	- ((getWidth() / 100) * (50 - getProgress())),
					getHeight() / 2 - (seekbar_height / 2), getWidth() / 2,
					getHeight() / 2 + (seekbar_height / 2));
			paint.setColor(Color.parseColor("#00b5d6"));
			canvas.drawRect(rect, paint);
		}

		// Calling super last paints the thumb and the standard drawing over the custom rectangles.
		super.onDraw(canvas);
	}

}
