package com.bradano.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分类及其子分类
 */
public class Menu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String kindName;
	private String code;
	private List<KindMenu> mu;

	public String getKindName() {
		return kindName;
	}

	public String getCode() {
		return code;
	}

	public List<KindMenu> getMu() {
		return mu;
	}
}
