/*
 * Lists apps as text rows in a vertical popup. A row dismisses the popup before reporting its app,
 * so the listener hears onPanelDismiss, through the popup's dismiss listener, before onAppClick.
 * Every dismissal, whether by a pick, a touch outside or dismissPanel, goes through that same
 * dismiss listener.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.resources.R;
import com.sina.weibo.models.PageApp;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.DisplayUtils;

import java.util.List;

/**
 * A popup panel listing the apps that did not fit in a card's row. Picking one dismisses the
 * panel and hands the app to the panel's listener, which also hears when the panel shows and when
 * it is dismissed.
 */
public class AppMorePanel {

	/** Told when the panel shows and when it is dismissed. */
	public interface ShowPanelListener {
		void onPanelShow();

		void onPanelDismiss();
	}

	/** Gets the app picked in the panel, and the panel's show and dismiss. */
	public interface OnAppClickListener extends ShowPanelListener {
		void onAppClick(PageApp app);
	}

	private final Context context;
	private final OnAppClickListener listener;
	private final LinearLayout appsLayout;
	private final PopupWindow popup;

	public AppMorePanel(Context context, List<PageApp> apps, OnAppClickListener listener) {
		this.context = context;
		this.listener = listener;
		appsLayout = new LinearLayout(context);
		appsLayout.setOrientation(LinearLayout.VERTICAL);
		// The popup is focusable (the last argument) and sized to fit its rows.
		popup = new PopupWindow(appsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so that touches outside the popup can dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The listener must not be null, since it is called on every dismissal.
				AppMorePanel.this.listener.onPanelDismiss();
			}
		});
		setApps(apps);
	}

	public void setApps(List<PageApp> apps) {
		// Rebuilds every row, so calling it again replaces the list; an empty list leaves an empty
		// panel.
		appsLayout.removeAllViews();
		// 12 dp is converted to pixels once and used on all four sides of every row.
		int padding = DisplayUtils.dipToPx(12);
		for (final PageApp app : apps) {
			TextView item = new TextView(context);
			item.setText(app.getTitle());
			// The theme colour is read when the row is built, so a later theme change reaches the
			// rows only through another setApps.
			item.setTextColor(ThemeManager.getInstance(context).getColor(R.color.main_content_text_color));
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPanel();
					listener.onAppClick(app);
				}
			});
			appsLayout.addView(item);
		}
	}

	/** Shows the panel at x, y from the gravity's edges of parent's window. */
	public void showPanel(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
		// Reported after the popup has been asked to show.
		listener.onPanelShow();
	}

	public boolean isPanelShowing() {
		return popup.isShowing();
	}

	public void dismissPanel() {
		popup.dismiss();
	}
}
