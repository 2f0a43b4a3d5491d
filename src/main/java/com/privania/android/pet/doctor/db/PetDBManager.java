/*
 * Provides ORMLite persistence for Pet rows through a DAO taken from the shared DBHelper, covering
 * insert, upsert, update, delete and lookups. Each call prints and swallows any SQLException, so
 * callers must check for a 0 count, an empty list or null instead of catching exceptions.
 */
package com.privania.android.pet.doctor.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.privania.android.pet.doctor.entities.Pet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PetDBManager {
	private Dao<Pet, String> petDao;
	private DBHelper dbHelper;

	public PetDBManager(Context context) {
		try {
			dbHelper = DBHelper.getHelper(context);
			petDao = dbHelper.getDao(Pet.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row count from create, normally 1, or 0 when the insert fails.
	 */
	public int save(Pet item) {
		int result = 0;
		try {
			result = petDao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void delete(Pet item) {
		try {
			petDao.delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(Pet item) {
		try {
			petDao.update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the initial empty list when the query throws.
	 */
	public List<Pet> queryForAll() {
		List<Pet> caseList = new ArrayList<Pet>();
		try {
			caseList = petDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return caseList;
	}

	/**
	 * Returns null when no Pet has this primary key or the lookup fails.
	 */
	public Pet queryById(String qid) {
		Pet item = null;
		try {
			item = petDao.queryForId(qid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * createOrUpdate inserts the pet when no row has its id and otherwise updates that row, so it
	 * is safe to call repeatedly with the same pet.
	 */
	public void createOrUpdate(Pet data) {
		try {
			petDao.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
