package com.welderia.airscan.customview.widgets;

import android.graphics.drawable.Drawable;

/**
 * One action of a QuickAction menu: its title and icon.
 */
public class ActionItem {

	private String mTitle;
	private Drawable mIcon;

	public void setActionButtonTitleIcon(String title, Drawable icon) {
		mTitle = title;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
