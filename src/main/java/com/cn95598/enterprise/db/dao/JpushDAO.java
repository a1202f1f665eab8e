/*
 * Runs all reads and writes for the two push tables defined by DBOpenHelper, with paired methods
 * for plain messages (tb_jpushmsg) and warnings (tb_jpushwarn). Every data method fetches the
 * writable database from the helper and stores it in db before running its statement, so db holds
 * the last handle obtained. Inserts take their ids from the entity objects, getMaxId and
 * getWarnMaxId report the highest stored id, and the read flag moves to 1 through setNewsRead and
 * setWarnRead, which the unread counts rely on. Each query method closes its cursor before
 * returning.
 */
package com.cn95598.enterprise.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn95598.enterprise.db.DBOpenHelper;
import com.cn95598.enterprise.db.model.Tb_Jpush;
import com.cn95598.enterprise.db.model.Tb_Warn;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送数据访问类
 * 实现数据库增加、删除、修改、查询等常用操作
 */
public class JpushDAO{
	/**
	 * Created once per DAO; each call asks it for the database rather than holding one open from
	 * construction.
	 */
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * 实例化数据访问类
	 * @param context 上下文，管理数据库
	 */
	public JpushDAO(Context context) {
		helper = new DBOpenHelper(context);
	}
	/**
	 * 添加推送消息
	 * @param tb_jpush 推送实体类
	 */
	public void add(Tb_Jpush tb_jpush) {
		db = helper.getWritableDatabase();
		// Values are bound in column order, so getUrlLink goes into url and getCover into cover.
		db.execSQL("insert into tb_jpushmsg(id, msgId, title, time, msg, url, cover, isRead) "
				+ "values(?, ?, ?, ?, ?, ?, ?, ?)", 
				new Object[] { tb_jpush.getId(), tb_jpush.getMsgId(),
				tb_jpush.getTitle(), tb_jpush.getTime(), tb_jpush.getMsg(), 
				tb_jpush.getUrlLink(), tb_jpush.getCover(), tb_jpush.getIsRead()});
	}
	/**
	 * 添加重点框推送
	 * @param tb_warn 重点框推送实体类
	 */
	public void addWarn(Tb_Warn tb_warn) {
		db = helper.getWritableDatabase();
		db.execSQL("insert into tb_jpushwarn(iD, msgId, title, time, msg, url, isRead) "
				+ "values(?, ?, ?, ?, ?, ?, ?)", 
				new Object[]{tb_warn.getId(), tb_warn.getMsgId(),
						tb_warn.getTitle(), tb_warn.getTime(),tb_warn.getMsg(), 
						tb_warn.getUrlLink(), tb_warn.getIsRead()});
	}
	/**
	 * 根据id查找一个推送实体类
	 * @param id 数据库id
	 * @return 一个推送实体类
	 */
	public Tb_Jpush find(int id) {
		db = helper.getWritableDatabase();
		Tb_Jpush tb_jpush = null;
		Cursor cursor = db.rawQuery(
				"select id, msgId, title, time, msg, url, cover, isRead from tb_jpushmsg where id = ?",
				new String[] {String.valueOf(id)});
		// Returns null when no row has this id; a primary-key match yields at most one row.
		if (cursor.moveToFirst()) {
			// The constructor takes msg before time, unlike the column order of the select, and
			// time is read here as a long.
			tb_jpush = new Tb_Jpush(cursor.getInt(cursor.getColumnIndex("id")), 
					cursor.getString(cursor.getColumnIndex("msgId")),
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("msg")), 
					cursor.getLong(cursor.getColumnIndex("time")),
					cursor.getString(cursor.getColumnIndex("url")),
					cursor.getString(cursor.getColumnIndex("cover")),
					cursor.getInt(cursor.getColumnIndex("isRead")));
		}
		cursor.close();
		return tb_jpush;
	}
	/**
	 * 删除Push推送消息
	 * @param ids 数据库id
	 */
	public void delete(Integer... ids) {
		// The guard matters because with no ids the builder stays empty and deleteCharAt(-1) would
		// throw.
		if (ids.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				sb.append('?').append(',');
			}
			// Drops the trailing comma: three ids give "?,?,?", one placeholder per bound id.
			sb.deleteCharAt(sb.length() - 1);
			db = helper.getWritableDatabase();
			// The ids array is passed as the bind arguments, matched to the placeholders in order.
			db.execSQL("delete from tb_jpushmsg where id in (" + sb + ")",
					ids);
		}
	}
	/**
	 * 删除重点框消息
	 * @param ids 数据库id
	 */
	public void deleteWarn(Integer... ids) {
		// Same placeholder scheme as delete, applied to the iD column of the warning table.
		if (ids.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				sb.append('?').append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			db = helper.getWritableDatabase();
			db.execSQL(
					"delete from tb_jpushwarn where iD in (" + sb + ")",
					ids);
		}
	}
	/**
	 * 删除所有重点框消息
	 */
	public void deleteAllWarn(){
		db = helper.getWritableDatabase();
		// Removes every warning row; plain messages are untouched.
		db.execSQL(
				"delete from tb_jpushwarn");
	}
	/**
	 * 分页 按时间从大到小的顺序 获取Push实例化对象列表
	 * @param start 开始位置
	 * @param count 获取数量
	 * @return Push实例化对象列表
	 */
	public List<Tb_Jpush> getData(int start, int count) {
		List<Tb_Jpush> tb_jpushs = new ArrayList<Tb_Jpush>();
		db = helper.getWritableDatabase();
		// limit ?,? means offset then row count: start 20, count 10 returns the 21st to 30th rows
		// of the descending order; time is a varchar column, so the sort compares stored text.
		Cursor cursor = db.rawQuery(
				"select id, msgId, title, time, msg, url,cover,isRead from tb_jpushmsg order by time desc limit ?,?",
				new String[] { String.valueOf(start), String.valueOf(count) });
		while (cursor.moveToNext()) {
			tb_jpushs.add(new Tb_Jpush(
					cursor.getInt(cursor.getColumnIndex("id")),
					cursor.getString(cursor.getColumnIndex("msgId")),
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("msg")),
					cursor.getLong(cursor.getColumnIndex("time")),
					cursor.getString(cursor.getColumnIndex("url")),
					cursor.getString(cursor.getColumnIndex("cover")),
					cursor.getInt(cursor.getColumnIndex("isRead"))));
		}
		cursor.close();
		return tb_jpushs;
	}
	/**
	 * 分页 按ID从大到小 获取重点框数据列表
	 * @param start 开始位置
	 * @param count 获取数量
	 * @return 重点框实例化对象列表
	 */
	public List<Tb_Warn> getWarnData(int start, int count) {
		List<Tb_Warn> tb_warns = new ArrayList<Tb_Warn>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select iD, msgId, title, time, msg, url, isRead from tb_jpushwarn order by iD desc limit ?,?",
				new String[] { String.valueOf(start), String.valueOf(count) });
		while (cursor.moveToNext()) {
			tb_warns.add(new Tb_Warn(
					cursor.getInt(cursor.getColumnIndex("iD")),
					cursor.getString(cursor.getColumnIndex("msgId")),
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("msg")),
					cursor.getString(cursor.getColumnIndex("time")),
					cursor.getString(cursor.getColumnIndex("url")),
					cursor.getInt(cursor.getColumnIndex("isRead"))));
		}
		cursor.close();
		return tb_warns;
	}
	/**
	 * 获取推送消息数量
	 * @return 推送消息数量
	 */
	public int getCount() {
		db = helper.getWritableDatabase();
		// count(*) returns a single row even for an empty table, read at column index 0.
		Cursor cursor = db.rawQuery("select count(*) from tb_jpushmsg", null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	/**
	 * 获取重点框数量
	 * @return 重点框推送数量
	 */
	public int getWarnCount() {
		db = helper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("select count(*) from tb_jpushwarn", null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	/**
	 * 获取推送最大ID
	 * @return 推送最大id
	 */
	public int getMaxId() {
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select max(id) from tb_jpushmsg", null);
		int maxId = 0;
		// max() also yields one row; on an empty table its value is NULL rather than no row, so
		// moveToLast still succeeds.
		if (cursor.moveToLast()) {
			maxId = cursor.getInt(0);
		}
		cursor.close();
		return maxId;
	}
	/**
	 * 获取重点框最大ID
	 * @return 重点框实例最大id
	 */
	public int getWarnMaxId() {
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select max(iD) from tb_jpushwarn", null);
		int maxId = 0;
		if (cursor.moveToLast()) {
			maxId = cursor.getInt(0);
		}
		cursor.close();
		return maxId;
	}
	/**
	 * 设置已阅读
	 * @param id 数据库id
	 */
	public void setNewsRead(int id){
		db = helper.getWritableDatabase();
		// getUnreadNewsCount counts only rows whose isRead is exactly 0.
		db.execSQL(
				"update tb_jpushmsg set isRead = 1 where id = ?",
				 new String[] {String.valueOf(id)});
	}
	/**
	 * 设置重点框已阅读
	 * @param id 数据库id
	 */
	public void setWarnRead(int id){
		db = helper.getWritableDatabase();
		db.execSQL(
				"update tb_jpushwarn set isRead = 1 where iD = ?",
				 new String[] {String.valueOf(id)});
	}
	/**
	 * 获取未阅读推送数量
	 * @return 未阅读推送数量
	 */
	public int getUnreadNewsCount() {
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from tb_jpushmsg where isRead = 0", null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	/**
	 * 获取未阅读重点框数量
	 * @return 未阅读重点框数量
	 */
	public int getUnreadWarnCount() {
		db = helper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("select count(*) from tb_jpushwarn where isRead = 0", null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
}
