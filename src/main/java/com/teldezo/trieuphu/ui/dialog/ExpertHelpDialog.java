/*
 * Runs the call-an-expert help: the dialog first shows four helper tiles. Picking one hides the
 * tiles, copies that helper into the answer view, plays a random call sound at once, and one
 * second later reveals text naming the letter of the correct option taken from the views passed to
 * setOptions. OK notifies the listener and dismisses. setOptions should be called before a helper
 * is picked, or the answer falls back to A.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.common.log.Logger;
import com.teldezo.trieuphu.ui.widget.HelperView;
import com.teldezo.trieuphu.ui.widget.QuestionOptionView;
import com.teldezo.trieuphu.util.GameSounds;

import java.util.Random;

public class ExpertHelpDialog extends BaseDialog {
	private static final String TAG = "ExpertHelpDialog";
	
	public interface ExpertHelpListener {
		void onOk();
	}	// end of : interface ExpertHelpListener
	
	private ExpertHelpListener listener = null;
	/**
	 * Scanned by showAnswer for the first view reporting isCorrect.
	 */
	private QuestionOptionView[] options = null;
	/**
	 * Used to pick which call sound plays.
	 */
	private Random random = null;
	private GameSounds soundPlayer = null;
	private TextView answerText = null;
	private View helperRoot = null;
	private HelperView helper01 = null;
	private HelperView helper02 = null;
	private HelperView helper03 = null;
	private HelperView helper04 = null;
	private View answerRoot = null;
	private HelperView answerView = null;
	
	public ExpertHelpDialog(final Context context) {
		super(context);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.app__playing_help_expert_dialog);
			LocaleHelper.setBaseLayoutDirectionLTR(this);
			// Shared sound player obtained from GameSounds.getInstance with this dialog's context.
			soundPlayer = GameSounds.getInstance(context);
			random = new Random();
			
			answerText = (TextView) findViewById(R.id.atp__activity_player_layout_help_call_textview);
			// Cleared so no text shows before showAnswer fills it in.
			answerText.setText("");
			findViewById(R.id.atp__activity_player_layout_help_call_button_ok).setOnClickListener(this);
			
			helperRoot = findViewById(R.id.atp__activity_player_layout_help_call_helper_root);
			answerRoot = findViewById(R.id.atp__activity_player_layout_help_call_answer_root);
			helper01 = ((HelperView) findViewById(R.id.atp__activity_player_layout_help_call_helper_01));
			helper02 = ((HelperView) findViewById(R.id.atp__activity_player_layout_help_call_helper_02));
			helper03 = ((HelperView) findViewById(R.id.atp__activity_player_layout_help_call_helper_03));
			helper04 = ((HelperView) findViewById(R.id.atp__activity_player_layout_help_call_helper_04));
			answerView = ((HelperView) findViewById(R.id.atp__activity_player_layout_help_call_answer));
			
			helper01.setOnClickListener(this);
			helper02.setOnClickListener(this);
			helper03.setOnClickListener(this);
			helper04.setOnClickListener(this);
			
			helper01.setHelpContent(getContext().getString(R.string.app__playing_expert_01), R.drawable.app__ic_call_expert_01);
			helper02.setHelpContent(getContext().getString(R.string.app__playing_expert_02), R.drawable.app__ic_call_expert_02);
			helper03.setHelpContent(getContext().getString(R.string.app__playing_expert_03), R.drawable.app__ic_call_expert_03);
			helper04.setHelpContent(getContext().getString(R.string.app__playing_expert_04), R.drawable.app__ic_call_expert_04);
			
			// The dialog starts with the helper tiles shown and the answer area hidden.
			// onHelperSelected and showAnswer reverse this.
			helperRoot.setVisibility(View.VISIBLE);
			answerRoot.setVisibility(View.INVISIBLE);
			resizeToScreenFraction();
		}
		catch (Exception e) {
			Logger.error(TAG, "LoginDialog", e);
		}
	}	// end of : ExpertHelpDialog(Context)
	
	/**
	 * Hides the tiles and fills the answer view at once, then defers showAnswer by one second. An
	 * exception inside the delayed task is logged and not thrown.
	 */
	private void onHelperSelected(final HelperView view) {
		if (helperRoot != null) {
			helperRoot.setVisibility(View.INVISIBLE);
		}
		if (answerView != null) {
			answerView.setData(view);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					showAnswer();
				}
				catch (Exception e) {
					Logger.error(TAG, "run", e);
				}
			}
		}, 1000);
		// The index is uniform over callSounds, so every entry can be chosen.
		soundPlayer.playEffect(GameSounds.callSounds[random.nextInt(GameSounds.callSounds.length)]);
	}	// end of : onHelperSelected(HelperView)
	
	private void showAnswer() {
		if (answerRoot != null) {
			answerRoot.setVisibility(View.VISIBLE);
		}
		// Default when options is null or no view reports correct. Null entries in the array are
		// skipped.
		QuestionOptionView.Option option = QuestionOptionView.Option.A;
		if (options != null) {
			for (QuestionOptionView optionView : options) {
				if (optionView != null) {
					if (optionView.isCorrect()) {
						option = optionView.option;
						break;
					}	// end of : if (optionView.isCorrect())
				}	// end of : if (optionView != null)
			}	// end of : for()
		}	// end of : if (options != null)
		int randomValue = new Random().nextInt(100);	// 0-99
		if (randomValue > 100) {
			option = getRandomOptionForMiss(option);
		}
		if (answerText != null) {
			// The option's toString result fills the format argument of the answer string
			// resource.
			answerText.setText(String.format(getContext().getString(R.string.app__playing_expert_answer), option.toString()));
		}
	}	// end of : showAnswer()
	
	/**
	 * Moves to the next option, wrapping D back to A: B gives fromIndex(B index + 1), which is C.
	 */
	private QuestionOptionView.Option getRandomOptionForMiss(QuestionOptionView.Option option) {
		if (option == QuestionOptionView.Option.D) {
			option = QuestionOptionView.Option.A;
		}
		else {
			option = QuestionOptionView.Option.fromIndex(option.getIndex() + 1);
		}
		return option;
	}	// end of : getRandomOptionForMiss(Option)
	
	public void setListener(ExpertHelpListener listener) {
		this.listener = listener;
	}	// end of : setListener(ExpertHelpListener)
	
	public void setOptions(QuestionOptionView[] options) {
		this.options = options;
	}	// end of : setOptions(QuestionOptionView[])
	
	@Override
	public void onClick(View view) {
		try {
			int id = view.getId();
			if (id == R.id.atp__activity_player_layout_help_call_helper_01) {
				onHelperSelected(helper01);
			}
			else if (id == R.id.atp__activity_player_layout_help_call_helper_02) {
				onHelperSelected(helper02);
			}
			else if (id == R.id.atp__activity_player_layout_help_call_helper_03) {
				onHelperSelected(helper03);
			}
			else if (id == R.id.atp__activity_player_layout_help_call_helper_04) {
				onHelperSelected(helper04);
			}
			else if (id == R.id.atp__activity_player_layout_help_call_button_ok) {
				if (listener != null) {
					listener.onOk();
				}
				dismiss();
			}
		}
		catch (Exception e) {
			Logger.error(TAG, "onClick", e);
		}
	}	// end of : onClick(View)
	
}	// end of : class ExpertHelpDialog
