package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.common.log.Logger;
import com.meta.gui.callback.Callbacks;

/**
 * Confirmation dialog showing either one default button, a positive/negative pair, or no buttons,
 * chosen by mode.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private static final String logTag = "ConfirmDialog";
	
	private Callbacks listener = null;
	
	/**
	 * Mode 2 shows the two-button row, 1 only the default button, and 0 neither. Any other value
	 * leaves visibility as inflated from the layout. setContentView runs outside the try, so a
	 * layout failure reaches the caller. Being not cancelable, back presses and outside touches do
	 * nothing, so a button is the only way out.
	 */
	public ConfirmDialog(final Context context, final String message, final int mode) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app__confirm_dialog);
		try {
			// Set message.
			setMessage(message);
			LocaleHelper.setBaseLayoutDirectionLTR(this);
			// Setup all buttons.
			findViewById(R.id.atp__dialog_confirm_new_button_default).setOnClickListener(this);
			findViewById(R.id.atp__dialog_confirm_new_button_positive).setOnClickListener(this);
			findViewById(R.id.atp__dialog_confirm_new_button_negative).setOnClickListener(this);
			// Not cancelable.
			setCancelable(false);
			resizeDialog();
			
			View twoButtonRow = findViewById(R.id.atp__dialog_confirm_new_layout_2_button);
			View defaultButton = findViewById(R.id.atp__dialog_confirm_new_button_default);
			
			switch (mode) {
			case 2:	// two buttons
				twoButtonRow.setVisibility(View.VISIBLE);
				defaultButton.setVisibility(View.GONE);
				break;

			case 1:	// one button
				defaultButton.setVisibility(View.VISIBLE);
				twoButtonRow.setVisibility(View.GONE);
				break;
				
			case 0:	// no buttons
				defaultButton.setVisibility(View.GONE);
				twoButtonRow.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	// end of : ConfirmDialog(Context, String, int)
	
	/**
	 * Always uses the two-button mode. The listener is assigned only after the main constructor
	 * finishes.
	 */
	public ConfirmDialog(final Context context, final String message, final Callbacks listener) {
		this(context, message, 2);
		this.listener = listener;
	}	// end of : ConfirmDialog(Context, String, Callbacks)
	
	/**
	 * Same sizing rule as BaseDialog.resizeToScreenFraction: 70% of the width in landscape, 90% in
	 * portrait, and the height wraps the content. Example: 1920x1080 landscape gives 1344 px.
	 */
	private void resizeDialog() {
		boolean landscape = false;

		try {
			final Window dialogWindow = getWindow();
			// Get screen size in pixels.
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			landscape = displayMetrics.widthPixels > displayMetrics.heightPixels;

			// Transparent window background.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Override the maximum size that this dialog will expand to.
			final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(getWindow().getAttributes());
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			if (landscape) {
				lp.width = (int) (displayMetrics.widthPixels * 0.7);
			}
			else {
				lp.width = (int) (displayMetrics.widthPixels * 0.9);
			}
			dialogWindow.setAttributes(lp);
		}
		catch (Exception e) {
			Logger.error(logTag, "resize", e);
		}
	}	// end of : resizeDialog()

	public void setPositiveButtonText(final int textRes) {
		try {
			((TextView) findViewById(R.id.atp__dialog_confirm_new_button_positive)).setText(textRes);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	// end of : setPositiveButtonText(int)

	public void setListener(final Callbacks listener) {
		this.listener = listener;
	}	// end of : setListener(Callbacks)

	public void setMessage(final String message) {
		try {
			((TextView) findViewById(R.id.atp__dialog_confirm_new_textview_message)).setText(message);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	// end of : setMessage(String)

	public void setNegativeButtonText(final int textRes) {
		try {
			((TextView) findViewById(R.id.atp__dialog_confirm_new_button_negative)).setText(textRes);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	// end of : setNegativeButtonText(int)

	/**
	 * Negative maps to onNegative, positive to onPositive and default to onDefault. With a listener set, the
	 * dialog stays open unless the listener dismisses it. Without one, any of the three buttons
	 * dismisses it. Other views are ignored.
	 */
	@Override
	public void onClick(final View view) {
		try {
			// With a listener set, the listener decides whether to dismiss.
			if (view.getId() == R.id.atp__dialog_confirm_new_button_negative) {
				if (listener != null) {
					listener.onNegative();
					return;
				}
			}
			else if (view.getId() == R.id.atp__dialog_confirm_new_button_positive) {
				if (listener != null) {
					listener.onPositive();
					return;
				}
			}
			else if (view.getId() == R.id.atp__dialog_confirm_new_button_default) {
				if (listener != null) {
					listener.onDefault();
					return;
				}
			}
			else {
				return;
			}
			dismiss();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	// end of : onClick(View)
	
}	// end of : class ConfirmDialog
