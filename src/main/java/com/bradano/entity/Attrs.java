package com.bradano.entity;

import java.io.Serializable;

/**
 * 商品的图片
 */
public class Attrs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String small_img;

	public String getSmall_img() {
		return small_img;
	}
}
