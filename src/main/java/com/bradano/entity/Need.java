package com.bradano.entity;

import java.io.Serializable;

/**
 * 买家求购
 */
public class Need implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String mobile;
	private String pic;
	private String bs_userid;
	private String nprice;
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

	public String getMobile() {
		return mobile;
	}

	public String getPic() {
		return pic;
	}

	public String getBs_userid() {
		return bs_userid;
	}

	public String getNprice() {
		return nprice;
	}

	public String getHits() {
		return hits;
	}
}
