package com.bradano.entity;

import java.io.Serializable;

/**
 * 风格、材质或行业
 */
public class Style implements Serializable {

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
