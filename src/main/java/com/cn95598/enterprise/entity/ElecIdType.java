package com.cn95598.enterprise.entity;

/**
 * 电表ID类型
 * 
 * 
 */
public enum ElecIdType {
	/**
	 * 总表ID
	 */
	company,
	/**
	 * 支线ID
	 */
	monitor
}
