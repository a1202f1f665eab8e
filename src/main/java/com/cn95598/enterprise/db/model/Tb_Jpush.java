/*
 * Holds one dynamic push message read by DynamicAdapter. isRead is the only field that can change
 * after construction, and Serializable lets the whole object travel in an Intent or Bundle.
 */
package com.cn95598.enterprise.db.model;

import java.io.Serializable;

/**
 * 推送消息实体类(动态)
 */
public class Tb_Jpush implements Serializable {
	private int id;
	private String msgId;
	private String title;
	private String msg;
	/**
	 * A long timestamp, handed to MyTimeUtils.dateFormat when shown.
	 */
	private long time;
	private String urlLink;
	private String cover;
	/**
	 * 0 makes MsgRow show the unread marker; any other value hides it.
	 */
	private int isRead;

	public Tb_Jpush(int id, String msgId, String title, String msg, long time, String urlLink, String cover, int isRead) {
		this.id = id;
		this.msgId = msgId;
		this.title = title;
		this.msg = msg;
		this.time = time;
		this.urlLink = urlLink;
		this.cover = cover;
		this.isRead = isRead;
	}

	public int getId() {
		return id;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public long getTime() {
		return time;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public String getCover() {
		return cover;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
