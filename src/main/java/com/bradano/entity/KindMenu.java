package com.bradano.entity;

import java.io.Serializable;

/**
 * 子分类
 */
public class KindMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String kindName;
	private String code;

	public String getKindName() {
		return kindName;
	}

	public String getCode() {
		return code;
	}
}
