/*
 * Immutable monitoring-point record with integer ID, parentId and wiringWay values plus display
 * text, made Serializable so it can be passed in an Intent or Bundle.
 */
package com.cn95598.enterprise.entity;

import java.io.Serializable;

/**
 * 监测点信息
 */
public class MonitorInfo implements Serializable {
	private int ID;
	private int parentId;
	private String text;
	private int wiringWay;

	public MonitorInfo(int ID, int parentId, String text, int wiringWay) {
		this.ID = ID;
		this.parentId = parentId;
		this.text = text;
		this.wiringWay = wiringWay;
	}

	public int getID() {
		return ID;
	}

	public int getParentId() {
		return parentId;
	}

	public String getText() {
		return text;
	}

	public int getWiringWay() {
		return wiringWay;
	}
}
