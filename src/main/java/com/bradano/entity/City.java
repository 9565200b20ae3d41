package com.bradano.entity;

import java.io.Serializable;

/**
 * 发布地区
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String county;
	private String isOpen;

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}
}
