package com.welderia.airscan.component;

/**
 * One row of a drawer or chooser list: a name and an icon, or the drawer's header row.
 */
public class DrawerItem {

	private final String itemName;
	private final int imgResID;
	private final boolean isSpinner;

	/** The header row; its name is empty, so it never equals an option's name. */
	public DrawerItem(boolean isSpinner) {
		this.isSpinner = isSpinner;
		this.itemName = "";
		this.imgResID = 0;
	}

	public DrawerItem(String itemName, int imgResID) {
		this.itemName = itemName;
		this.imgResID = imgResID;
		this.isSpinner = false;
	}

	public String getItemName() {
		return itemName;
	}

	public int getImgResID() {
		return imgResID;
	}

	public boolean isSpinner() {
		return isSpinner;
	}
}
