/*
 * Defines the local SQLite file JpushMsg.db at schema version 1 with two tables: tb_jpushmsg for
 * push messages, which also has a cover column, and tb_jpushwarn for warning messages. JpushDAO
 * opens it through this helper.
 */
package com.cn95598.enterprise.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库帮助类 实例化ANDROID SDK内置的SQLite数据库帮助类对象（继承）
 * 同时规定数据库名称 版本，创建数据表语句 更新方法
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "JpushMsg.db";
	private static final int VERSION = 1;
	/**
	 * 父类构造函数创建SQLite数据库 运行内部指定方法创建数据表
	 * 
	 * @param context
	 *            程序上下文对象 管理SQLite数据库
	 */
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	/**
	 * 继承SQLiteOpenHelper帮助类的方法 数据库第一次被建立时调用 创建数据表 内部方法 推送重点框消息
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate only when the database file is first created, so editing
		// these statements does not change an existing install; integer primary key makes id the
		// row id, and JpushDAO marks rows read by setting isRead to 1 and counts unread ones as
		// isRead = 0.
		db.execSQL("Create table tb_jpushmsg(id integer primary key,msgId varchar(50),title varchar(200),time varchar(50),msg varchar(500),url varchar(100),"
				+ "cover varchar(255),isRead integer)");
		db.execSQL("Create table tb_jpushwarn(iD integer primary key,msgId varchar(50),title varchar(200),time varchar(30),msg varchar(500),url varchar(100),isRead integer)");
	}
	/**
	 * 更新数据库 表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
