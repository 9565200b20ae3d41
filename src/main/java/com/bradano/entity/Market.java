package com.bradano.entity;

import java.io.Serializable;

/**
 * 行业行情
 */
public class Market implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String pic;
	private String addtime;
	private String hits;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getHits() {
		return hits;
	}
}
