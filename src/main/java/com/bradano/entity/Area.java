package com.bradano.entity;

import java.io.Serializable;

/**
 * 工作地区
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
