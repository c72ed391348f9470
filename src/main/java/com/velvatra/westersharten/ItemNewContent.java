package com.velvatra.westersharten;

/**
 * An entry of the "Add" dialog: its text and its icon.
 */
public class ItemNewContent {
	public final String text;
	public final int icon;

	public ItemNewContent(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return text;
	}
}
