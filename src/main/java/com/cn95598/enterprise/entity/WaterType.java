/*
 * Four water readings, each carrying a fixed code from 50 to 53 through getValue.
 */
package com.cn95598.enterprise.entity;

/**
 * 水情分类
 * 
 * 
 */
public enum WaterType {

	ACCUMULATED(50), INSTANT(51), TEMP(52), PRESSURE(53);
	private int value;

	WaterType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
