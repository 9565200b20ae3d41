package com.bradano.entity;

import java.io.Serializable;

/**
 * 职位
 */
public class Job implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String hyname;
	private String dy;
	private String cz;
	private String neednum;
	private String date;
	private String hits;
	private String company;
	private String c_add;
	private String c_name;
	private String c_phone;
	private String c_lo;
	private String c_la;

	public String getId() {
		return id;
	}

	public String getHyname() {
		return hyname;
	}

	public String getDy() {
		return dy;
	}

	public String getCz() {
		return cz;
	}

	public String getNeednum() {
		return neednum;
	}

	public String getDate() {
		return date;
	}

	public String getHits() {
		return hits;
	}

	public String getCompany() {
		return company;
	}

	public String getC_add() {
		return c_add;
	}

	public String getC_name() {
		return c_name;
	}

	public String getC_phone() {
		return c_phone;
	}

	public String getC_lo() {
		return c_lo;
	}

	public String getC_la() {
		return c_la;
	}
}
