/*
 * Draws a user's name with up to two compound drawables: the member rank icon on the left and the
 * verified icon on the right. setMember and setTextWithNote each update one icon field, then
 * updateIcons pushes both to the TextView, so either method can be called first without losing the
 * other's icon. setTextWithNote also colours the part of the note past the name, using a colour
 * that persists between calls.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.MemberUtils;
import com.sina.weibo.utils.UserInfoUtils;

/**
 * A user's name: a member's name starts with the icon of the member rank, a verified user's name
 * ends with the verified icon, and a note after the name can take its own colour.
 */
public class MemberTextView extends TextView {

	/** How the member mark is drawn; DEFAULT puts the rank icon before the name. */
	public enum MemberStyle {
		DEFAULT
	}

	private Drawable memberIcon;
	private Drawable verifiedIcon;
	/**
	 * -1 means no note colour has been set yet.
	 */
	private int noteColor = -1;

	public MemberTextView(Context context) {
		super(context);
	}

	public MemberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the member icon of the rank when the type is a member type and showIcon is true;
	 * (-1, -1, false, ...) removes it.
	 */
	public void setMember(int memberType, int memberRank, boolean showIcon, MemberStyle style) {
		// Cleared first, so any call that does not qualify for an icon removes the old one.
		memberIcon = null;
		if (showIcon && MemberUtils.isMember(memberType)) {
			int res = MemberUtils.getMemberIconRes(memberRank);
			// A resource id of 0 or less from MemberUtils means the rank has no icon.
			if (res > 0) {
				memberIcon = ThemeManager.getInstance(getContext()).getDrawable(res);
			}
		}
		updateIcons();
	}

	/**
	 * Shows note, which begins with text; the rest of note after text is drawn in color. A null
	 * user keeps the verified icon and a color of -1 keeps the last note colour, so a second pass
	 * can shorten the text alone.
	 */
	public void setTextWithNote(String text, String note, JsonUserInfo user, int color) {
		if (color != -1) {
			noteColor = color;
		}
		if (user != null) {
			int type = UserInfoUtils.getVerifiedType(user);
			// A verified type below 0 means no icon, 0 means the personal icon, and any other
			// value the enterprise icon.
			verifiedIcon = type < 0 ? null : ThemeManager.getInstance(getContext()).getDrawable(
					type == 0 ? R.drawable.userinfo_verify_personal : R.drawable.userinfo_verify_enterprise);
			updateIcons();
		}
		SpannableString span = new SpannableString(note == null ? "" : note);
		// Example: text "Ann" with note "Ann (friend)" colours indices 3 to 12, which is "
		// (friend)". A note equal to the text, or one that does not start with it, stays
		// uncoloured.
		if (noteColor != -1 && text != null && span.toString().startsWith(text) && span.length() > text.length()) {
			span.setSpan(new ForegroundColorSpan(noteColor), text.length(), span.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(span);
	}

	public boolean hasVerifiedIcon() {
		return verifiedIcon != null;
	}

	/** The room the verified icon takes after the text, padding included. */
	public int getVerifiedIconWidth() {
		return verifiedIcon == null ? 0 : verifiedIcon.getIntrinsicWidth() + getCompoundDrawablePadding();
	}

	private void updateIcons() {
		setCompoundDrawablesWithIntrinsicBounds(memberIcon, null, verifiedIcon, null);
	}
}
