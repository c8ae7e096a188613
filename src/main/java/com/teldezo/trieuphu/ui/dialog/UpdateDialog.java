/*
 * Asks the user to update, with an update button plus either a skip button or, when force is true,
 * an exit button in its place. The constructor builds the untitled layout, sets the message and
 * the button visibility, then sizes the window. Taps are forwarded to the registered listener, but
 * onClick never dismisses the dialog, so closing it is left to the listener. With no listener set,
 * the buttons do nothing.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.graphics.Color;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "UpdateDialog";

    public interface UpdateDialogListener {

        void onUpdate();

        void onSkip();

        void onExit();
    }

    private UpdateDialogListener listener = null;

    public UpdateDialog(Context context, boolean force) {
        super(context);

        try {
            // 屏拽Title
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 加载布局
            setContentView(R.layout.app__update_dialog);

            LocaleHelper.setBaseLayoutDirectionLTR(this);

            // The update control is looked up as a plain View, so the layout may use any view type
            // for it; skip and exit are cast to Button.
            View update_ok = findViewById(R.id.app__update_ok);
            update_ok.setOnClickListener(this);

            Button update_skip = (Button) findViewById(R.id.app__update_skip);
            update_skip.setOnClickListener(this);

            Button update_exit = (Button) findViewById(R.id.app__update_exit);
            update_exit.setOnClickListener(this);

            TextView update_message = (TextView) findViewById(R.id.app__update_message);
            update_message.setText(R.string.app__update_message);

            // Exactly one of skip and exit is visible, so a forced update offers no way to skip,
            // only to exit.
            if (force) {
                update_skip.setVisibility(View.GONE);
                update_exit.setVisibility(View.VISIBLE);
            } else {
                update_skip.setVisibility(View.VISIBLE);
                update_exit.setVisibility(View.GONE);
            }

            resizeDialog();
        } catch (Exception e) {
            Logger.log(TAG, "UpdateDialog", e);
        }
    }

    /**
     * Makes the background transparent, keeps the height as wrap-content, and sets the width to
     * 70% of the screen width in landscape and 90% otherwise. Example: a portrait screen 720
     * pixels wide gives a 648-pixel dialog.
     */
    private void resizeDialog() {
        try {
            Window window = getWindow();
            DisplayMetrics d = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(d);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.copyFrom(this.getWindow().getAttributes());
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            double width = 0;
            if (d.widthPixels > d.heightPixels) {
                width = d.widthPixels * 0.7;
            } else {
                width = d.widthPixels * 0.9;
            }
            p.width = (int) (width);
            window.setAttributes(p);
        } catch (Exception e) {
            Logger.log(TAG, "resize", e);
        }
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            // With a null listener every branch is a no-op. An exception thrown by a callback is
            // caught and logged here.
            if (v.getId() == R.id.app__update_ok) {
                if (this.listener != null) {
                    this.listener.onUpdate();
                }
            } else if (v.getId() == R.id.app__update_skip) {
                if (this.listener != null) {
                    this.listener.onSkip();
                }
            } else if (v.getId() == R.id.app__update_exit) {
                if (this.listener != null) {
                    this.listener.onExit();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "onClick", e);
        }
    }
}
