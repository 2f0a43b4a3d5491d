/*
 * Stores and reads User rows keyed by a String id through one ORMLite Dao, printing any
 * SQLException and returning 0, an empty list or null instead. QuestionDBManager calls
 * createOrUpdate to save a question's user.
 */
package com.privania.android.pet.doctor.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.privania.android.pet.doctor.entities.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserDBManager {
	private Dao<User, String> userDao;
	private DBHelper dbHelper;

	public UserDBManager(Context context) {
		try {
			dbHelper = DBHelper.getHelper(context);
			userDao = dbHelper.getDao(User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 增加用户
	public int save(User user) {
		int result = 0;
		try {
			// create returns the number of inserted rows; 0 is returned when the call throws.
			result = userDao.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 增加或更新用户
		public void createOrUpdate(User user) {
			try {
				// Upserts by id, so saving the same user twice leaves one row holding the latest
				// fields.
				userDao.createOrUpdate(user);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

	// 删除
	public void delete(User user) {
		try {
			userDao.delete(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 修改
	public void update(User user) {
		try {
			userDao.update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 获取所有的用户
	public List<User> queryForAll() {
		List<User> caseList = new ArrayList<User>();
		try {
			caseList = userDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return caseList;
	}
	
	// 根据用户Id 获取用户
	public User queryById(String user_id) {
		User caseEntity = null;
		try {
			// Null when no row has this id or the query throws.
			caseEntity = userDao.queryForId(user_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return caseEntity;
	}
	
	
}
