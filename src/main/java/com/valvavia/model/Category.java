/*
 * Value type for a help-centre category; toString returns the title, which is the text
 * ArrayAdapter rows display.
 */
package com.valvavia.model;

/**
 * 帮助中心的文档分类，列表中显示其标题。
 */
public class Category {

	private String id;
	private String title;

	public Category(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
