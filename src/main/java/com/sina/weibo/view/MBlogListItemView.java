/*
 * Builds one post row in code: a user row (portrait, name, menu button), the text, and three
 * equal-width bottom buttons. Every one of these views sends its clicks to the single onClick.
 * bindData copies a post into the views and keeps the ItemData for onClick, which chooses the
 * listener and the event by comparing the tapped view. Colours come from the theme in applyTheme,
 * which runs once in the constructor and again at the end of every bindData, so the background
 * flag stored by bindData takes effect there.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.models.StatisticInfo4Serv;
import com.sina.weibo.models.Status;
import com.sina.weibo.models.Trend;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.DisplayUtils;
import com.sina.weibo.utils.UserInfoUtils;
import com.sina.weibo.utils.image.ImageLoader2;

/**
 * One post in a list: the author's portrait and name with a menu button, the text, and a row of
 * bottom buttons (forward, comment, like). Taps on the name and the buttons go to the
 * {@link StatusEventListener}, a tap on the menu button to the {@link OnClickShowMenuListener}.
 */
public class MBlogListItemView extends LinearLayout implements View.OnClickListener {

	/** The post to show and how. */
	public static class ItemData {
		/**
		 * Read directly by bindData, which needs it non-null.
		 */
		Status status;
		/**
		 * Combined with the view's own showPortrait: the portrait appears only when both are true
		 * and the post has a user.
		 */
		boolean showPortrait = true;

		public void setStatus(Status status) {
			this.status = status;
		}

		public void setShowPortrait(boolean showPortrait) {
			this.showPortrait = showPortrait;
		}

		/** This view opens no page, so it needs no statistic info. */
		public void setStatisticInfo(StatisticInfo4Serv statisticInfo) {
		}
	}

	/** Told when the menu button of a post is tapped. */
	public interface OnClickShowMenuListener {
		void onClickShowMenu(View menuButton, Status status);
	}

	private final ImageView portraitView;
	private final MemberTextView nickView;
	private final TextView menuButton;
	private final TextView textView;
	private final LinearLayout bottomButtons;
	private final TextView forwardButton;
	private final TextView commentButton;
	private final TextView likeButton;

	private ItemData data;
	private boolean showPortrait = true;
	/**
	 * Transparent until the first bindData, because applyTheme in the constructor sees false.
	 */
	private boolean showBackground;
	/**
	 * Kept so that every bindData re-applies the menu button visibility last set by
	 * setEnableShowMenuButton.
	 */
	private boolean enableShowMenuButton = true;
	private OnClickShowMenuListener menuListener;
	private StatusEventListener<Status> eventListener;

	public MBlogListItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Ten dp on the left, top and right. The bottom stays 0 because the bottom buttons carry
		// their own vertical padding.
		int padding = DisplayUtils.dipToPx(10);
		setPadding(padding, padding, padding, 0);

		LinearLayout userRow = new LinearLayout(context);
		userRow.setGravity(Gravity.CENTER_VERTICAL);
		portraitView = new ImageView(context);
		int portraitSize = DisplayUtils.dipToPx(36);
		userRow.addView(portraitView, new LayoutParams(portraitSize, portraitSize));
		nickView = new MemberTextView(context);
		nickView.setSingleLine(true);
		nickView.setPadding(padding, 0, padding, 0);
		// Zero width with weight 1 lets the name take all the space between the portrait and the
		// menu button.
		userRow.addView(nickView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		menuButton = new TextView(context);
		menuButton.setText("\u00b7\u00b7\u00b7");
		userRow.addView(menuButton);
		addView(userRow);

		textView = new TextView(context);
		textView.setPadding(0, padding, 0, padding);
		addView(textView);

		bottomButtons = new LinearLayout(context);
		forwardButton = addBottomButton("Forward");
		commentButton = addBottomButton("Comment");
		likeButton = addBottomButton("Like");
		addView(bottomButtons);

		portraitView.setOnClickListener(this);
		nickView.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		applyTheme();
	}

