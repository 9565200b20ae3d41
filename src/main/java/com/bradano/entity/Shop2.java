package com.bradano.entity;

import java.io.Serializable;

/**
 * 收藏的商家
 */
public class Shop2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shopid;
	private String shoppic;
	private String company;
	private String shopadd;
	private int grade;

	public String getShopid() {
		return shopid;
	}

	public String getShoppic() {
		return shoppic;
	}

	public String getCompany() {
		return company;
	}

	public String getShopadd() {
		return shopadd;
	}

	public int getGrade() {
		return grade;
	}
}
