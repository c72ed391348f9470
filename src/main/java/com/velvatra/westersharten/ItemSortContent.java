package com.velvatra.westersharten;

/**
 * An entry of the "Sort by" dialog: its text and the icon of its order.
 */
public class ItemSortContent {
	public final String text;
	public final int icon;

	public ItemSortContent(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return text;
	}
}
