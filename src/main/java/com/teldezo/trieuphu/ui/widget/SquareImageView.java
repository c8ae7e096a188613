/*
 * ImageView that measures as usual, then shrinks to a square whose side is the smaller of the
 * measured width and height.
 */
package com.teldezo.trieuphu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = this.getMeasuredHeight();
		int width = this.getMeasuredWidth();

		/* Set to the smaller out of the height and width. */
		int sq = Math.min(width, height);
		// Example: a 300 by 200 measurement becomes 200 by 200. This runs after super.onMeasure,
		// so the measured values already exist.
		this.setMeasuredDimension(sq, sq);
	}

}
