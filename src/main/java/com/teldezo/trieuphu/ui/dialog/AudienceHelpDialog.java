/*
 * Shows a simulated audience poll as a bar graph over the four answer options. setupBars stores
 * the option views and calls populateBars, which builds one Bar per option, attaches each Bar to
 * its option view, and then swaps values so the correct option gets a chosen share. show() opens
 * the window and, one second later, hands the shared bars list to the graph. The graph's
 * animation-end callback enables the OK button, and clicking OK notifies the listener and
 * dismisses the dialog. setupBars has to run before show(), because the delayed task uses whatever
 * bars holds at that moment.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.common.display.DisplayMetricsHelper;
import com.teldezo.trieuphu.res.R;
import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.ui.widget.QuestionOptionView;
import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import java.util.ArrayList;
import java.util.Random;

public class AudienceHelpDialog extends BaseDialog {
	private static final String TAG = "AudienceHelpDialog";
	
	public interface AudienceHelpListener {
		void onOk();
	}	// end of : interface AudienceHelpListener
	
	/**
	 * When true, populateBars gives the correct option one fixed share and every other visible
	 * option the remainder, instead of a random four-way split.
	 */
	private boolean useFixedPercentages = false;
	/**
	 * Indexed 0 to 3 by populateBars, which calls setData on each view with its Bar, so the views
	 * and the graph share the same Bar objects.
	 */
	private QuestionOptionView[] options = null;
	/**
	 * The same list object is cleared and refilled by populateBars, and is passed to the graph in
	 * show().
	 */
	private ArrayList<Bar> bars = null;
	private BarGraph barGraph = null;
	private Button okButton = null;
	private AudienceHelpListener listener = null;
	
	public AudienceHelpDialog(final Context context) {
		super(context);
		try {
			// The feature request must come before setContentView, because Android rejects feature
			// requests once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.app__playing_help_audience_dialog);
			LocaleHelper.setBaseLayoutDirectionLTR(this);
			// OK button.
			okButton = (Button) findViewById(R.id.atp__activity_player_layout_help_audience_button_ok);
			okButton.setOnClickListener(this);
			// graph.
			barGraph = (BarGraph) findViewById(R.id.atp__activity_player_layout_help_audience_bargraph);
			// OK is enabled only from this callback, which fires when the graph finishes animating
			// the bars passed in show().
			barGraph.setOnBarGraphListener(new BarGraph.OnAnimationListener() {
				@Override
				public void onAnimationEnd() {
					if (okButton != null) {
						okButton.setEnabled(true);	// enable OK once the graph calls back.
					}
				}	// end of : onAnimationEnd()
			});
			// create data.
			bars = new ArrayList<Bar>(4);
			// Per BaseDialog, the width becomes 70% of the screen in landscape or 90% in portrait,
			// and the height wraps its content.
			resizeToScreenFraction();
		}
		catch (Exception e) {
			Logger.error(TAG, "LoginDialog", e);
		}
	}	// end of : AudienceHelpDialog(Context)
	
	private void populateBars() {
		if (bars != null) {
			bars.clear();
		}
		else {
			bars = new ArrayList<Bar>(4);
		}
		Random random = new Random();
		Resources resources = getContext().getResources();
		Bar bar = null;
		int[] percentage = null;
		int correctIndex = 0;
		int maxIndex = 0;
		// nextInt(2) yields only 0 or 1, which picks between the two random layouts below.
		int type = random.nextInt(2);
		float temp = 0;
		String savedLabel = "";
		if (useFixedPercentages) {
			type = 0;
			percentage = new int[2];
			// Example: if nextInt returns 22, then 73 and 27, so the correct option shows 73%,
			// each visible wrong option 27%, and each hidden option 0%.
			percentage[0] = random.nextInt(50) + 51;	// 51-100
			percentage[1] = 100 - percentage[0]; // 0-49
			for (int i = 0; i < 4; i++) {
				bar = new Bar();
				bar.setAnimatedValue(0.0F);
				if (options[i].isCorrect()) {
					bar.setValue((float) percentage[type + 0]);
					bar.setValueString(String.format("%d%%", percentage[type + 0]));
				}
				else {
					if (options[i].getVisibility() == View.VISIBLE) {
						bar.setValue((float) percentage[type + 1]);
						bar.setValueString(String.format("%d%%", percentage[type + 1]));
					}
					else {
						bar.setValue(0.0F);
						bar.setValueString(String.format("%d%%", 0));
					}
				}
				bars.add(bar);
				options[i].setData(bar);
			}	// end of : for()
		}	// end of : if (useFixedPercentages)
		else if (type == 0) {
			percentage = new int[4];
			correctIndex = 0;
			maxIndex = 0;
			// p0 is 0..96, p1 is 0..97-p0 and p2 is 0..97-p0-p1, so every bound stays positive and
			// p3 is at least 3. Example: 40, 30, 10 give p3 = 20.
			percentage[0] = random.nextInt(97);
			percentage[1] = random.nextInt(98 - percentage[0]);
			percentage[2] = random.nextInt(98 - percentage[0] - percentage[1]);
			percentage[3] = 100 - (percentage[0] + percentage[1] + percentage[2]);
			for (int i = 0; i < 4; i++) {
				// The strict comparison keeps the first index when values tie.
				if (percentage[i] > percentage[maxIndex]) {
					maxIndex = i;
				}
				bar = new Bar();
				bar.setAnimatedValue(0.0F);	// set animated percentage value to zero.
				bar.setValue((float) percentage[i]);
				bar.setValueString(String.format("%d%%", percentage[i]));
				bars.add(bar);
				options[i].setData(bar);
				if (options[i].isCorrect()) {
					correctIndex = i;
				}
			}
			// Give the highest share to the correct option.
			if (maxIndex != correctIndex) {
				temp = options[maxIndex].getData().getValue();
				savedLabel = options[maxIndex].getData().getValueString();
				options[maxIndex].getData().setValue(options[correctIndex].getData().getValue());
				options[correctIndex].getData().setValue(temp);
				options[maxIndex].getData().setValueString(options[correctIndex].getData().getValueString());
				options[correctIndex].getData().setValueString(savedLabel);
			}
		}
		else if (type == 1) {
			percentage = new int[4];
			// Slot 1 is at most slot 0, and slots 2 and 3 stay small enough that slot 0 is never
			// below any other. Example: 40 and 38 leave p2 in 0..19; 12 gives p3 = 10.
			float max_1 = random.nextInt(9) + 36;	// 36-44
			float max_2 = max_1 - random.nextInt(5);	// 32-44
			percentage[0] = (int) max_1;
			percentage[1] = (int) max_2;
			percentage[2] = random.nextInt(98 - percentage[0] - percentage[1]);
			percentage[3] = 100 - (percentage[0] + percentage[1] + percentage[2]);
			for (int i = 0; i < 4; i++) {
				bar = new Bar();
				bar.setAnimatedValue(0.0F);	// set animated percentage value to zero.
				bar.setValue((float) percentage[i]);
				bar.setValueString(String.format("%d%%", percentage[i]));
				bars.add(bar);
				options[i].setData(bar);
				if (options[i].isCorrect()) {
					correctIndex = i;
				}
			}
			// Moves slot 0's value and label onto the correct option by swapping.
			if (0 != correctIndex) {
				temp = options[0].getData().getValue();
				savedLabel = options[0].getData().getValueString();
				options[0].getData().setValue(options[correctIndex].getData().getValue());
				options[correctIndex].getData().setValue(temp);
				options[0].getData().setValueString(options[correctIndex].getData().getValueString());
				options[correctIndex].getData().setValueString(savedLabel);
			}
		}
		else {
			percentage = new int[4];
			float max_1 = random.nextInt(9) + 36;	// 36-44
			float max_2 = max_1 - random.nextInt(5);	// 32-44
			percentage[0] = (int) max_1;
			percentage[1] = (int) max_2;
			percentage[2] = random.nextInt(98 - percentage[0] - percentage[1]);
			percentage[3] = 100 - (percentage[0] + percentage[1] + percentage[2]);
			for (int i = 0; i < 4; i++) {
				bar = new Bar();
				bar.setAnimatedValue(0.0F);	// set animated percentage value to zero.
				bar.setValue((float) percentage[i]);
				bar.setValueString(String.format("%d%%", percentage[i]));
				bars.add(bar);
				options[i].setData(bar);
				if (options[i].isCorrect()) {
					correctIndex = i;
				}
			}
			if (1 != correctIndex) {
				temp = options[1].getData().getValue();
				savedLabel = options[1].getData().getValueString();
				options[1].getData().setValue(options[correctIndex].getData().getValue());
				options[correctIndex].getData().setValue(temp);
				options[1].getData().setValueString(options[correctIndex].getData().getValueString());
				options[correctIndex].getData().setValueString(savedLabel);
			}
		}
		// Apply colors.
		for (Bar tempBar : bars) {
			tempBar.setColor(resources.getColor(R.color.atp__activity_player_layout_help_audience));
			tempBar.setLabelColor(Color.WHITE);
		}
		
	}	// end of : populateBars()
	
	public void setListener(AudienceHelpListener listener) {
		this.listener = listener;
	}	// end of : setListener(AudienceHelpListener)
	
	/**
	 * Each call rebuilds all four bars from the given options.
	 */
	public void setupBars(final boolean useFixedPercentages, final QuestionOptionView[] options) {
		this.useFixedPercentages = useFixedPercentages;
		this.options = options;
		populateBars();
	}	// end of : setupBars(boolean, QuestionOptionView[])
	
	@Override
	public void onClick(final View view) {
		try {
			if (view.getId() == R.id.atp__activity_player_layout_help_audience_button_ok) {
				if (listener != null) {
					listener.onOk();
				}
			}
			dismiss();
		}
		catch (Exception e) {
			Logger.error(TAG, "onClick", e);
		}
	}	// end of : onClick(View)
	
	@Override
	public void show() {
		super.show();
		// Runs one second after the window opens. The padding scales 7 px per 480 px of screen
		// width, so on a 1080 px screen it is 7*1080/480 = 15 after integer division.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DisplayMetricsHelper displayMetrics = new DisplayMetricsHelper(getContext());
				barGraph.setPaddingFromBolder(7 * displayMetrics.screenWidth / 480);
				barGraph.setBars(bars, true);
			}	// end of : run()
		}, 1000);
	}	// end of : show()
	
}	// end of : class AudienceHelpDialog
