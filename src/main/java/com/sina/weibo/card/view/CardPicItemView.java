/*
 * Renders a card of up to four square thumbnails in a row, with an optional highlighted title, a
 * close button, a flag image at the right and captions under each picture. setCardInfo stores the
 * CardPicture. bindContent then recomputes the slot width and styles the four slots. It either
 * renders the items' remote URLs at once or, for the "local" image type, decodes the pictures
 * attached under the card's timestamp on a background task and renders those bitmaps when the task
 * finishes. Decoded bitmaps go into a per-view path map and a global memory cache, loadingLocal
 * stops a second load from starting while one runs, and openCard uses the picture count from the
 * last load.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.card.ImageLoadTask;
import com.sina.weibo.card.model.CardPicture;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.concurrent.BackgroundTask;
import com.sina.weibo.concurrent.ExecutorConfig;
import com.sina.weibo.concurrent.TaskExecutor;
import com.sina.weibo.log.ActionLog;
import com.sina.weibo.models.CardPicItem;
import com.sina.weibo.models.PicAttachment;
import com.sina.weibo.models.PicAttachmentList;
import com.sina.weibo.utils.BitmapMemoryCache;
import com.sina.weibo.utils.ImageUrlHelper;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.Logger;
import com.sina.weibo.utils.PicAttachmentUtils;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.utils.UrlUtils;
import com.sina.weibo.utils.image.ImageLoader2;
import com.sina.weibo.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardPicItemView extends BaseCardView {
    
    /**
     * Set from the card in bindContent; applyPicStyle uses it to fit the whole image inside its
     * slot instead of cropping it to fill the slot.
     */
    private boolean isBook;

    @Override
    protected View createContentView() {
        return inflateContentView();
    }
    
    public CardPicItemView(Context context) {
        super(context);
        
    }
    
    public CardPicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    /**
     * Root of the inflated layout; initCard looks up the title, picture row and close button
     * inside it, so it must be assigned before initCard runs.
     */
    private RelativeLayout rootView;
    private TextView titleView;
    private LinearLayout picLayout;
    private ImageView closeView;
    private CardPicture cardPicture;
    /**
     * True when the first item has a desc or a desc2. It decides both the row's bottom padding and
     * whether captions show under remote pictures. It is only updated when the item list is
     * non-empty, so an empty list keeps the value from the previous bind.
     */
    private boolean hasDesc;
    /**
     * Rounds the slot backgrounds and makes remote pictures load with the Portrait image type
     * instead of Card_Picture.
     */
    private boolean roundedCorner;
    /**
     * Side length in pixels of each square slot, and the width of its caption views, computed so
     * four slots fit across the screen.
     */
    private int picWidth;
    /**
     * Ids of the four slot views in display order; slot i shows item i, and items past the fourth
     * are never shown.
     */
    private ArrayList<Integer> picViewIds;
    protected RelativeLayout inflateContentView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout)inflater.inflate(R.layout.card_pic_item_layout, null);
        initCard();
        return rootView;
    }
    
    private void initCard(){
        titleView = (TextView)rootView.findViewById(R.id.tv_card_pic_title);
        titleView.setVisibility(View.GONE);
        picLayout = (LinearLayout)rootView.findViewById(R.id.ll_pic_layout);
        closeView = (ImageView)rootView.findViewById(R.id.closeimg);
        picWidth = computePicWidth();
        
    }
    /**
     * Both keys hold the theme name applied last, so re-theming is skipped when the theme has not
     * changed since the previous call.
     */
    private String lastStyleKey;
    private String lastStateKey;
    @Override
    public void hideRightArrow() {
        // The first call always gets past this check because both keys start as null and
        // equals(null) is false.
        if(themeManager.getThemeName().equals(lastStyleKey)
                && themeManager.getThemeName().equals(lastStateKey)) {
            return;
        }
        lastStyleKey = themeManager.getThemeName();
        lastStateKey = themeManager.getThemeName();
        super.hideRightArrow();
        titleView.setTextColor(themeManager.getColor(R.color.main_content_text_color));
        closeView.setImageDrawable(themeManager.getDrawable(R.drawable.timeline_delete_button_bg));
        
    }
    
    @Override
    public void bindContent() {
        // Nothing is bound until setCardInfo has supplied a CardPicture.
        if (cardPicture != null) {
            // Recomputed from the current screen width on every bind, before applyPicStyle and the
            // caption widths read it.
            picWidth = computePicWidth();
            final List<CardPicItem> picItems = cardPicture.getPicItems();
            // Only a close_enable of exactly 1 shows the close button; bringToFront draws it above
            // the picture row.
            if(cardPicture.getClose_enable() == 1){
                closeView.setVisibility(View.VISIBLE);
                closeView.bringToFront();
                closeView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        // Calls the base class's hideCard directly, then reports code 1 to the
                        // extra click listener.
                        CardPicItemView.super.hideCard();
                        if (getExtraClickListener() != null) {
                            getExtraClickListener().onExtraClick(CardPicItemView.this, 1);
                        }
                    }
                });
            }else{
                closeView.setVisibility(View.GONE);
            }
            if(picItems!=null&&picItems.size()>0){
                hasDesc = (!TextUtils.isEmpty(picItems.get(0).getDesc())||!TextUtils.isEmpty(picItems.get(0).getDesc2()));
            }
            roundedCorner = cardPicture.isRoundedcorner();
            isBook = cardPicture.isBook();
            // With captions and a server or unspecified image type, the row gets no padding
            // because the caption views carry their own bottom padding in renderPicItems. Local
            // cards and caption-less cards get the card_pic_padding_bottom dimension.
            if(hasDesc&&(TextUtils.isEmpty(cardPicture.getImagetype())||cardPicture.getImagetype().equals("server"))){
                picLayout.setPadding(0, 0, 0, 0);
            }else{
                int paddingBottom = getResources().getDimensionPixelSize(R.dimen.card_pic_padding_bottom);
                picLayout.setPadding(0, 0, 0, paddingBottom);
            }
            
            // Rebuilt on each bind; applyPicStyle, showPlaceholders and renderPicItems all walk
            // this list.
            picViewIds = new ArrayList<Integer>();
            picViewIds.add(R.id.fr_pic1);
            picViewIds.add(R.id.fr_pic2);
            picViewIds.add(R.id.fr_pic3);
            picViewIds.add(R.id.fr_pic4);
            applyPicStyle();
            // A non-empty flag_pic is turned into a full URL and shown in the base card's right
            // image; otherwise that image is hidden.
            if(!TextUtils.isEmpty(cardPicture.getFlag_pic())){
                showRightImage();
                String picurl = ImageUrlHelper.getImageUrl(getContext(), cardPicture.getFlag_pic());
                loadPicture(picurl, getRightImage());
            }else{
                hideRightImage();
            }
            bindTitleAndPics(picItems);
            hideArrowTip();
        }
        
    }
    
    /**
     * Loads the flag picture with the Other image type.
     */
    private void loadPicture(String url, ImageView imageview){
            ImageLoader2.getInstance().displayImage(imageview,
                    url,
                    new ImageLoadTask(imageview, url, ImageLoadTask.ImageType.Other));
    }
    
    /**
     * When the per-view bitmap map holds more than this many entries, the next local load clears
     * it first; 13 or more entries trigger the reset.
     */
    private static final int maxCacheSize = 12;
    
    /**
     * True from the start of a local load until its result is rendered or the task is cancelled;
     * while it is set, later binds start no new load.
     */
    private boolean loadingLocal;

    /**
     * Sets the title, then either starts the asynchronous local path or renders the card's remote
     * items directly.
     */
    private void bindTitleAndPics(final List<CardPicItem> picItems) {
        String title = cardPicture.getCardTitle();
        if(!TextUtils.isEmpty(title)){
            SpannableString spannable = new SpannableString(title);
            highlightText(spannable, cardInfo.getTitleHighlight());
            titleView.setText(spannable);
            titleView.setVisibility(View.VISIBLE);
            // Local cards use a 15sp title and all other cards 13sp.
            if(!TextUtils.isEmpty(cardPicture.getImagetype()) && cardPicture.getImagetype().equals("local")){
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }else{
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }else{
            titleView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(cardPicture.getImagetype()) && cardPicture.getImagetype().equals("local")){//本地加载
            // While nothing has been decoded yet, all four slots show the default image until the
            // background load renders the real bitmaps.
            if(bitmapCache == null || bitmapCache.size() == 0){
                showPlaceholders();
            }
            // If a load is already running, this bind starts none; the running task renders its
            // own result when it finishes.
            if(!loadingLocal){
                if(bitmapCache.size() > maxCacheSize){
                    bitmapCache.clear();
                }
                loadingLocal = true;
                TaskExecutor.getInstance().execute(new LocalPicLoadTask(), ExecutorConfig.TaskPriority.BACKGROUND, "");
            }
            // Local cards never render the card's own item list, only the background task's
            // result.
            return;
        }
        renderPicItems(picItems, false);
    }
    
    /**
     * Makes each of the four slots visible and gives it the default image.
     */
    private void showPlaceholders(){
        for(int i = 0; i < picViewIds.size(); i++){
            View PicItemView = findViewById(picViewIds.get(i));
            ImageView iv = (ImageView) PicItemView.findViewById(R.id.iv_card_pic);
            PicItemView.setVisibility(View.VISIBLE);
            loadPlaceholder(iv);
        }
    }
    
    /**
     * Fills the four slots from picItems; isLocal chooses between each item's decoded bitmap and
     * its URL, and turns captions off. Example: with two items, slots 0 and 1 are filled and slots
     * 2 and 3 become invisible.
     */
    private void renderPicItems(final List<CardPicItem> picItems, boolean isLocal){
        long time = System.currentTimeMillis();
        // a single picture with an arrow gets a trailing placeholder slot
        if(picItems!=null && picItems.size()<=1 && cardPicture.isDisplayArrow()){
            // The check also passes for an empty list, which then shows only the placeholder slot;
            // the item is appended to the list that was passed in.
            CardPicItem item = new CardPicItem();
            item.setIsPlacePic(true);
            picItems.add(item);
        }
        // A null list, or one still empty after the check above, hides the picture row and centers
        // the title vertically instead.
        if(picItems!=null&&picItems.size()>0){
            
            picLayout.setVisibility(View.VISIBLE);
            ArrayList<View> viewlist = new ArrayList<View>();
            int picSize = picItems.size();
            for(int i = 0; i < picViewIds.size(); i++){
                View PicItemView = findViewById(picViewIds.get(i));
                ImageView iv = (ImageView)PicItemView.findViewById(R.id.iv_card_pic);
                // Slot views are reused across binds, so the rounded view's overlays, bitmap and
                // background and the slot's click listener are cleared first.
                if(iv instanceof RoundedImageView){
                    RoundedImageView roundedPic = (RoundedImageView)iv;
                    roundedPic.setTopCenterDrawable(null);
                    roundedPic.setBackbgWithOutRund(null);
                    roundedPic.setImageBitmap(null);
                    roundedPic.setForeGroundDrawable(null);
                }
                PicItemView.setOnClickListener(null);
                if(i < picSize){
                    final CardPicItem item = picItems.get(i);
                    final String url = picItems.get(i).getPic();
                    final Bitmap bitmap = picItems.get(i).getPicBitmap();
                    boolean missingImage = false;
                    // Placeholder items never count as missing; other items are missing when the
                    // local bitmap is null or the remote URL is empty.
                    if(!item.isPlacePic()){
                        missingImage = isLocal?bitmap==null:TextUtils.isEmpty(url);
                    }
                    // A missing image still takes its slot, shows the default image and is
                    // clickable when the item has a scheme; its caption views are left as they
                    // are.
                    if(missingImage){
                        loadPlaceholder(iv);
                        PicItemView.setVisibility(View.VISIBLE);
                        viewlist.add(PicItemView);
                        if(!TextUtils.isEmpty(picItems.get(i).getScheme())){
                            PicItemView.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View view) {
                                    onPicItemClick(item);
                                    
                                }
                            });
                        }
                    }else{
                        PicItemView.setVisibility(View.VISIBLE);
                        viewlist.add(PicItemView);
                        if(!TextUtils.isEmpty(picItems.get(i).getScheme())){
                            PicItemView.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View view) {
                                    onPicItemClick(item);
                                    
                                }
                            });
                        }
                        // A placeholder item shows the themed placeholder background with the
                        // right arrow drawn in the top center, and no picture.
                        if(!item.isPlacePic()){
                            if(isLocal){
                                iv.setImageBitmap(bitmap);
                            }else{
                                loadRemotePic(url, iv);
                            }
                        }else{
                            // This cast, like the others on the slot image, needs iv_card_pic to
                            // be a RoundedImageView.
                            RoundedImageView roundedPic = (RoundedImageView)iv;
                            roundedPic.setBackbgWithOutRund(themeManager.getDrawable(R.drawable.place_pic_item));
                            roundedPic.setImageBitmap(null);
                            roundedPic.setTopCenterDrawable(themeManager.getDrawable(R.drawable.timeline_rightarrow));
                        }
                        TextView tvContent = (TextView)PicItemView.findViewById(R.id.tv_content);
                        TextView tvRemark = (TextView)PicItemView.findViewById(R.id.tv_remark);
                        // Captions show only on remote cards whose first item had a description,
                        // and are sized to the slot width. When desc2 is present it goes in the
                        // remark line and the content line gets the card_mutiuser_padding_bottom
                        // gap; otherwise it gets card_mutiuser_normal_bottom.
                        if(hasDesc&&!isLocal){
                            setViewWidth(tvContent, picWidth);
                            tvContent.setTextColor(themeManager.getColor(R.color.main_content_text_color));
                            tvContent.setText(picItems.get(i).getDesc());
                            tvContent.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(picItems.get(i).getDesc2())){
                                tvContent.setPadding(0, 0, 
                                        0, getResources().getDimensionPixelSize(R.dimen.card_mutiuser_padding_bottom));
                                setViewWidth(tvRemark, picWidth);
                                tvRemark.setTextColor(themeManager.getColor(R.color.main_content_button_text_color));
                                tvRemark.setText(picItems.get(i).getDesc2());
                                tvRemark.setVisibility(View.VISIBLE);
                            }else{
                                tvContent.setPadding(0, 0, 
                                        0, getResources().getDimensionPixelSize(R.dimen.card_mutiuser_normal_bottom));
                                tvRemark.setVisibility(View.GONE);
                            }
                        }else{
                            tvRemark.setVisibility(View.GONE);
                            tvContent.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Slots past the last item become INVISIBLE rather than GONE, so they still
                    // take up their space in the row.
                    iv.setOnClickListener(null);
                    PicItemView.setVisibility(View.INVISIBLE);
                }
            }
            // The last filled slot gets the cover and the right arrow when the arrow is wanted and
            // the list does not already end in a placeholder item, which shows its own arrow.
            if(viewlist!=null&&viewlist.size()>0){
                View PicItemView = viewlist.get(viewlist.size()-1);
                ImageView iv = (ImageView)PicItemView.findViewById(R.id.iv_card_pic);
                if(!picItems.get(picItems.size()-1).isPlacePic()&&cardPicture.isDisplayArrow()){
                    RoundedImageView roundedPic = (RoundedImageView)iv;
                    roundedPic.setForeGroundDrawable(themeManager.getDrawable(R.drawable.card_pic_cover));
                    roundedPic.setTopCenterDrawable(themeManager.getDrawable(R.drawable.timeline_rightarrow));
                }
            }
        }else{
            picLayout.setVisibility(View.GONE);
            // Takes the title's existing RelativeLayout params and adds the centering rule to
            // them.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleView.setLayoutParams(layoutParams);
        }
        Logger.debug("hcl", "spend time1:"+(System.currentTimeMillis()-time));
    }
    
    /**
     * Shows the loader's default image by passing an empty URL with the Picture image type.
     */
    private void loadPlaceholder(ImageView ivIcon){
        ImageLoader2.getInstance().displayDefaultImage(ivIcon, new ImageLoadTask(ivIcon, "", ImageLoadTask.ImageType.Picture));
    }
    
    /**
     * Rounded cards load remote pictures as Portrait and all others as Card_Picture.
     */
    private void loadRemotePic(final String picUrl, final ImageView iv){
        ImageLoader2.getInstance().displayImage(iv, 
                picUrl,
                new ImageLoadTask(iv, 
                        picUrl, 
                        roundedCorner? ImageLoadTask.ImageType.Portrait : ImageLoadTask.ImageType.Card_Picture));
    }
    
    @Override
    public void openCard() {
        // Local cards open their own scheme. For the compose host with exactly the query
        // content_type=1 (case ignored), the number of attached pictures, capped at four, is
        // appended. Example: picCount 7 appends "&selectnumber=4" and picCount 2 appends
        // "&selectnumber=2"; before any local load finishes picCount is 0.
        if(!TextUtils.isEmpty(cardPicture.getImagetype()) && cardPicture.getImagetype().equals("local")){
            String scheme = cardPicture.getScheme().trim();
            Uri uri = Uri.parse(scheme);
            String host = uri.getHost();
            String query = uri.getQuery();
            if("compose".equalsIgnoreCase(host)
                    && "content_type=1".equalsIgnoreCase(query)){//写微博
                int selectnumber = picCount>4? 4 : picCount;
                scheme += "&selectnumber=" + selectnumber;
            }
            // Statistic info goes along with the scheme; then the action log is recorded and the
            // extra listener gets code 0.
            Bundle bundle = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), bundle);
            SchemeRouter.openScheme(getContext(),
                    scheme,
                    bundle);
            ActionLog.record(cardPicture.getActionlog());
            if (getExtraClickListener() != null) {
                getExtraClickListener().onExtraClick(CardPicItemView.this, 0);
            }
        }else{
            // Other cards open through the base class only for a logged-in user, a missing
            // cardInfo or a scheme visitors may open. Otherwise the login prompt is shown, which
            // needs the context to be an Activity.
            if(StaticInfo.isLoggedIn() || cardInfo==null||UrlUtils.isVisitorScheme(cardInfo.getScheme())){
                super.openCard();
            }else{
                ScreenUtils.promptLogin((Activity)getContext());
            }
        }
        
    }
    
    /**
     * Number of attachments found by the last local load, including any with an empty path that
     * produced no item; openCard reads it.
     */
    private int picCount;
    
    /**
     * Does nothing for an item without a scheme. Otherwise it opens the scheme with statistic info
     * in both the URL-parameter and extra bundles, records the item's action log and reports 0 to
     * the extra listener.
     */
    protected void onPicItemClick(CardPicItem item){
        if(!TextUtils.isEmpty(item.getScheme())){
            Bundle bundle = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), bundle);
            Bundle sinaUrlParams = new Bundle();
            IntentHelper.putStatisticInfo(getStatisticInfo(), sinaUrlParams);
            SchemeRouter.openScheme(getContext(), item.getScheme(),
                    sinaUrlParams, false, bundle, null);
            ActionLog.record(item.getActionlog());
            if (getExtraClickListener() != null) {
                getExtraClickListener().onExtraClick(CardPicItemView.this, 0);
            }
        }
    }
    
    /**
     * Gives every slot a rounded background and radius when roundedCorner is set, a square of
     * picWidth, and FIT_CENTER for books or CENTER_CROP otherwise. It must run after picWidth,
     * roundedCorner and isBook are set for the current bind.
     */
    private void applyPicStyle(){
        for(int i = 0; i < picViewIds.size(); i++){
            View picView = picLayout.findViewById(picViewIds.get(i));
            RoundedImageView ivPic = (RoundedImageView)picView.findViewById(R.id.iv_card_pic);
            if(roundedCorner){
                ivPic.setRoundBackground(true);
                ivPic.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.small_portrait_round_radius));
            }else{
                ivPic.setRoundBackground(false);
            }
            setSquareSize(ivPic, picWidth);
            if(isBook){
                ivPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else{
                ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
    
    /**
     * Takes the screen width, removes the excluded width and the three gaps between four slots,
     * and splits the rest into four equal widths with integer division. Example: a 1080 px screen
     * with 20 px margins and a 60 px exclusion gives (1080 - 60 - 60) / 4 = 240 px.
     */
    private int computePicWidth() {
        int screenWidth = ScreenUtils.getScreenWidth((Activity)getContext());
        int excludeWidth = getResources().getDimensionPixelSize(R.dimen.card_pic_item_width_exclude);
        int cardmargin = getResources().getDimensionPixelSize(R.dimen.card_pic_itme_margin_width);
        return (screenWidth - cardmargin * 3 - excludeWidth) / 4;
    }
    
    /**
     * Does nothing when the view has no layout params yet; when it does, they must be LinearLayout
     * params.
     */
    private void setSquareSize(View view, int size){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        if(params!=null){
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
    }
    
    private void setViewWidth(View view, int width){
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if(tvParams!=null){
            tvParams.width = width;
            view.setLayoutParams(tvParams);
        }
    }

    /**
     * Only CardPicture data is accepted. Any other type, or null, is ignored, so the view and its
     * base class keep the previous card.
     */
    @Override
    public void setCardInfo(PageCardInfo cardInfo) {
        if(cardInfo!=null&&cardInfo instanceof CardPicture){
            super.setCardInfo(cardInfo);
            cardPicture = (CardPicture)cardInfo;
        }
    }
    
    /**
     * Bitmaps decoded for local pictures, keyed by file path. The background task fills it, and
     * bindTitleAndPics reads it to decide whether to show placeholders.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Runs loadLocalItems off the UI thread and renders its result through onPostExecute; both
     * completion and cancellation clear loadingLocal.
     */
    private class LocalPicLoadTask extends
    BackgroundTask<String, String, List<CardPicItem>>{
        /**
         * A null result is not rendered, but loadingLocal is still cleared so the next bind can
         * start a new load.
         */
        protected void applyLoadedItems(List<CardPicItem> result){
            if(result != null){
                renderPicItems(result, true);
            }
            loadingLocal = false;
        }
        
        @Override
        protected void onCancelled() {
            loadingLocal = false;
        }
        
        /**
         * Builds one item per attachment with a non-empty original path, in attachment order, each
         * with an empty scheme so its slot gets no click listener. The bitmap comes from the
         * per-view map first, then from the global memory cache if present and not recycled;
         * otherwise it is decoded and stored in both caches. A null bitmap makes renderPicItems
         * show the default image in that slot.
         */
        protected List<CardPicItem> loadLocalItems(String... params){
            loadingLocal = true;
            long time = System.currentTimeMillis();
            ArrayList<CardPicItem> datalist = new ArrayList<CardPicItem>();
            PicAttachmentList data = PicAttachmentUtils.loadPicAttachments(getContext(), 
                    cardPicture.getTimeStamp());
            picCount = data.getPicAttachments().size();
            Logger.debug("hcl", "data size:" + picCount);
            // Passed as both size limits to decodeBitmap, 30 px over the slot width; e.g. a 240 px
            // slot gives 270.
            int maxWidth = picWidth + 30;
            for (int j = 0; j < data.getPicAttachments().size(); j++) {
                PicAttachment attachment = data.getPicAttachments().get(j);
                String path = attachment.getOriginPicUri();
                if(!TextUtils.isEmpty(path)){
                    CardPicItem item = new CardPicItem();
                    if(!bitmapCache.containsKey(path)){
                        Bitmap cachedBitmap = BitmapMemoryCache.getInstance().get(path);
                        if(cachedBitmap==null||cachedBitmap.isRecycled()){
                            Bitmap bitmap = com.sina.weibo.utils.BitmapUtils.decodeBitmap(
                                    path,
                                    maxWidth,
                                    maxWidth,
                                    true,
                                    false);
                            BitmapMemoryCache.getInstance().put(path, bitmap);
                            bitmapCache.put(path, bitmap);
                            item.setPicBitmap(bitmap);
                            item.setScheme("");
                            datalist.add(item);
                        }else{
                            bitmapCache.put(path, cachedBitmap);
                            item.setPicBitmap(cachedBitmap);
                            item.setScheme("");
                            datalist.add(item);
                        }
                    }else{
                        item.setPicBitmap(bitmapCache.get(path));
                        item.setScheme("");
                        datalist.add(item);
                    }
                    
                }
                
            }
            Logger.debug("hcl", "spend time:" + (System.currentTimeMillis()-time));
            return datalist;
        }

        @Override
        protected List<CardPicItem> doInBackground(String... params) {
            return loadLocalItems(params);
        }

        @Override
        protected void onPostExecute(List<CardPicItem> result) {
            applyLoadedItems(result);
        }

    }
    
    
}
