package com.bradano.entity;

import java.io.Serializable;

/**
 * 对商家的留言及回复
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String reply;
	private String realname;
	private String name;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getReply() {
		return reply;
	}

	public String getRealname() {
		return realname;
	}

	public String getName() {
		return name;
	}
}
