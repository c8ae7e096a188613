/*
 * Shows a title-less dialog with a transparent background, an optional message line and a width
 * set from the screen size.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;

public class ProgressDialog extends Dialog {

    /**
     * Resolves the string resource and delegates; an unknown resource id throws here, outside any
     * try.
     */
    public ProgressDialog(Context context, int messageRes) {
        this(context, context.getString(messageRes));
    }

    public ProgressDialog(Context context, String message) {
        super(context);

        // Requested before setContentView and outside the try, so a failure here escapes the
        // constructor instead of being printed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            setContentView(R.layout.app__progres_dialog);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            TextView textView = (TextView) findViewById(R.id.atp__dialog_progress_textview);
            // A null or empty message hides the TextView with GONE, so it takes no space.
            if (message != null && !message.equals("")) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(message);
            } else {
                textView.setVisibility(View.GONE);
            }
            resizeWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width is 70% of the screen width when the display is wider than it is tall, otherwise 90%,
     * and the height wraps the content. E.g. 1280x720 gives 896. Failures only print a stack
     * trace.
     */
    public void resizeWindow() {
        try {
            Window win = getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            win.getWindowManager().getDefaultDisplay().getMetrics(dm);
            win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(getWindow().getAttributes());

            int dialogWindowWidth = (int) ((dm.widthPixels > dm.heightPixels) ? (dm.widthPixels * 0.7) : (dm.widthPixels * 0.9));
            layoutParams.width = dialogWindowWidth;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            win.setAttributes(layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
