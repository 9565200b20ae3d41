package com.bradano.entity;

import java.io.Serializable;

/**
 * 商品：列表、收藏和地图用，带所属商家的坐标
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String notes;
	private String price;
	private int grade;
	private String pic_xt;
	private String shopla;
	private String shoplo;
	private String company;
	private String shopid;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNotes() {
		return notes;
	}

	public String getPrice() {
		return price;
	}

	public int getGrade() {
		return grade;
	}

	public String getPic_xt() {
		return pic_xt;
	}

	public String getShopla() {
		return shopla;
	}

	public String getShoplo() {
		return shoplo;
	}

	public String getCompany() {
		return company;
	}

	public String getShopid() {
		return shopid;
	}
}
