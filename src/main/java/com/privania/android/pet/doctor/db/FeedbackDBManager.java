/*
 * Persists Feedback rows through an ORMLite DAO and a raw SQLite query, both reached through the
 * shared DBHelper. The DAO methods handle single-row create, delete, update and lookup, while
 * queryFeedbackListForId pages one doctor's feedback by growing a LIMIT and returns it
 * oldest-first. Errors are printed and swallowed, and the fallback result differs by method: 0,
 * null or an empty list.
 */
package com.privania.android.pet.doctor.db;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.privania.android.pet.doctor.entities.Feedback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackDBManager {
	private Dao<Feedback, String> feedbackDao;
	private DBHelper dbHelper;

	public FeedbackDBManager(Context context) {
		try {
			dbHelper = DBHelper.getHelper(context);
			feedbackDao = dbHelper.getDao(Feedback.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int save(Feedback item) {
		int result = 0;
		try {
			result = feedbackDao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void delete(Feedback item) {
		try {
			feedbackDao.delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the "id" column with a query builder and returns the first matching row, or null
	 * when nothing matches or the query throws.
	 */
	public Feedback queryById(String id) {
		Feedback item = null;
		try {
			QueryBuilder<Feedback, String> qb = feedbackDao.queryBuilder();
			qb.where().eq("id", id);
			item = feedbackDao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Unlike the other list queries here, this returns null rather than an empty list when the
	 * query fails.
	 */
	public List<Feedback> queryForAll() {
		List<Feedback> itemList = null;
		try {
			itemList = feedbackDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return itemList;
	}

	/**
	 * Each page adds ten rows to the LIMIT instead of using an OFFSET, so the result always
	 * contains every earlier page as well.
	 */
	public List<Feedback> queryFeedbackListForId(String doctorId, int index) {
		List<Feedback> data = new ArrayList<Feedback>();
		// The index is treated as zero-based: index 0 gives LIMIT 10 and index 2 gives LIMIT 30.
		index += 1;
		int num = index * 10;
		Cursor c = null;
		try {
			// Sorting by id descending makes the LIMIT keep the newest rows. The LIMIT value is
			// passed as a bound string argument.
			c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM feedback where doctor_id = ? ORDER BY id DESC LIMIT ?", new String[] { doctorId, String.valueOf(num), });
			while (c.moveToNext()) {
				String fid = c.getString(c.getColumnIndex("id"));
				String user_id = c.getString(c.getColumnIndex("user_id"));
				String content = c.getString(c.getColumnIndex("content"));
				int created_at = c.getInt(c.getColumnIndex("created_at"));
				int updated_at = c.getInt(c.getColumnIndex("updated_at"));
				String reply = c.getString(c.getColumnIndex("reply"));
				String doctor_id = c.getString(c.getColumnIndex("doctor_id"));
				// The flag is stored as an integer, and only the value 1 maps to true; any other
				// value reads as false.
				int isComeValue = c.getInt(c.getColumnIndex("isComeMsg"));
				boolean isComeMsg = false;
				if (isComeValue == 1) {
					isComeMsg = true;
				}

				Feedback feedback = new Feedback();
				feedback.setId(fid);
				feedback.setUser_id(user_id);
				feedback.setContent(content);
				feedback.setCreated_at(created_at);
				feedback.setUpdated_at(updated_at);
				feedback.setReply(reply);
				feedback.setDoctor_id(doctor_id);
				feedback.setIsComeMsg(isComeMsg);
				data.add(feedback);
			}
			// Reversing the list puts the selected rows in ascending id order, so the oldest is
			// first.
			Collections.reverse(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return data;
	}

	public void update(Feedback feedback) {
		try {
			feedbackDao.update(feedback);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses ORMLite updateId, which rewrites the primary key of the stored feedback row to the
	 * given id.
	 */
	public void updateById(Feedback feedback, String id) {
		try {
			feedbackDao.updateId(feedback, id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for any doctor_id. clearNewCount below has an empty body.
	 */
	public int getNewCount(String doctor_id) {
		return 0;
	}

	public void clearNewCount(String doctor_id) {

	}
}
