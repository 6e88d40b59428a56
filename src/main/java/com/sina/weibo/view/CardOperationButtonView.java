/*
 * Shows a card's button by its name and runs the button's action on a tap. setButton wraps the
 * button in a new inner ButtonAction, which passes the helper's start and finish callbacks back to
 * this view. Each callback re-reads the button's name and busy flag before any ActionListener is
 * told the result. Statistic info can be set before or after setButton, because both paths hand it
 * to the current action.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.models.StatisticInfo4Serv;

/**
 * Shows a card's {@link JsonButton} by its name; a tap runs the button through
 * {@link ButtonActionHelper}, and the {@link ActionListener} hears when its request has ended.
 */
public class CardOperationButtonView extends TextView implements View.OnClickListener {

	/** Told when the request of a button's action has ended; the button holds its new state. */
	public interface ActionListener {
		void onActionFinished(JsonButton button, boolean success);
	}

	protected JsonButton button;
	/**
	 * Rebuilt by every setButton and null until the first call; until then, taps do nothing.
	 */
	private ButtonAction action;
	private ActionListener actionListener;
	private StatisticInfo4Serv statisticInfo;

	public CardOperationButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
	}

	public void setButton(JsonButton button) {
		this.button = button;
		// Any previous action is dropped. The button must be non-null, because updateText reads
		// its name at once.
		action = new ButtonAction(getContext(), button);
		action.setStatisticInfo(statisticInfo);
		updateText();
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setStatisticInfo(StatisticInfo4Serv statisticInfo) {
		this.statisticInfo = statisticInfo;
		if (action != null) {
			action.setStatisticInfo(statisticInfo);
		}
	}

	@Override
	public void onClick(View v) {
		if (action != null) {
			action.performAction();
		}
	}

	/** The button's name; disabled while its request runs. */
	private void updateText() {
		setText(button.getName());
		setEnabled(!button.isDoingDefaultAction());
	}

	/** The request of the button's action has started. */
	protected void onActionStarted() {
		updateText();
	}

	protected void onActionFinished(boolean success) {
		// The text is refreshed first, so the listener sees the view already in the button's new
		// state.
		updateText();
		if (actionListener != null) {
			actionListener.onActionFinished(button, success);
		}
	}

	/**
	 * Not static, so it can call back into the view that owns it; the helper's action code is not
	 * passed on.
	 */
	private class ButtonAction extends ButtonActionHelper {

		ButtonAction(Context context, JsonButton button) {
			super(context, button);
		}

		@Override
		public void onActionStarted(int action) {
			CardOperationButtonView.this.onActionStarted();
		}

		@Override
		public void onActionFinished(int action, boolean success) {
			CardOperationButtonView.this.onActionFinished(success);
		}
	}
}
