/*
 * Stores chat MessageItem rows through an ORMLite DAO and reads one question's history with a raw
 * SQLite query, both reached through the shared DBHelper. Single-row operations, the bulk upsert
 * and the paged read all print and swallow errors. queryMsgListForId collects the newest rows up
 * to a growing limit and returns them oldest-first.
 */
package com.privania.android.pet.doctor.db;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.privania.android.pet.doctor.entities.MessageItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDBManager {
	private Dao<MessageItem, String> messageDao;
	private DBHelper dbHelper;

	public MessageDBManager(Context context) {
		try {
			dbHelper = DBHelper.getHelper(context);
			messageDao = dbHelper.getDao(MessageItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int save(MessageItem item) {
		int result = 0;
		try {
			result = messageDao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void delete(MessageItem item) {
		try {
			messageDao.delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters on the "id" column and returns the first match, or null when there is no row or the
	 * query fails.
	 */
	public MessageItem queryById(String id) {
		MessageItem item = null;
		try {
			QueryBuilder<MessageItem, String> qb = messageDao.queryBuilder();
			qb.where().eq("id", id);
			item = messageDao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Returns null rather than an empty list if the query throws.
	 */
	public List<MessageItem> queryForAll() {
		List<MessageItem> itemList = null;
		try {
			itemList = messageDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return itemList;
	}

	/**
	 * Unlike the feedback paging, index is not incremented first. Index 1 gives LIMIT 10, index 3
	 * gives LIMIT 30, and index 0 gives LIMIT 0, which returns no rows.
	 */
	public List<MessageItem> queryMsgListForId(String question_id, int index) {
		List<MessageItem> data = new ArrayList<MessageItem>();
		int num = index * 10;
		Cursor c = null;
		try {
			// Ordering by id descending lets the LIMIT keep the newest messages of this qid.
			c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM messageItem where qid = ? ORDER BY id DESC LIMIT ?", new String[] { question_id, String.valueOf(num), });
			while (c.moveToNext()) {
				String qid = c.getString(c.getColumnIndex("qid"));
				String sid = c.getString(c.getColumnIndex("sid"));
				String rid = c.getString(c.getColumnIndex("rid"));
				long time = c.getLong(c.getColumnIndex("time"));
				int msgType = c.getInt(c.getColumnIndex("msgType"));
				String body = c.getString(c.getColumnIndex("body"));
				// The stored integer maps to true only when it equals 1.
				int isComMsgValue = c.getInt(c.getColumnIndex("isComMsg"));
				String headImg = c.getString(c.getColumnIndex("headImg"));
				int status = c.getInt(c.getColumnIndex("status"));
				boolean isComMsg = false;
				if (isComMsgValue == 1) {
					isComMsg = true;
				}

				// Only the columns read above are copied into the item, so any other fields keep
				// their defaults.
				MessageItem item = new MessageItem();
				item.setQid(qid);
				item.setSid(sid);
				item.setRid(rid);
				item.setTime(time);
				item.setMsgType(msgType);
				item.setBody(body);
				item.setIsComMsg(isComMsg);
				item.setHeadImg(headImg);
				item.setStatus(status);
				data.add(item);
			}
			// The reversal returns the page in ascending id order, so the oldest message comes
			// first.
			Collections.reverse(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return data;
	}

	public void update(MessageItem item) {
		try {
			messageDao.update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ORMLite updateId changes the stored primary key of this item to the given id.
	 */
	public void updateById(MessageItem item, String id) {
		try {
			messageDao.updateId(item, id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts the items one at a time in list order. The first SQLException stops the loop, and
	 * items written before it stay written. A null list throws a NullPointerException, which is
	 * not caught here.
	 */
	public void insertMsgToDB(List<MessageItem> messageItems) {
		try {
			for (int i = 0; i < messageItems.size(); i++) {
				messageDao.createOrUpdate(messageItems.get(i));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for every doctor_id. clearNewCount below does nothing.
	 */
	public int getNewCount(String doctor_id) {
		return 0;
	}

	public void clearNewCount(String doctor_id) {
	}

}
