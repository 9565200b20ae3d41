package com.bradano.entity;

import java.io.Serializable;

/**
 * 商品详情及其商家信息
 */
public class Shop implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String price;
	private String notes;
	private String hits;
	private String shopid;
	private String shoppic;
	private String shopadd;
	private String shopphone;
	private String shopfax;
	private String factoryadd;
	private String factoryphone;
	private String factoryfax;
	private String site;
	private String qq;
	private String p_name;
	private String shopla;
	private String shoplo;
	private String factoryla;
	private String factorylo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getNotes() {
		return notes;
	}

	public String getHits() {
		return hits;
	}

	public String getShopid() {
		return shopid;
	}

	public String getShoppic() {
		return shoppic;
	}

	public String getShopadd() {
		return shopadd;
	}

	public String getShopphone() {
		return shopphone;
	}

	public String getShopfax() {
		return shopfax;
	}

	public String getFactoryadd() {
		return factoryadd;
	}

	public String getFactoryphone() {
		return factoryphone;
	}

	public String getFactoryfax() {
		return factoryfax;
	}

	public String getSite() {
		return site;
	}

	public String getQq() {
		return qq;
	}

	public String getP_name() {
		return p_name;
	}

	public String getShopla() {
		return shopla;
	}

	public String getShoplo() {
		return shoplo;
	}

	public String getFactoryla() {
		return factoryla;
	}

	public String getFactorylo() {
		return factorylo;
	}
}
