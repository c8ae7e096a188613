/*
 * ImageView subclass that starts the rotation animation from a resource as soon as it is built.
 * The duration is read from the ProgressView duration attribute, and setAnimation(int) can restart
 * it with another duration.
 */
package com.teldezo.trieuphu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teldezo.trieuphu.res.R;

public class ProgressView extends LargerSquareImageView {

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimation(attrs);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAnimation(attrs);
	}

	private void setAnimation(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ProgressView);
		// Falls back to 1000 ms when the attribute is absent.
		int duration = a.getInt(R.styleable.ProgressView_duration, 1000);

		// The TypedArray is recycled right after the read, since it is a pooled object that must
		// not be reused.
		a.recycle();

		setAnimation(duration);
	}

	public void setAnimation(int duration) {
		// Attach a rotating animation to this ImageView.
		Animation a = AnimationUtils.loadAnimation(getContext(),
				R.anim.app__progress_rotate);

		// Overrides whatever duration the animation resource declares.
		a.setDuration(duration);

		// Starting a new animation replaces any running on this view, so a later call restarts the
		// spin.
		this.startAnimation(a);
	}
}
