/*
 * Builds a red-envelope layout in code from dp sizes converted to pixels and puts it first among
 * the children, centred vertically. Each bind gives the card info to one reused binder through
 * ButtonBinder.bind and then hands the binder to the layout, whose onBindButton callback reaches
 * bindButton: a null button is hidden, a present one shown with the statistic info and a listener
 * that performs the card's action. Without card info the view measures as zero.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.sina.weibo.business.CardActionManager;
import com.sina.weibo.card.model.JsonButton;
import com.sina.weibo.card.model.MblogCardInfo;
import com.sina.weibo.card.widget.RedEnvelopeLayout;
import com.sina.weibo.utils.DisplayUtils;
import com.sina.weibo.view.CardOperationBigButtonView;

public class SmallPageRedEnvelopeView extends BaseSmallPageView {

	private RedEnvelopeLayout envelopeLayout;
	private RedEnvelopeLayout.ButtonBinder buttonBinder = new EnvelopeButtonBinder();

	public SmallPageRedEnvelopeView(Context context) {
		super(context);
	}

	@Override
	protected void initContent() {
		RedEnvelopeLayout.RedEnvelopeConfig config = new RedEnvelopeLayout.RedEnvelopeConfig();
		config.layoutHeight  =  DisplayUtils.dipToPx(60);
		config.spacing  =  DisplayUtils.dipToPx(5);
		config.topMargin  =  DisplayUtils.dipToPx(10);
		config.bottomMargin  =  DisplayUtils.dipToPx(7);
		config.innerSpacing  =  DisplayUtils.dipToPx(4);
		config.layoutWidth  =  DisplayUtils.dipToPx(70);
		config.buttonTopMargin  =  DisplayUtils.dipToPx(8);
		config.buttonMargin  =  DisplayUtils.dipToPx(23);
		config.buttonSizes  =  new CardOperationBigButtonView.ButtonSizes(DisplayUtils.dipToPx(30), DisplayUtils.dipToPx(30), DisplayUtils.dipToPx(54),
				DisplayUtils.dipToPx(20), DisplayUtils.dipToPx(5));

		envelopeLayout = new RedEnvelopeLayout(getContext(), config);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Index 0 places the layout before any other child; true keeps this insertion from
		// requesting a layout pass.
		addViewInLayout(envelopeLayout, 0, params, true);
	}

	@Override
	protected void bindData() {
		// The binder is filled with the current card first and only then set on the layout.
		RedEnvelopeLayout.ButtonBinder.bind(buttonBinder, cardInfo);
		envelopeLayout.setButtonBinder(buttonBinder);
	}

	public int getViewType() {
		return 6;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A view with no card measures 0 by 0, so an empty card leaves no gap.
		if (cardInfo == null) {
			setMeasuredDimension(0, 0);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void refreshTheme() {
		super.refreshTheme();
		// 皮肤变化时候更新的样式
		envelopeLayout.refreshTheme();
	}

	private void bindButton(JsonButton button, CardOperationBigButtonView buttonView) {
		if (button == null) {
			buttonView.setVisibility(View.GONE);
		} else {
			buttonView.setVisibility(View.VISIBLE);
			buttonView.setStatisticInfo(getStatisticInfo());
			// The listener holds the card bound at this moment, and a click passes it with this
			// view's context to CardActionManager.
			buttonView.setActionListener(new ButtonActionListener(cardInfo));
		}
	}

	class EnvelopeButtonBinder extends RedEnvelopeLayout.ButtonBinder {

		@Override
		public void onBindButton(JsonButton button, CardOperationBigButtonView btnView) {
			bindButton(button, btnView);
		}

	}

	private class ButtonActionListener implements CardOperationBigButtonView.ButtonActionListener {

		private MblogCardInfo cardInfo;

		public ButtonActionListener(MblogCardInfo cardInfo) {
			this.cardInfo = cardInfo;
		}

		@Override
		public void onButtonClick(int pos) {
			CardActionManager.getInstance().performAction(getContext(), cardInfo);
		}
	}

}
