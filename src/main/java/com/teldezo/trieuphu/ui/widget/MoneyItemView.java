/*
 * Row of the prize ladder that inflates a background image and a level label. bind stores a
 * TimeCount, shows its count zero-padded and styles the row against the current question number.
 * updateLevelState reads data.count, so bind or setData must run first.
 */
package com.teldezo.trieuphu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.adapter.TimeCount;

public class MoneyItemView extends RelativeLayout {

	private Context context = null;
	private ImageView imageView = null;
	private TextView levelView = null;
	private TimeCount data = null;

	public MoneyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public MoneyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.app__milestone_item, this);
		this.imageView = (ImageView) findViewById(R.id.atp__activity_player_layout_money_item_view_imageview);
		this.levelView = (TextView) findViewById(R.id.atp__activity_player_layout_money_item_view_textview_level);
	}

	/**
	 * The checks run in order: the current question first, then milestone levels 5, 10 and 15,
	 * then levels at or above the current one, then the passed levels below it. With current 7,
	 * row 7 gets the current background, row 10 the milestone colour, row 9 stays white, and row 3
	 * takes the passed colour. Row 5 also keeps the milestone colour, because that branch comes
	 * before the passed one.
	 */
	public void updateLevelState(int currentQuestion) {
		// Resets to white on every call, so each branch only has to set colours that differ from
		// the default.
		this.levelView.setTextColor(context.getResources().getColor(R.color.white));
		if (data.count == currentQuestion) {
			imageView.setImageResource(R.drawable.app__bg_money_current);
			// A milestone that is also the current question keeps the milestone text colour on top
			// of the current background.
			if (data.count == 5 || data.count == 10 || data.count == 15) {
				levelView.setTextColor(context.getResources().getColor(
						R.color.atp__activity_player_layout_money_textview_miletone));
			}

		}else if(this.data.count == 5 || this.data.count == 10 || this.data.count == 15){
			imageView.setImageResource(R.drawable.app__bg_money_normal);
			levelView.setTextColor(context.getResources().getColor(
					R.color.atp__activity_player_layout_money_textview_miletone));
		}
		else if (data.count >= currentQuestion) {
			imageView.setImageResource(R.drawable.app__bg_money_normal);
		}  else {
			imageView.setImageResource(R.drawable.app__bg_money_normal);
			levelView.setTextColor(context.getResources().getColor(
					R.color.atp__activity_player_layout_money_textview_pass));
		}
	}

	public void bind(TimeCount data, int currentQuestion) {
		this.data = data;
		// data is stored before the null check, so getData returns whatever was last bound, even
		// null.
		if (this.data == null || this.imageView == null
				|| this.levelView == null) {
			return;
		}
		// "%02d" pads single digits, so 5 shows as "05".
		this.levelView.setText(String.format("%02d", this.data.count));
		updateLevelState(currentQuestion);
	}

	public TimeCount getData() {
		return data;
	}

	public void setData(TimeCount data) {
		// With 0 as the current question, no positive count matches as current or passed, so rows
		// show only normal or milestone styling.
		this.bind(data, 0);
	}

}
