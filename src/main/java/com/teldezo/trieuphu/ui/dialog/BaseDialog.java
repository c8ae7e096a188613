package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.log.Logger;

@SuppressWarnings({ "deprecation", "unused" })
public class BaseDialog extends Dialog implements View.OnClickListener {
	// Static and shared by every subclass. Each constructor overwrites it, so it holds the simple
	// name of the most recently constructed dialog class.
	protected static String logTag = "a";
	
	// Title removal has to be requested before any subclass calls setContentView, which is why it
	// happens here in the constructor.
	public BaseDialog(final Context context) {
		super(context);
		try {
			logTag = getClass().getSimpleName();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception e) {
			Logger.error(logTag, "BaseDialog", e);
		}
	}
	
	// Empty default, so subclasses override only when they have clicks to handle.
	@Override
	public void onClick(final View view) {
	}	// end of : onClick(View)

	// Sizes the window to 70% of screen width in landscape or 90% in portrait, with the height
	// wrapping the content. Example: a portrait screen 1000 px wide gives 900 px.
	protected void resizeToScreenFraction() {
		Window window = null;
		WindowManager.LayoutParams layoutParams = null;
		int matchWidth = 0;
		try {
			window = getWindow();
			// Get screen size in pixels.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Transparent so only the layout's own background is drawn, not the default dialog
			// frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Override the maximum size that this dialog will expand to.
			layoutParams = new WindowManager.LayoutParams();
			// Copying the current attributes keeps gravity, flags and the rest, so only width and
			// height change.
			layoutParams.copyFrom(getWindow().getAttributes());
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// 70% of the width in landscape, 90% in portrait.
			matchWidth = (int) (displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels * 0.7 : displayMetrics.widthPixels * 0.9);
			layoutParams.width = matchWidth;
			window.setAttributes(layoutParams);
		}
		catch (Exception e) {
			Logger.error(logTag, "resize", e);
		}
	}	// end of : resizeToScreenFraction()
	
	// Sizes the window to the full display width and height in pixels, as the default display
	// reports them.
	protected void fillScreen() {
		Window window = null;
		WindowManager.LayoutParams layoutParams = null;
		try {
			window = getWindow();
			// Get screen size in pixels.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Override the maximum size that this dialog will expand to.
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(getWindow().getAttributes());
			layoutParams.height = displayMetrics.heightPixels;
			layoutParams.width = displayMetrics.widthPixels;
			window.setAttributes(layoutParams);
		}
		catch (Exception e) {
			Logger.error(logTag, "resize", e);
		}
	}	// end of : fillScreen()

}	// end of : class BaseDialog
