/*
 * Wraps one DbUtils handle on a fixed database file and offers save, delete, update and find calls
 * that mostly match rows on the "key" column of EntityBase subclasses. Each operation catches
 * DbException and only prints it, so a failure looks like a no-op to the caller, or a null result
 * for the find methods. Download records are DownLoadItem rows told apart by a "type" column,
 * while deleteItem and deleteItemByKey act on User rows.
 */
package com.welravio.app.shitai.common;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.bean.follow.User;

import java.util.List;

/**
 * 数据库操作总类，包括下载管理、关注等。
 */
public class DBUtil {

	private final String dbName = "digitalcity.db";

	private DbUtils db;

	/**
	 * Opens or creates the database each time a DBUtil is built, with transactions and debug
	 * output enabled.
	 */
	public DBUtil(Context activity) {
		super();
		db = DbUtils.create(activity, dbName);
		db.configAllowTransaction(true);
		db.configDebug(true);
	}

	/**
	 * Base for stored entities: an id plus the key column that the key-based update and delete
	 * methods match on.
	 */
	public static abstract class EntityBase {
		private int id;

		@Column(column = "key")
		private String key;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}

	public void add(EntityBase item) {
		try {
			db.save(item);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delete(EntityBase item) {
		try {
			db.delete(item);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveAll(List<? extends EntityBase> list) {
		try {
			db.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteAll(Class<? extends EntityBase> obj) {
		try {
			db.deleteAll(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes User rows whose key equals the item's key, whatever subclass the item itself is.
	 */
	public void deleteItem(EntityBase item) {
		try {
			db.delete(User.class,
					WhereBuilder.b("key", "=", item.getKey()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteItemByKey(String key) {
		try {
			db.delete(User.class, WhereBuilder.b("key", "=", key));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only the named columns of item to the row whose key equals item.getKey().
	 */
	public void updateItem(EntityBase item, String... ColumnName) {
		try {
			db.update(item, WhereBuilder.b("key", "=", item.getKey()), ColumnName);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 下载相关
	public void updateDownloadItemStatus(EntityBase entity) {
		// Persists only the status column, so size fields held in memory are not written by this
		// call.
		try {
			db.update(entity,
					WhereBuilder.b("key", "=", entity.getKey()),
					"status");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persists downloadSize and totalSize only; the download managers call this on each progress
	 * callback.
	 */
	public void updateDownloadItemSize(EntityBase entity) {
		try {
			db.update(entity, WhereBuilder.b("key",
					"=", entity.getKey()), "downloadSize", "totalSize");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the database, not an in-memory list; returns null when no row matches or the query
	 * fails.
	 */
	public DownLoadItem findItemByKey(String key) {
		DownLoadItem item = null;
		try {
			item = db.findFirst(DownLoadItem.class,
					WhereBuilder.b("key", "=", key));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return item;
	}

	public <Q> List<Q> findAll(Class<Q> obj) {
		List<Q> list = null;
		try {
			list = db.findAll(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null if the query fails; both download managers replace null with an empty list.
	 */
	public List<DownLoadItem> findAllWithType(String type) {
		List<DownLoadItem> list = null;
		try {
			list = db.findAll(DownLoadItem.class,
					WhereBuilder.b("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deleteAllByType(String type) {
		try {
			db.delete(DownLoadItem.class,
					WhereBuilder.b("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteByKey(String key) {
		try {
			db.delete(DownLoadItem.class, WhereBuilder.b("key", "=", key));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
