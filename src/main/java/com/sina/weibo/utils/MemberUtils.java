package com.sina.weibo.utils;

import android.content.Context;
import android.net.Uri;

import com.sina.resources.R;

/**
 * Membership of a user: its type, its rank icon and the member page.
 */
public class MemberUtils {

	/** The member page of the app, opened with the user's uid and member type. */
	private static final String MEMBER_PAGE = "app://member";

	private static final int[] RANK_ICONS = { R.drawable.common_icon_membership_level1,
			R.drawable.common_icon_membership_level2, R.drawable.common_icon_membership_level3,
			R.drawable.common_icon_membership_level4, R.drawable.common_icon_membership_level5,
			R.drawable.common_icon_membership_level6, R.drawable.common_icon_membership_level7 };

	/**
	 * A member type above 0 is a member; 0 or less is none.
	 */
	public static boolean isMember(int mbtype) {
		return mbtype > 0;
	}

	/**
	 * @return the icon of ranks 1 to 7, or 0 for another rank
	 */
	public static int getMemberIconRes(int mbrank) {
		// Ranks start at 1: rank 3 reads RANK_ICONS[2], while 0 or 8 give 0, meaning no icon.
		return mbrank >= 1 && mbrank <= RANK_ICONS.length ? RANK_ICONS[mbrank - 1] : 0;
	}

	public static void openMemberPage(Context context, String uid, int mbtype) {
		SchemeRouter.openScheme(context, Uri.parse(MEMBER_PAGE).buildUpon().appendQueryParameter("uid", uid)
				.appendQueryParameter("mbtype", String.valueOf(mbtype)).build().toString());
	}
}
