/*
 * Shows a fixed, title-less notice with a transparent background; its one control, a close button,
 * dismisses it.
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

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;

public class ReportDoneDialog extends Dialog implements View.OnClickListener {
	  private static final String TAG = "ReportDoneDialog";
 

    public ReportDoneDialog(Context context) {
        super(context);

        // Title removal and layout inflation run before the try, so failures there leave the
        // constructor, while errors in the later setup are only logged.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app__report_done_dialog);

        try
        {
        	LocaleHelper.setBaseLayoutDirectionLTR(this);
        	findViewById(R.id.app__report_done_close).setOnClickListener( this );
	    	resizeWindow();
        }
        catch (Exception e) 
        {
			Logger.e(TAG, "ReportAlreadyDialog", e);
		}
    } 

   /**
    * Width is 70% of the screen width when the display is wider than it is tall, otherwise 90%,
    * truncated to whole pixels; e.g. 720x1280 gives 648. Height wraps the content.
    */
   private void resizeWindow()
   {
	   try
	   {
		   Window win = getWindow();
		   DisplayMetrics dm= new DisplayMetrics();
		   win.getWindowManager().getDefaultDisplay().getMetrics(dm);
		   win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));		        
		   WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();		        
		   layoutParams.copyFrom(getWindow().getAttributes());
		   int dialogWindowWidth = (int)   ((dm.widthPixels > dm.heightPixels) ? (dm.widthPixels * 0.7) : (dm.widthPixels * 0.9));
		   layoutParams.width = dialogWindowWidth;
		   layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;		        
		   win.setAttributes(layoutParams);
	   }
	   catch(Exception ex)
	   {
		   Logger.e(TAG, "resize", ex);
	   }
   } 

	@Override
	public void onClick(View v) {

		try
		{
			// Clicks from any other view id are ignored, and an error while dismissing is logged,
			// not thrown.
			if (v.getId() == R.id.app__report_done_close) 
				dismiss(); 
		}
		catch (Exception e) 
		{
			Logger.e(TAG, "onClick", e);
		}
	}
}
