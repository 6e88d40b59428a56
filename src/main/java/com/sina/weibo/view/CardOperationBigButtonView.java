/*
 * Extends CardOperationButtonView with three optional listeners. When a ButtonActionListener is
 * set, onClick gives it the tap. Otherwise, once a button is set, onClick reports CLICKSTATE to
 * the ActionListener and lets the parent run the button. The parent's start and finish hooks are
 * extended, each after the parent's own handling: the ActionListener hears RESULTSTATE and the
 * ActionResultListener hears SUCCESS or FAILED.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.view.ActionResult;
import com.sina.weibo.card.view.ActionResultListener;
import com.sina.weibo.models.BottomButton;

/**
 * A card's big operation button. With a {@link ButtonActionListener} a tap goes to that listener
 * alone; otherwise the tap runs the button as a {@link CardOperationButtonView} does, telling the
 * {@link ActionListener} of the tap and of the running request and the
 * {@link ActionResultListener} of the result.
 */
public class CardOperationBigButtonView extends CardOperationButtonView {

	/** Told when the button is tapped (CLICKSTATE) and when its request starts (RESULTSTATE). */
	public interface ActionListener {
		void onActionChanging(BottomButton.State state, BottomButton button);
	}

	/** Takes over the tap of the button, with the button's index (0). */
	public interface ButtonActionListener {
		void onButtonClick(int index);
	}

	/** The icon's size, the size of the name below it and the space between them. */
	public static class ButtonSizes {
		public final int iconWidth;
		public final int iconHeight;
		public final int width;
		public final int height;
		public final int iconPadding;

		public ButtonSizes(int iconWidth, int iconHeight, int width, int height, int iconPadding) {
			this.iconWidth = iconWidth;
			this.iconHeight = iconHeight;
			this.width = width;
			this.height = height;
			this.iconPadding = iconPadding;
		}
	}

	private ActionListener changingListener;
	private ButtonActionListener buttonActionListener;
	private ActionResultListener resultListener;

	public CardOperationBigButtonView(Context context) {
		this(context, null);
	}

	public CardOperationBigButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setJsonButton(JsonButton button) {
		// Hands the button to the parent view, where the click and the hooks read it as button.
		setButton(button);
	}

	public void setActionListener(ActionListener actionListener) {
		changingListener = actionListener;
	}

	/**
	 * Two overloads share this name, so a bare null argument is ambiguous and needs a cast to pick
	 * one.
	 */
	public void setActionListener(ButtonActionListener buttonActionListener) {
		this.buttonActionListener = buttonActionListener;
	}

	public void setResulteListener(ActionResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/** The card item the button belongs to; its action does not use it. */
	public void setItemid(String itemid) {
	}

	/** The mark of the timeline card the button belongs to; its action does not use it. */
	public void setmMark(String mark) {
	}

	/** Sets the space under the icon; the caller sizes the view. */
	public void setButtonSizes(ButtonSizes buttonSizes) {
		// Only the icon padding is applied here.
		setCompoundDrawablePadding(buttonSizes.iconPadding);
	}

	@Override
	public void onClick(View v) {
		if (buttonActionListener != null) {
			// The index is always 0, because the big view holds a single button.
			buttonActionListener.onButtonClick(0);
		} else if (button != null) {
			// Reached only when no ButtonActionListener is set and a button is set; with neither,
			// a tap does nothing.
			if (changingListener != null) {
				// Every report wraps the current button in a new BottomButton.
				changingListener.onActionChanging(BottomButton.State.CLICKSTATE, new BottomButton(button, false));
			}
			super.onClick(v);
		}
	}

	@Override
	protected void onActionStarted() {
		// RESULTSTATE reaches the listener only after the parent has handled the start.
		super.onActionStarted();
		if (changingListener != null) {
			changingListener.onActionChanging(BottomButton.State.RESULTSTATE, new BottomButton(button, false));
		}
	}

	@Override
	protected void onActionFinished(boolean success) {
		super.onActionFinished(success);
		if (resultListener != null) {
			// The parent's boolean is mapped to SUCCESS or FAILED and passed on together with the
			// button.
			resultListener.onResultChanged(success ? ActionResult.SUCCESS : ActionResult.FAILED, button);
		}
	}
}
