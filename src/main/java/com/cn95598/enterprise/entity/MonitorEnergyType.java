/*
 * Three energy kinds mapped to codes 1, 2 and 3 through getValue.
 */
package com.cn95598.enterprise.entity;

/**
 * 能耗图 图形分类
 * 
 */
public enum MonitorEnergyType {

	POWER(1), WATER(2), STEAM(3);
	private int value;

	MonitorEnergyType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
