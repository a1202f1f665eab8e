/*
 * Four monitoring categories as plain constants without attached values.
 */
package com.cn95598.enterprise.entity;

/**
 * 监控分类
 * 
 * 
 */
public enum MonitorType {

	ENERGY, ELECTRICITY, WATER, GAS
}
