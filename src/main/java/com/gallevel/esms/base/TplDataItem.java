package com.gallevel.esms.base;

/**
 * An SMS template: its id on the server and its text with #placeholders#.
 */
public class TplDataItem {
	/**
	 * Both fields are fixed at construction; content keeps its #placeholders# unfilled.
	 */
	private final String id;
	private final String content;

	public TplDataItem(String id, String content) {
		this.id = id;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
