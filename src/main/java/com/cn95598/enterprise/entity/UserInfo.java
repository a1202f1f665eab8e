package com.cn95598.enterprise.entity;

/**
 * 用户信息
 * 
 * 
 */
public class UserInfo {

}
