/*
 * Compound widget that inflates a layout holding a label and an image button and shows a helper's
 * name and picture through setHelpContent. Taps on the inner button are routed through onClick to
 * the listener given to setOnClickListener, with this view as the source. setData copies the label
 * text and the last background resource from another instance onto this one.
 */
package com.teldezo.trieuphu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldezo.trieuphu.res.R;

public class HelperView extends LinearLayout implements View.OnClickListener {

	private Context context = null;
	public ImageButton imageButton = null;
	public TextView textView = null;
	/**
	 * Last resource id passed to setHelpContent, kept so setData can copy it; 0 means nothing was
	 * set, and setData then leaves this view's background alone.
	 */
	public int backgroundRes = 0;
	private View.OnClickListener clickListener = null;

	public HelperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.app__playing_help_expert_layout, this);
		this.textView = (TextView) findViewById(R.id.atp__activity_player_layout_help_call_helper_view_textview);
		this.imageButton = (ImageButton) findViewById(R.id.atp__activity_player_layout_help_call_helper_view_imagebutton);
		// The listener goes on the inner button, not on this layout, so taps on the image reach
		// onClick below.
		imageButton.setOnClickListener(this);
	}

	public void setHelpContent(String name, int resId) {
		if (this.textView != null) {
			this.textView.setText(name);
		}
		if (this.imageButton != null) {
			this.imageButton.setBackgroundResource(resId);
		}
		this.backgroundRes = resId;
	}

	@Override
	public void onClick(View v) {
		if (this.clickListener != null) {
			// Passes this HelperView rather than the tapped button, so the caller can tell which
			// helper view fired.
			this.clickListener.onClick(this);
		}
	}

	public void setData(HelperView another) {
		if (another == null) {
			return;
		}
		if (another.textView != null && this.textView != null) {
			this.textView.setText(another.textView.getText());
		}
		if (another.backgroundRes != 0 && this.imageButton != null) {
			this.imageButton.setBackgroundResource(another.backgroundRes);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

}
