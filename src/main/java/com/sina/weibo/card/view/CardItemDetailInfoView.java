/*
 * Shows one row of a detail card in a layout chosen by the item's type: a name and content row
 * (also used, with a hint, to edit a remark), a verification row, or a membership row. setCardInfo
 * keeps the item only when it is a CardItemDetailInfo. bindContent inflates the needed ViewStub
 * the first time it is used, shows it, hides rows of other types left over from earlier binds, and
 * ends with hideRightArrow to apply theme colours. openCard routes a tap: membership rows open the
 * member page, remark rows open a dialog whose RemarkCallback writes the new remark back and
 * refreshes the view, and other rows go to the base class.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.resources.R;
import com.sina.weibo.card.model.CardItemDetailInfo;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.utils.ActionCallbacks;
import com.sina.weibo.utils.MemberUtils;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.ToastUtils;

public class CardItemDetailInfoView extends BaseCardView {
    /**
     * Set on every bindContent and read later by hideRightArrow and openCard, so both act on the
     * type seen at the last bind.
     */
    private boolean remarkMode;

    /**
     * Written only by setCardInfo; package-visible so RemarkCallback can store the saved remark in
     * it.
     */
    CardItemDetailInfo cardInfo2;
    View normalItemView;
    private View verifyItemView;
    private View memberItemView;

    public CardItemDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardItemDetailInfoView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getContext(), R.layout.card_item_detail_info_view, null);
    }

    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        // Input of any other type is ignored, so the base class state and cardInfo2 stay as they
        // were.
        if ((cardInfo != null) && (cardInfo instanceof CardItemDetailInfo)) {
            super.setCardInfo(cardInfo);
            cardInfo2 = (CardItemDetailInfo) cardInfo;
        }
    }

    @Override
    protected void bindContent() {
        if (cardInfo2 != null) {
            remarkMode = (cardInfo2.getType() == CardItemDetailInfo.ItemType.SET_REMARK);
            if ((cardInfo2.getType() == CardItemDetailInfo.ItemType.NORMAL) || remarkMode) {
                // ViewStub.inflate can run only once, since the stub removes itself from the tree.
                // The inflated row is therefore cached and reused on later binds.
                if (normalItemView == null) {
                    normalItemView = ((ViewStub)findViewById(R.id.stub_normal_item_layout)).inflate();
                }
                normalItemView.setVisibility(View.VISIBLE);

                TextView tvInfoName = (TextView)normalItemView.findViewById(R.id.tvName);
                TextView tvInfoContent = (TextView)normalItemView.findViewById(R.id.tvContent);
                if (remarkMode) {
                    String name = getContext().getString(R.string.detail_remark);
                    tvInfoName.setText(name);
                    tvInfoContent.setHint(getResources().getString(
                            R.string.detail_remark_hint));
                    String content = cardInfo2.getItem_content();
                    // A missing remark becomes an empty string, so the field shows the hint
                    // instead of old text.
                    if (content == null) {
                        content = "";
                    }
                    tvInfoContent.setText(content);
                }else {
                    tvInfoName.setText(cardInfo2.getItem_name());
                    tvInfoContent.setText(cardInfo2.getItem_content());
                    // The row is reused across binds, so a hint left by an earlier remark bind
                    // must be cleared here.
                    tvInfoContent.setHint("");
                }
            }else {
                // A row inflated for an earlier type stays in the layout and must be hidden when
                // the type changes.
                if (normalItemView != null) {
                    normalItemView.setVisibility(View.GONE);
                }
            }
            if ((cardInfo2.getType() == CardItemDetailInfo.ItemType.VERIFY_YELLOW)
                    || (cardInfo2.getType() == CardItemDetailInfo.ItemType.VERIFY_BLUE)) {
                if (verifyItemView == null) {
                    verifyItemView = ((ViewStub)findViewById(R.id.stub_verify_item_layout)).inflate();
                }
                verifyItemView.setVisibility(View.VISIBLE);
                TextView tvVerifyContent = (TextView) verifyItemView.findViewById(R.id.tvVerifyContent);
                tvVerifyContent.setText(cardInfo2.getItem_content());
            }else {
                if (verifyItemView != null) {
                    verifyItemView.setVisibility(View.GONE);
                }
            }
            if (cardInfo2.getType() == CardItemDetailInfo.ItemType.MEMBER) {
                if (memberItemView == null) {
                    memberItemView = ((ViewStub)findViewById(R.id.stub_member_item_layout)).inflate();
                }
                memberItemView.setVisibility(View.VISIBLE);
                ImageView memberIcon = (ImageView)memberItemView.findViewById(R.id.page_detail_member_icon);
                TextView tvMember = (TextView) memberItemView.findViewById(R.id.tvMember);
                // Members get the VIP badge and a rank icon. Everyone else gets the buy-membership
                // badge and the expired icon.
                if (MemberUtils.isMember(cardInfo2.getMbtype())) {
                    tvMember.setBackgroundDrawable(themeManager.getDrawable(R.drawable.userinfo_vip_background));
                    tvMember.setTextColor(themeManager.getColor(R.color.main_button_text_color_for_deep_color_button));
                    tvMember.setText(R.string.detail_member);
                    int resId = MemberUtils.getMemberIconRes(cardInfo2.getMbrank());
                    // The icon is set only for a positive resource id. Otherwise it keeps whatever
                    // drawable it already had.
                    if (resId > 0) {
                        memberIcon.setImageDrawable(themeManager.getDrawable(resId));
                    }
                }else {
                    tvMember.setBackgroundDrawable(themeManager.getDrawable(R.drawable.userinfo_open_vip_background));
                    tvMember.setTextColor(themeManager.getColor(R.color.main_content_subtitle_text_color));
                    tvMember.setText(R.string.memeber_buy);
                    memberIcon.setImageDrawable(themeManager.getDrawable(R.drawable.common_icon_membership_expired));
                }
            }else {
                if (memberItemView != null) {
                    memberItemView.setVisibility(View.GONE);
                }
            }
            // Colours are applied after content so that every row inflated so far is themed.
            hideRightArrow();
        }
    }

    @Override
    public void hideRightArrow() {
        super.hideRightArrow();
        if (normalItemView != null) {
            TextView tvInfoName = (TextView)normalItemView.findViewById(R.id.tvName);
            TextView tvInfoContent = (TextView)normalItemView.findViewById(R.id.tvContent);
            // The two branches differ only in the hint colour, which only the remark row shows.
            if (remarkMode) {
                tvInfoName.setTextColor(themeManager.getColor(R.color.main_content_button_text_color));
                tvInfoContent.setTextColor(themeManager.getColor(R.color.main_content_text_color));
                tvInfoContent.setHintTextColor(themeManager.getColor(R.color.main_content_button_disabled_text_color));
            }else {
                tvInfoName.setTextColor(themeManager.getColor(R.color.main_content_button_text_color));
                tvInfoContent.setTextColor(themeManager.getColor(R.color.main_content_text_color));
            }
        }
        if (verifyItemView != null) {
            TextView tvVerify = (TextView) verifyItemView.findViewById(R.id.tvVerify);
            TextView tvVerifyContent = (TextView) verifyItemView.findViewById(R.id.tvVerifyContent);
            if (cardInfo2.getType() == CardItemDetailInfo.ItemType.VERIFY_BLUE) {
                tvVerify.setBackgroundDrawable(themeManager.getDrawable(R.drawable.userinfo_verify_enterprise));
                tvVerify.setTextColor(themeManager.getColor(R.color.userinfo_verified_enterprise_text_color));
            }else if (cardInfo2.getType() == CardItemDetailInfo.ItemType.VERIFY_YELLOW) {
                tvVerify.setBackgroundDrawable(themeManager.getDrawable(R.drawable.userinfo_verify_personal));
                tvVerify.setTextColor(themeManager.getColor(R.color.userinfo_verified_celebrity_text_color));
            }
            tvVerifyContent.setTextColor(themeManager.getColor(R.color.main_content_text_color));
        }
    }

    @Override
    public void openCard(Bundle bundle) {
        if ((cardInfo2 != null) && (cardInfo2.getType() == CardItemDetailInfo.ItemType.MEMBER)) {
            openMemberPage();
        }else if (remarkMode) {
            String oldRemark = cardInfo2.getItem_content();
            // The cast throws ClassCastException unless the view was created with an Activity
            // context.
            Activity activity = (Activity)getContext();
            ActionCallbacks.Callback callback = new RemarkCallback(this, activity);
			// The current remark is passed in along with the user id, the callback and the
			// statistics info.
			Dialog dialog = ToastUtils.createRemarkDialog(activity,
					getContext().getString(R.string.detail_remark_dlg_title),
					getContext().getString(R.string.detail_remark_dlg_hint),
					oldRemark, cardInfo2.getUid(), callback, getStatisticInfo());
			// createRemarkDialog may return null, and then the tap does nothing.
			if (dialog != null) {
				dialog.show();
			}
        }else {
            super.openCard(bundle);
        }
    }

    private void openMemberPage() {
        MemberUtils.openMemberPage(getContext(), cardInfo2.getUid(), cardInfo2.getMbtype());
    }

    /**
     * The remark the server keeps is shown in the row; a failure is shown as a toast.
     */
    static class RemarkCallback implements ActionCallbacks.Callback {
        /**
         * The owner is held so a successful save can update its card item and redraw it.
         */
        private final CardItemDetailInfoView owner;
        private final Activity activity;

        RemarkCallback(CardItemDetailInfoView owner, Activity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            // The returned string replaces the item's content, and update() redraws the row with
            // it.
            owner.cardInfo2.setItem_content(result);
            owner.update();
        }

        @Override
        public void onFail(Exception e) {
            ScreenUtils.logException(e);
            // The exception's message is what the user sees in the toast.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
