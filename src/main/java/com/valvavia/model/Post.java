/*
 * Value type for a post with its id, title and body; toString gives only the title, so
 * ArrayAdapter list rows show titles and never the body.
 */
package com.valvavia.model;

/**
 * 帮助中心的帖子，列表中显示其标题。
 */
public class Post {

	private String id;
	private String title;
	private String content;

	public Post(String id, String title, String content) {
		this.id = id;
		this.title = title;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return title;
	}
}
