/*
 * Two display choices with no attached values: PRICE and TPE.
 */
package com.cn95598.enterprise.entity;

/**
 * 电费和电量类型
 * 
 * 
 * 
 */
public enum ElecShowType {

	PRICE, TPE
}
