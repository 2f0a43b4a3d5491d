/*
 * Wraps an ORMLite DAO for Breed rows that is taken from the shared DBHelper, exposing create,
 * upsert, update, delete and lookup calls. Every SQLException is printed and swallowed, so callers
 * get fallback values instead of exceptions.
 */
package com.privania.android.pet.doctor.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.privania.android.pet.doctor.entities.Breed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BreedDBManager {
	private Dao<Breed, String> breedDao;
	private DBHelper dbHelper;

	/**
	 * If the helper or DAO lookup fails, breedDao stays null and later calls throw a
	 * NullPointerException that none of these catch blocks handle.
	 */
	public BreedDBManager(Context context) {
		try {
			dbHelper = DBHelper.getHelper(context);
			breedDao = dbHelper.getDao(Breed.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row count reported by create, normally 1, or 0 when the insert throws.
	 */
	public int save(Breed item) {
		int result = 0;
		try {
			result = breedDao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void createOrUpdate(Breed item) {
		try {
			breedDao.createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(Breed item) {
		try {
			breedDao.delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(Breed item) {
		try {
			breedDao.update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts with an empty list so that a failed query returns an empty list rather than null.
	 */
	public List<Breed> queryForAll() {
		List<Breed> breedList = new ArrayList<Breed>();
		try {
			breedList = breedDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return breedList;
	}

	/**
	 * Returns null both when no row has this id and when the query fails.
	 */
	public Breed queryById(String qid) {
		Breed item = null;
		try {
			item = breedDao.queryForId(qid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

}
