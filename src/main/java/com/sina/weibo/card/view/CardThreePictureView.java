/*
 * Shows a row of pictures through ThreePIctureView and reacts to taps. A tap opens the picture's
 * scheme, or the image viewer when there is none. bindContent passes the CardThreePicture to the
 * widget. setPicsWallDataProvider supplies the picture list, adapter id and data version, and
 * onCardViewReady records Wi-Fi state and the cache directory; both feed openPicViewer and must
 * have run before a picture without a scheme is tapped. openPicViewer builds OriginalPicItems with
 * chosen thumbnails, keeps them in PictureCache by adapter id and version, publishes them through
 * PictureListProvider and starts the viewer.
 */
package com.sina.weibo.card.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sina.resources.R;
import com.sina.weibo.PictureListProvider;
import com.sina.weibo.card.model.CardThreePicture;
import com.sina.weibo.card.model.CardThreePictureElement;
import com.sina.weibo.card.model.PageCardInfo;
import com.sina.weibo.card.widget.ThreePIctureView;
import com.sina.weibo.models.OriginalPicItem;
import com.sina.weibo.net.NetworkUtils;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.ActivityIntentHelper;
import com.sina.weibo.utils.ImageConstants;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ScreenUtils;
import com.sina.weibo.utils.SchemeRouter;
import com.sina.weibo.view.PictureCache;

import java.util.ArrayList;

public class CardThreePictureView extends BaseCardView {
	private CardThreePicture threePicture;
	private ThreePIctureView pictureView;
	private boolean useMiddlePic;
	private String cacheDir;

	public CardThreePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardThreePictureView(Context context) {
		super(context, null);
	}

	@Override
	protected View createContentView() {
		pictureView = new ThreePIctureView(getContext());
		pictureView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(
        		R.dimen.card_pic_list_padding_top));
		PictureClickListener listener = new PictureClickListener();
		pictureView.setThreePictureOnClickListener(listener);
		return pictureView;
	}

	@Override
	protected void bindContent() {
		pictureView.bindData(themeManager, threePicture);
	}

	@Override
	public void setCardInfo(PageCardInfo cardInfo) {
		super.setCardInfo(cardInfo);
		if(cardInfo instanceof CardThreePicture) {
			threePicture = (CardThreePicture) cardInfo;
		}
	}
	

	/**
	 * Filled by setPicsWallDataProvider. A tap's viewer index is looked up in this list, and
	 * adapterId keys the PictureCache entry.
	 */
	private ArrayList<CardThreePictureElement> pictureElements;
	private CardThreePicture.PicsWallDataProvider dataProvider;
	private int adapterId;

    public void setPicsWallDataProvider(CardThreePicture.PicsWallDataProvider provider) {
        this.dataProvider = provider;
        this.pictureElements = dataProvider.getPictureWallDatas();
        this.adapterId = dataProvider.getApdaterId();
    }

    
    @Override
    protected void onCardViewReady() {
        super.onCardViewReady();
        setMargins(0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Read once when the card is ready; on Wi-Fi, middle-size thumbnails are preferred.
        useMiddlePic = NetworkUtils.isWifi(getContext());
        cacheDir = getContext().getCacheDir().getAbsolutePath();
    }
    
	class PictureClickListener implements ThreePIctureView.ThreePictureOnClickListener {
		
		@Override
		public void onMoreClick() {
			openCard();
		}

		@Override
		public void onPictureClick(int index, CardThreePictureElement element) {
			String scheme = element.getScheme();
			// With no scheme, the viewer opens at the element's position in the provider list, and
			// an element not in that list (index -1) is ignored. Otherwise the scheme is routed.
			if(TextUtils.isEmpty(scheme)){
				int i = pictureElements.indexOf(element);
				if(i >= 0) {
					openPicViewer(i);
				}
			} else {
				SchemeRouter.openScheme(getContext(), scheme);
			}
		}

		@Override
		public void onSpaceClick() {
			
		}
	}
	
	@Override
	public void hideRightArrow() {
		super.hideRightArrow();
		pictureView.setBackgroundColor(Color.TRANSPARENT);
		pictureView.applyTheme(ThemeManager.getInstance(getContext()));
	}

	@Override
	protected void updateBackground() {
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void openPicViewer(int index) {
	    if (index > pictureElements.size()) {
            throw new IndexOutOfBoundsException("index : " + index
                    + " , 照片墙的图片个数： " + pictureElements.size());
        }
	    int cachedVersion = PictureCache.getVersion(adapterId);
        int dataVersion = dataProvider.getDataVersion();
        ArrayList<OriginalPicItem> cachedList = PictureCache.getPictures(adapterId);
        // The list is rebuilt when there is no cached version (negative), no cached list, or the
        // cached version differs from the provider's; otherwise the cached list is reused.
        if (cachedVersion < 0 || cachedList == null || dataVersion != cachedVersion) {
            ArrayList<OriginalPicItem> picList = new ArrayList<OriginalPicItem>(
                    pictureElements.size());
            for (CardThreePictureElement cardPic : pictureElements) {
                String oldThumbnail = cardPic.getOriginalPicItem().getPicInfo()
                        .getThumbnailUrl();
                // Only items with no thumbnail yet get one, so an item built before keeps its
                // earlier choice.
                if (TextUtils.isEmpty(oldThumbnail)) {
                    String small = cardPic.getPicSmall();
                    String middle = cardPic.getPicMiddle();

                    String thumbnailUrl;
                    // Network choice first: on Wi-Fi, middle if it is non-empty, else small; off
                    // Wi-Fi, small. A cached image then wins, middle before small. Example: off
                    // Wi-Fi with middle already cached gives middle.
                    if (useMiddlePic) {
                        if (!TextUtils.isEmpty(middle)) {
                            thumbnailUrl = middle;
                        } else {
                            thumbnailUrl = small;
                        }
                    } else {
                        thumbnailUrl = small;
                    }
                    if (ScreenUtils.isImageCached(getContext(), middle, cacheDir,
                            ImageConstants.DEFAULT_CACHE_TYPE)) {
                        thumbnailUrl = middle;
                    } else if (ScreenUtils.isImageCached(getContext(), small, cacheDir,
                            ImageConstants.DEFAULT_CACHE_TYPE)) {
                        thumbnailUrl = small;
                    }
                    cardPic.getOriginalPicItem().getPicInfo()
                            .setThumbnailUrl(thumbnailUrl);
                }
                picList.add(cardPic.getOriginalPicItem());
            }
            // Stored under the adapter id with the data version, so the next tap at the same
            // version reuses this list.
            PictureCache.put(adapterId, dataVersion, picList);
            PictureListProvider.setPictureList(picList);
        } else {
            PictureListProvider.setPictureList(cachedList);
        }
        // The viewer reads its pictures from PictureListProvider and opens at index, with text and
        // comment count shown and the position index hidden. The start casts the context, so it
        // must be an Activity.
        Intent intent = new Intent().setClassName("com.sina.weibolite",
                "com.sina.weibo.ImageViewer");
        intent.putExtra("from", "from_piclist_provider");
        intent.putExtra("default_pic_index", index);
        intent.putExtra("is_show_text", true);
        intent.putExtra("is_show_comment_number", true);
        intent.putExtra("is_show_index", false);
        IntentHelper.putStatisticInfo(getStatisticInfo(), intent);
        ActivityIntentHelper.startActivity((Activity)getContext(), intent);
	}
}
