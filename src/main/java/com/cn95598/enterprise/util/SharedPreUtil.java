/*
 * Reads, writes and clears typed values in a named SharedPreferences file opened in private mode.
 * Both put methods choose the editor call from each value's runtime type and commit synchronously;
 * get chooses the getter from a Class argument and falls back to fixed defaults for missing keys.
 */
package com.cn95598.enterprise.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreUtil {
	
	/**
	 * These values match SPF.USER_FILE and SPF.JPUSH_FILE, so either class can name the same
	 * files.
	 */
	public static final String USER_FILE = "saveName";
    public static final String JPUSH_FILE = "saveMsgPush";//极光推送设置映射的xml文件

	//添加多个
    public static void put(Context context, String mFileName, Map<String, Object> maps){
    	
    	SharedPreferences pref = context.getSharedPreferences(mFileName, context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	
    	// All entries go through one editor and a single commit, so they are saved together.
    	for(Map.Entry<String, Object> entity: maps.entrySet()){
    		String key = entity.getKey();
    		Object object = entity.getValue();
			if (object instanceof String) {
                edit.putString(key, (String) object);
            } else if (object instanceof Integer) {
                edit.putInt(key, (Integer) object);
            } else if (object instanceof Float) {
                edit.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                edit.putLong(key, (Long) object);
            } else {
                // Anything not String, Integer, Float or Long is cast to Boolean, so other types
                // throw ClassCastException and a null value throws NullPointerException on
                // unboxing.
                edit.putBoolean(key, (Boolean) object);
            }
    	}
    	edit.commit();
    }
    
    //添加单个
    public static void put(Context context, String mFileName, String key, Object value) {

        SharedPreferences pref = context.getSharedPreferences(mFileName, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putBoolean(key, (Boolean) value);
        }

        edit.commit();
    }

    /**
     * 获取操作
     */
    public static Object get(Context context, String mFileName, String key,
                             Class cls) {

        SharedPreferences pref = context.getSharedPreferences(mFileName, context.MODE_PRIVATE);

        // Classes are matched by name; a missing key yields null for String and 0 for Integer,
        // Float and Long, and the caller must cast the returned Object.
        if (cls.getName().equals(String.class.getName())) {
            return pref.getString(key, null);
        } else if (cls.getName().equals(Integer.class.getName())) {
            return pref.getInt(key, 0);
        } else if (cls.getName().equals(Float.class.getName())) {
            return pref.getFloat(key, 0f);
        } else if (cls.getName().equals(Long.class.getName())) {
            return pref.getLong(key, 0l);
        } else {
            // Any other class, not only Boolean, reads a boolean with default false.
            return pref.getBoolean(key, false);
        }
    }
    
    /**
     * 清除数据
     */
    public static void clear(Context context, String mFileName) {
        SharedPreferences pref = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.commit();
    }
}
