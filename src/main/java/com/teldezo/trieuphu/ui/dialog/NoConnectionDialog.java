/*
 * Non-cancelable, title-less dialog with retry and exit buttons that forwards each tap to a
 * NoConnectionListener. Neither button dismisses it, so it stays on screen until the listener or
 * other code closes it. The window is made transparent and sized to 90% of screen width in
 * portrait or 70% in landscape.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;

public class NoConnectionDialog extends Dialog implements View.OnClickListener {
	private final static String logTag = "NoConnectionDialog";

	public interface NoConnectionListener {
		void onRetry();

		void onExit();
	}

	private NoConnectionListener listener = null;

	public NoConnectionDialog(Context context) {
		super(context);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.app__no_connection_dialog);
			LocaleHelper.setBaseLayoutDirectionLTR(this);
			// Back presses and outside taps cannot close it, which leaves retry or exit as the
			// only choices.
			setCancelable(false);
			findViewById(R.id.app__no_connection_retry).setOnClickListener(this);
			findViewById(R.id.app__no_connection_exit).setOnClickListener(this);
			resizeWindow();
		} catch (Exception e) {
			Logger.log(logTag, "NoConnectionDialog", e);
		}
	}

	/**
	 * A failure here is only logged, and the window keeps its default size.
	 */
	private void resizeWindow() {
		try {
			Window w = getWindow();
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = w.getWindowManager();
			wm.getDefaultDisplay().getMetrics(dm);
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			w.setBackgroundDrawable(colorDrawable);
			LayoutParams params = new LayoutParams();
			// Copying the existing attributes first keeps every other window setting, so only
			// width and height change.
			params.copyFrom(getWindow().getAttributes());
			params.height = LayoutParams.WRAP_CONTENT;
			// Narrower dialog in landscape, wider in portrait
			if (dm.widthPixels > dm.heightPixels) {
				params.width = (int) (dm.widthPixels * 0.7);
			} else {
				params.width = (int) (dm.widthPixels * 0.9);
			}
			w.setAttributes(params);
		} catch (Exception e) {
			Logger.log(logTag, "resize", e);
		}
	}

	public void setListener(NoConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Without a listener both buttons do nothing, so one must be set before the dialog is shown.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.app__no_connection_retry) {
				if (listener != null) {
					listener.onRetry();
				}
			} else if (v.getId() == R.id.app__no_connection_exit) {
				if (listener != null) {
					listener.onExit();
				}
			}
		} catch (Exception e) {
			Logger.log(logTag, "onClick", e);
		}
	}

}
