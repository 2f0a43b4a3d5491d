/*
 * Wraps ORMLite access to Evaluation rows through a DAO obtained from the shared DBHelper, with a
 * Question DAO fetched alongside it. Each method prints and swallows any SQLException, returning
 * 0, an empty list or null in place of a result.
 */
package com.privania.android.pet.doctor.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.privania.android.pet.doctor.entities.Evaluation;
import com.privania.android.pet.doctor.entities.Question;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EvaluationDBManager {
	private Dao<Evaluation, String> evalationDao;
	private Dao<Question, String> questionDao;
	private DBHelper dbHelper;

	/**
	 * Both DAOs come from the same helper, so a failure on the first lookup skips the second and
	 * leaves both fields null.
	 */
	public EvaluationDBManager(Context context) {
		try {
			dbHelper = DBHelper.getHelper(context);
			evalationDao = dbHelper.getDao(Evaluation.class);
			questionDao = dbHelper.getDao(Question.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the inserted row count from create, or 0 if the insert throws.
	 */
	public int save(Evaluation item) {
		int result = 0;
		try {
			result = evalationDao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void delete(Evaluation item) {
		try {
			evalationDao.delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(Evaluation item) {
		try {
			evalationDao.update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed query leaves the initial empty ArrayList in place, so callers never receive null
	 * from this method.
	 */
	public List<Evaluation> queryForAll() {
		List<Evaluation> caseList = new ArrayList<Evaluation>();
		try {
			caseList = evalationDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return caseList;
	}

	/**
	 * Looks the row up by primary key and returns null if it is absent or the query fails.
	 */
	public Evaluation queryById(String qid) {
		Evaluation item = null;
		try {
			item = evalationDao.queryForId(qid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Returns null for every eid.
	 */
	public ArrayList<Evaluation> insertList(String eid) {
		return null;
	}

}
