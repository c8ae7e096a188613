/*
 * Shows one Message's text in a scrollable, non-cancelable dialog whose only exit is its close
 * button. The constructor fills the text through showMessage, which can be called again later to
 * swap the content. Closing notifies the MessageListener and then dismisses the dialog. The window
 * is sized to 90% of screen width in portrait or 70% in landscape, with height wrapping the
 * content.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.model.Message;

public class MessageDialog extends Dialog implements View.OnClickListener {
	private final static String logTag = "MessageDialog";

	public interface MessageListener {
		void onClose();
	}

	private TextView messageView = null;
	private Message message = null;

	private MessageListener listener = null;

	public MessageDialog(Context context, Message message) {
		super(context);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.app__message_dialog);
			LocaleHelper.setBaseLayoutDirectionLTR(this);
			// Non-cancelable, so back presses and outside taps do not close it; the close button
			// is the only way out.
			setCancelable(false);
			messageView = findViewById(R.id.app__message_content);
			// Lets text longer than the view scroll inside it rather than being cut off.
			messageView.setMovementMethod(new ScrollingMovementMethod());
			findViewById(R.id.app__message_close).setOnClickListener(this);
			showMessage(message);
			resizeWindow();
		} catch (Exception e) {
			Logger.log(logTag, "MessageDialog", e);
		}
	}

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

	/**
	 * Stores the message, then shows its content. A null message throws inside the try, is logged,
	 * and leaves the previous text in place.
	 */
	public void showMessage(Message message) {
		try {
			this.message = message;
			messageView.setText(message.content);
		} catch (Exception e) {
			Logger.log(logTag, "checkBeforeShow", e);
		}
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.app__message_close) {
				if (listener != null) {
					listener.onClose();
				}
				// The listener runs before dismiss, while the dialog is still showing.
				dismiss();
			}
		} catch (Exception e) {
			Logger.log(logTag, "onClick", e);
		}
	}

}