	/**
	 * Width 0 and weight 1 make the three buttons share the row's width equally. bottomButtons
	 * must already exist when this is called.
	 */
	private TextView addBottomButton(String text) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		int padding = DisplayUtils.dipToPx(8);
		button.setPadding(0, padding, 0, padding);
		button.setOnClickListener(this);
		bottomButtons.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/**
	 * Shows the post of data.
	 *
	 * @param showNick whether the author's name is shown
	 * @param showText whether the text is shown
	 * @param showBackground whether the row draws its own background
	 * @param displayOption options of the caller's config; this view has one layout and ignores them
	 * @param extraOption as displayOption
	 * @param memberStyle how the author's member mark is drawn
	 */
	public void bindData(ItemData data, boolean showNick, boolean showText, boolean showBackground,
			int displayOption, int extraOption, MemberTextView.MemberStyle memberStyle) {
		// data and data.status must be non-null, since the status is read at once. The data is
		// kept for onClick.
		this.data = data;
		this.showBackground = showBackground;
		Status status = data.status;
		JsonUserInfo user = status.getUser();
		// INVISIBLE rather than GONE keeps the name's weighted space, so the menu button stays at
		// the right edge.
		nickView.setVisibility(showNick ? VISIBLE : INVISIBLE);
		// The arguments -1, -1 and false clear any member icon left from an earlier bind.
		nickView.setMember(-1, -1, false, memberStyle);
		String name = user == null ? "" : user.getScreenName();
		// Text and note are the same name, so no part of it takes a note colour. A post without a
		// user shows an empty name.
		nickView.setTextWithNote(name, name, user, -1);
		if (showPortrait && data.showPortrait && user != null) {
			portraitView.setVisibility(VISIBLE);
			String url = UserInfoUtils.getPortraitUrl(user);
			ImageLoader2.getInstance().displayImage(portraitView, url,
					new ImageLoadTask(portraitView, url, ImageLoadTask.ImageType.Portrait));
		} else {
			portraitView.setVisibility(GONE);
		}
		textView.setText(status.getText());
		textView.setVisibility(showText ? VISIBLE : GONE);
		menuButton.setVisibility(enableShowMenuButton ? VISIBLE : GONE);
		// Run again so the background follows the showBackground just stored.
		applyTheme();
	}

	public void applyTheme() {
		ThemeManager theme = ThemeManager.getInstance(getContext());
		nickView.setTextColor(theme.getColor(R.color.main_content_text_color));
		textView.setTextColor(theme.getColor(R.color.main_content_text_color));
		int buttonColor = theme.getColor(R.color.main_content_button_text_color);
		menuButton.setTextColor(buttonColor);
		forwardButton.setTextColor(buttonColor);
		commentButton.setTextColor(buttonColor);
		likeButton.setTextColor(buttonColor);
		setBackgroundColor(showBackground ? Color.WHITE : Color.TRANSPARENT);
	}

	@Override
	public void onClick(View v) {
		// Taps before the first bindData, or on a post with a null status, are dropped.
		Status status = data == null ? null : data.status;
		if (status == null) {
			return;
		}
		// The menu button goes only to the menu listener; every other view needs the event
		// listener.
		if (v == menuButton) {
			if (menuListener != null) {
				menuListener.onClickShowMenu(v, status);
			}
		} else if (eventListener != null) {
			if (v == forwardButton) {
				eventListener.onStatusEvent(StatusEventListener.EVENT_FORWARD, status);
			} else if (v == commentButton) {
				eventListener.onStatusEvent(StatusEventListener.EVENT_COMMENT, status);
			} else if (v == likeButton) {
				eventListener.onStatusEvent(StatusEventListener.EVENT_LIKE, status);
			} else {
				eventListener.onStatusEvent(StatusEventListener.EVENT_NICK, status);
			}
		}
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; bindData never changes it.
	 */
	public void setBottomBtnsVisibility(int visibility) {
		bottomButtons.setVisibility(visibility);
	}

	public void setEnableShowMenuButton(boolean enable) {
		enableShowMenuButton = enable;
		// Applied now, and again on every later bindData.
		menuButton.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * Takes effect only at the next bindData.
	 */
	public void setShowPortrait(boolean showPortrait) {
		this.showPortrait = showPortrait;
	}

	/** Whether a tap on the portrait or the name is reported, or goes to the parent. */
	public void setNickClickable(boolean clickable) {
		portraitView.setClickable(clickable);
		nickView.setClickable(clickable);
	}

	public void setOnClickShowMenuListener(OnClickShowMenuListener listener) {
		menuListener = listener;
	}

	public void setEventListener(StatusEventListener<Status> listener) {
		eventListener = listener;
	}

	/** The follow animation, source type and trend change nothing in this view's one layout. */
	public void setShowFollowAnimator(boolean showFollowAnimator) {
	}

	public void setSourceType(String sourceType) {
	}

	public void setTrend(Trend trend) {
	}
}
