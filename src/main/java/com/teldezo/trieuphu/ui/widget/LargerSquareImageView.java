/*
 * An ImageView that measures normally, then squares itself to the larger of the two measured
 * sides.
 */
package com.teldezo.trieuphu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LargerSquareImageView extends ImageView {

	public LargerSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LargerSquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = this.getMeasuredHeight();
		int width = this.getMeasuredWidth();

		/* Set to the larger out of the height and width. */
		int sq = Math.max(width, height);
		// This can exceed what the parent allowed: a 200x120 measure becomes 200x200 whatever the
		// height spec said.
		this.setMeasuredDimension(sq, sq);
	}

}
