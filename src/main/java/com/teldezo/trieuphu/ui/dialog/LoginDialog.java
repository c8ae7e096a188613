/*
 * Builds a title-less sign-in dialog with close, Facebook and Google buttons, sized to a fraction
 * of the screen, and forwards each tap to a LoginListener set through setListener. The dialog
 * never dismisses itself, so the listener decides what each choice does, including closing it.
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

public class LoginDialog extends Dialog implements View.OnClickListener {
	private final static String logTag = "LoginDialog";

	public interface LoginListener {
		void close();

		void loginWithFacebook();

		void loginWithGoogle();
	}

	private LoginListener listener = null;

	/**
	 * The no-title feature must be requested before setContentView, and the buttons exist only
	 * after the layout is set. An exception stops the remaining steps and is only logged, so the
	 * dialog may show unsized or with unwired buttons.
	 */
	public LoginDialog(Context context) {
		super(context);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.app__login_dialog);
			LocaleHelper.setBaseLayoutDirectionLTR(this);

			findViewById(R.id.app__login_close).setOnClickListener(this);

			findViewById(R.id.app__login_with_facebook).setOnClickListener(this);
			findViewById(R.id.app__login_with_google).setOnClickListener(this);

			resizeWindow();
		} catch (Exception e) {
			Logger.log(logTag, "LoginDialog", e);
		}
	}

	/**
	 * On a 1080x1920 portrait screen the dialog is 972 px wide, and on a 1920x1080 landscape
	 * screen it is 1344 px wide. Height wraps the content, and the transparent window background
	 * leaves only the layout's own drawing visible.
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

	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

	/**
	 * Ids other than the three buttons are ignored, and so is every tap while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.app__login_close) {
				if (listener != null) {
					listener.close();
				}
			} else if (v.getId() == R.id.app__login_with_facebook) {
				if (listener != null) {
					listener.loginWithFacebook();
				}
			} else if (v.getId() == R.id.app__login_with_google) {
				if (listener != null) {
					listener.loginWithGoogle();
				}
			}
		} catch (Exception e) {
			Logger.log(logTag, "onClick", e);
		}
	}

}
