package com.privania.android.pet.doctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.privania.android.pet.doctor.entities.Breed;
import com.privania.android.pet.doctor.entities.Feedback;
import com.privania.android.pet.doctor.entities.MessageItem;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.entities.User;

import java.sql.SQLException;

/**
 * The one database helper of the process. Tables keep ORMLite's default names (the lower-cased
 * class name), which the raw SQL in FeedbackDBManager and MessageDBManager relies on.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "pet_doctor.db";
	private static final int DATABASE_VERSION = 1;

	/** Question refers to Pet and User, and Pet to Breed, so these are created first. */
	private static final Class<?>[] TABLES = { Breed.class, Pet.class, User.class, Question.class,
			MessageItem.class, Feedback.class };

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DBHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create tables", e);
		}
	}

	/** The database only caches server data, so an upgrade starts it afresh. */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot drop tables", e);
		}
		onCreate(database, connectionSource);
	}
}
