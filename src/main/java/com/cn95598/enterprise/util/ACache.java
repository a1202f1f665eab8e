/*
 * Stores Serializable values on disk, one file per key in an ACache folder under the app cache
 * directory, each file holding a long expiry time in milliseconds followed by the object. get
 * builds a new instance over the same folder on every call, so instances share entries only
 * through these files. A read returns the object while it has not expired and deletes the file
 * once it has expired or cannot be read.
 */
package com.cn95598.enterprise.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 磁盘缓存: 每个key一个文件(缓存目录下ACache), 内容为到期时间和对象
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// The result of mkdirs is not checked; an existing folder is simply reused.
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * @param saveTime 有效期(秒)
	 */
	public void put(String key, Serializable value, int saveTime) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
			// Seconds become milliseconds in long arithmetic so large values don't overflow int:
			// saveTime 60 stores now + 60,000.
			out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
			out.writeObject(value);
		} catch (Exception e) {
			LogUtil.i(e.toString());
		}
	}

	/**
	 * 不存在或已过期时返回null
	 */
	public Object getAsObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// An entry stays readable up to and including its expiry millisecond; with saveTime 0
			// it can only be read within the same millisecond it was written.
			if (in.readLong() >= System.currentTimeMillis()) {
				return in.readObject();
			}
		} catch (Exception e) {
			LogUtil.i(e.toString());
		}
		// Reached both for an expired entry and for a file that failed to read, so either case
		// removes the file.
		file.delete();
		return null;
	}

	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
