/*
 * Immutable alert record read by JpushMsgAdapter; unlike Tb_Jpush, its time is a String and it is
 * not Serializable.
 */
package com.cn95598.enterprise.db.model;

/**
 * 重点框(告警)推送实体类
 */
public class Tb_Warn {
	/**
	 * JpushMsgAdapter compares this id with its selectedId to decide which row is highlighted.
	 */
	private int id;
	private String msgId;
	private String title;
	private String msg;
	private String time;
	private String urlLink;
	private int isRead;

	public Tb_Warn(int id, String msgId, String title, String msg, String time, String urlLink, int isRead) {
		this.id = id;
		this.msgId = msgId;
		this.title = title;
		this.msg = msg;
		this.time = time;
		this.urlLink = urlLink;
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

	public String getTime() {
		return time;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public int getIsRead() {
		return isRead;
	}
}
