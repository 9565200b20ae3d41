package com.bradano.entity;

import java.io.Serializable;

/**
 * 物流及其他服务公司
 */
public class Logistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String notes;
	private String content;
	private String pic;
	private int star;
	private String latitude;
	private String longitude;
	private String address;
	private String mobile;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNotes() {
		return notes;
	}

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public int getStar() {
		return star;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}
}
