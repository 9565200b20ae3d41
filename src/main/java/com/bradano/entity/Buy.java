package com.bradano.entity;

import java.io.Serializable;

/**
 * 求购的图片
 */
public class Buy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pic;

	public String getPic() {
		return pic;
	}
}
