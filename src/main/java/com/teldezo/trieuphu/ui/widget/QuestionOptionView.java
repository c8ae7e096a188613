/*
 * Answer button for one of four options, A to D, with a label and a background image. Its State
 * steps through NORMAL, SELECTED, TRUE, WRONG and DISABLE, and each state picks a background
 * drawable and an animation. setAnswer resets the view to NORMAL, makes it visible and shows text
 * such as "A: …". The public option field must be set from outside before setText or setData run,
 * because both read its name; setData also names the chart Bar after it.
 */
package com.teldezo.trieuphu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldezo.trieuphu.model.Question;
import com.teldezo.trieuphu.res.R;
import com.echo.holographlibrary.Bar;

public class QuestionOptionView extends RelativeLayout {

	private TextView textView = null;
	private ImageView backgroundView = null;
	private State state = null;
	private Context context = null;
	private Question.Option answer = null;
	private Bar data = null;
	public Option option = null;
	private Animation chooseAnimation = null;
	private Animation trueAnimation = null;

	public enum Option {
		A(0), B(1), C(2), D(3);
		private final int index;

		private Option(int index) {
			this.index = index;
		}

		/**
		 * Returns null for any index outside 0 to 3.
		 */
		public static Option fromIndex(int index) {
			switch (index) {
			case 0:
				return A;
			case 1:
				return B;
			case 2:
				return C;
			case 3:
				return D;
			}
			return null;
		}

		public int getIndex() {
			return index;
		}
	}

	public QuestionOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public QuestionOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		chooseAnimation = AnimationUtils.loadAnimation(this.context, R.anim.app__answer_choose);
		trueAnimation = AnimationUtils.loadAnimation(this.context, R.anim.app__answer_true);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.app__playing_answer, this);
		this.textView = (TextView) findViewById(R.id.atp__activity_player_layout_play_answer_textview);
		this.backgroundView = (ImageView) findViewById(R.id.atp__activity_player_layout_play_answer_rootview);
		// state is still null here, so the equality guard in setState does not skip this call, and
		// the NORMAL background gets applied.
		this.setState(State.NORMAL);
	}

	public boolean isCorrect() {
		if (this.answer != null) {
			return answer.correct;
		}
		// With no answer bound, the option counts as not correct.
		return false;
	}

	public Bar getData() {
		return this.data;
	}

	public State getState() {
		return this.state;
	}

	public void setAnswer(Question.Option ans) {
		// Clears the styling from the previous question. DISABLE hid the view, which is why
		// visibility is restored next.
		if (this.state != State.NORMAL) {
			this.setState(State.NORMAL);
		}
		this.setVisibility(View.VISIBLE);
		this.answer = ans;
		// A null answer leaves the previous label text in place.
		if (this.answer != null) {
			setText(this.answer.text);
		}
	}

	public void setData(Bar data) {
		this.data = data;
		if (this.data != null) {
			this.data.setName(this.option.toString());
		}
	}

	public void setState(State state) {
		// Setting the same state again returns early, so selecting twice does not restart the
		// choose animation. If the background view is missing, the state also stays unchanged.
		if (this.state == state || this.backgroundView == null) {
			return;
		}
		this.state = state;
		switch (this.state) {
		case NORMAL:
			this.backgroundView
					.setBackgroundResource(R.drawable.app__bg_option_default);
			this.clearAnimation();
			break;
		case SELECTED:
			this.backgroundView
					.setBackgroundResource(R.drawable.app__bg_option_selected);
			this.startAnimation(this.chooseAnimation);
			break;
		case TRUE:
			this.backgroundView.setBackgroundResource(R.drawable.app__bg_option_true);
			// The choose animation is cleared before the true animation starts, so only one runs.
			this.clearAnimation();
			this.startAnimation(this.trueAnimation);
			break;
		case WRONG:
			this.backgroundView.setBackgroundResource(R.drawable.app__bg_option_wrong);
			this.clearAnimation();
			break;
		case DISABLE:
			// DISABLE only hides the view and leaves background and animation alone; INVISIBLE
			// keeps its layout space, so the other options do not shift.
			this.setVisibility(View.INVISIBLE);
			break;
		default:
			this.backgroundView.setBackgroundResource(R.drawable.app__bg_option_default);
			break;
		}
	}

	public void setText(String text) {
		if (this.textView != null && text != null) {
			// Example: option B with text "Paris" shows "B: Paris".
			this.textView.setText(String.format("%s: %s", this.option.toString(), text));
		}
	}

	public enum State {
		NORMAL, SELECTED, TRUE, WRONG, DISABLE;
	}

}
