/*
 * Four gas readings, each carrying a fixed code from 60 to 63 through getValue.
 */
package com.cn95598.enterprise.entity;

/**
 * 燃气情况分类
 * 
 * 
 */
public enum GasType {

	ACCUMULATED(60), INSTANT(61), TEMP(62), PRESSURE(63);
	private int value;

	GasType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
