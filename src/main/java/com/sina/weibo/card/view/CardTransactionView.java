/*
 * Shows a transaction card: an optional picture, a sub-title and three description lines, all read
 * from a CardTransantion. createContentView inflates the layout, caches the text and image views,
 * and makes a tap on the picture area open the card. setCardInfo keeps the card only when its type
 * matches, and bindContent then fills the views. hideRightArrow recolors the texts and reads the
 * card's desc2 color code, so both it and bindContent rely on a matching card having been set.
 */
package com.sina.weibo.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardTransantion;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.utils.image.ImageLoader2;

public class CardTransactionView extends BaseCardView {
	private ImageView picView;
	private TextView titleSubView;
	private TextView desc1View;
	private TextView desc2View;
	private TextView desc3View;
	CardTransantion transactionCard;
	private View picRootView;

	public CardTransactionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardTransactionView(Context context) {
		super(context);
	}

	@Override
	protected View createContentView() {
		View v = View.inflate(getContext(), R.layout.card_transation_view,
				null);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		picView = (ImageView) v.findViewById(R.id.ivCardPic);
		titleSubView = (TextView) v.findViewById(R.id.tvTitleSub);
		desc1View = (TextView) v.findViewById(R.id.tvDesc1);
		desc2View = (TextView) v.findViewById(R.id.tvDesc2);
		desc3View = (TextView) v.findViewById(R.id.tvDesc3);
		picRootView = v.findViewById(R.id.ivCardPicRoot);
		// One listener is created per content view and forwards each tap on the picture frame to
		// openCard().
		OnClickListener picClickListener = new PicClickListener(this);
		picRootView.setOnClickListener(picClickListener);
	}

	@Override
	public void setCardInfo(PageCardInfo cardInfo) {
		if (cardInfo != null && cardInfo instanceof CardTransantion) {
			super.setCardInfo(cardInfo);
			transactionCard = (CardTransantion) cardInfo;

		}
	}

	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		titleSubView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
		desc1View.setTextColor(themeManager.getColor(R.color.main_content_button_text_color));
		desc3View.setTextColor(themeManager.getColor(R.color.main_content_text_color));
		// desc2 color code: 0 picks the assistant color, 1 the highlight color and 2 the button
		// text color; any other value leaves desc2 with its current color.
		switch (transactionCard.getDesc2_color()) {
		case 0:
			desc2View.setTextColor(themeManager
					.getColor(R.color.main_assistant_text_color));
			break;
		case 1:
			desc2View.setTextColor(themeManager
					.getColor(R.color.main_highlight_text_color));
			break;
		case 2:
			desc2View.setTextColor(themeManager
					.getColor(R.color.main_content_button_text_color));
			break;
		}
	}

	@Override
	protected void bindContent() {
		String pic_url = transactionCard.getPic_url();
		// A null or empty picture URL hides the whole picture frame, so no empty placeholder takes
		// space.
		if (TextUtils.isEmpty(pic_url)) {
			picRootView.setVisibility(View.GONE);
		} else {
			picRootView.setVisibility(View.VISIBLE);
			ImageLoader2.getInstance().displayImage(picView, pic_url,
					new ImageLoadTask(picView, pic_url, ImageLoadTask.ImageType.Picture));
		}

		// The four texts are set on every bind, so values from an earlier card are always
		// replaced.
		titleSubView.setText(transactionCard.getTitle_sub());
		desc1View.setText(transactionCard.getDesc1());
		desc2View.setText(transactionCard.getDesc2());
		desc3View.setText(transactionCard.getDesc3());
	}

	@Override
	protected int getEmptyHeight() {
		// Height used when the card has no content, read from the card_guide_height dimension.
		return getResources().getDimensionPixelSize(R.dimen.card_guide_height);
	}

	/** A tap of the picture opens the card. */
	static class PicClickListener implements OnClickListener {
		private final CardTransactionView owner;

		PicClickListener(CardTransactionView owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.openCard();
		}
	}
}
