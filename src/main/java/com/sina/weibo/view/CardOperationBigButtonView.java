package com.sina.weibo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.view.ActionResult;
import com.sina.weibo.card.view.ActionResultListener;
import com.sina.weibo.models.BottomButton;
import com.sina.weibo.models.StatisticInfo4Serv;

/**
 * A card's big operation button: the {@link JsonButton}'s name under its icon. With a
 * {@link ButtonActionListener} a tap goes to that listener alone; otherwise the tap runs the button
 * through {@link ButtonActionHelper}, telling the {@link ActionListener} of the tap and of the
 * running request and the {@link ActionResultListener} of the result.
 */
public class CardOperationBigButtonView extends TextView implements View.OnClickListener {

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

	private JsonButton button;
	private ButtonAction action;
	private ActionListener actionListener;
	private ButtonActionListener buttonActionListener;
	private ActionResultListener resultListener;
	private StatisticInfo4Serv statisticInfo;
	private ButtonSizes buttonSizes;
	private String itemid;
	private String mark;

	public CardOperationBigButtonView(Context context) {
		this(context, null);
	}

	public CardOperationBigButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
	}

	public void setJsonButton(JsonButton button) {
		this.button = button;
		action = new ButtonAction(getContext(), button);
		action.setStatisticInfo(statisticInfo);
		updateText();
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setActionListener(ButtonActionListener buttonActionListener) {
		this.buttonActionListener = buttonActionListener;
	}

	public void setResulteListener(ActionResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setStatisticInfo(StatisticInfo4Serv statisticInfo) {
		this.statisticInfo = statisticInfo;
		if (action != null) {
			action.setStatisticInfo(statisticInfo);
		}
	}

	/** The card item the button belongs to. */
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	/** The mark of the timeline card the button belongs to. */
	public void setmMark(String mark) {
		this.mark = mark;
	}

	/** Sizes the icon and the space under it; the caller sizes the view. */
	public void setButtonSizes(ButtonSizes buttonSizes) {
		this.buttonSizes = buttonSizes;
		setCompoundDrawablePadding(buttonSizes.iconPadding);
	}

	@Override
	public void onClick(View v) {
		if (buttonActionListener != null) {
			buttonActionListener.onButtonClick(0);
		} else if (action != null) {
			if (actionListener != null) {
				actionListener.onActionChanging(BottomButton.State.CLICKSTATE, new BottomButton(button, false));
			}
			action.performAction();
		}
	}

	/** The button's name; disabled while its request runs. */
	private void updateText() {
		setText(button.getName());
		setEnabled(!button.isDoingDefaultAction());
	}

	private class ButtonAction extends ButtonActionHelper {

		ButtonAction(Context context, JsonButton button) {
			super(context, button);
		}

		@Override
		protected void onDrawableLoaded(Drawable drawable) {
			if (buttonSizes != null) {
				drawable.setBounds(0, 0, buttonSizes.iconWidth, buttonSizes.iconHeight);
			} else {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			setCompoundDrawables(null, drawable, null, null);
		}

		@Override
		public void onActionStarted(int action) {
			updateText();
			if (actionListener != null) {
				actionListener.onActionChanging(BottomButton.State.RESULTSTATE, new BottomButton(button, false));
			}
		}

		@Override
		public void onActionFinished(int action, boolean success) {
			updateText();
		}

		@Override
		public void onResult(boolean isSuccess) {
			if (resultListener != null) {
				resultListener.onResultChanged(isSuccess ? ActionResult.SUCCESS : ActionResult.FAILED, button);
			}
		}
	}
}
