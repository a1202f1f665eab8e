/*
 * Three time granularities (year, month and day) with no attached values.
 */
package com.cn95598.enterprise.entity;

/**
 * 周期ENUM
 * 
 * 
 */
public enum Cycle {
	YEAR, MONTH, DAY
}
