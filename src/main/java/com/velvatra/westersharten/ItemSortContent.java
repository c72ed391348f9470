package com.velvatra.westersharten;

/**
 * An entry of the "Sort by" dialog: its text and the icon of its order.
 */
public class ItemSortContent extends ItemNewContent {

	public ItemSortContent(String text, int icon) {
		super(text, icon);
	}
}
