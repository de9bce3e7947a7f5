package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils.DbUtils): opens the configured SQLite
 * database, upgrades its version through the listener, and drops its tables.
 */
public class DbUtils {

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** Opens (creates) the database in the app's database folder; an older version is upgraded. */
	public static DbUtils create(DaoConfig config) {
		// xUtils keeps one DbUtils per database name and returns it again; this stub opens a new
		// one on every call.
		DbUtils db = new DbUtils(config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion < config.getDbVersion()) {
			// Without a listener, xUtils drops the old tables on a version change; this stub only
			// sets the new version.
			if (config.getDbUpgradeListener() != null) {
				config.getDbUpgradeListener().onUpgrade(db, oldVersion, config.getDbVersion());
			}
			db.database.setVersion(config.getDbVersion());
		}
		return db;
	}

	/** Drops every table of the database but SQLite's and Android's own. */
	public void dropDb() throws DbException {
		List<String> tables = new ArrayList<>();
		try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!name.startsWith("sqlite_") && !name.startsWith("android_")) {
					tables.add(name);
				}
			}
			for (String table : tables) {
				database.execSQL("DROP TABLE \"" + table.replace("\"", "\"\"") + "\"");
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	public static class DaoConfig {

		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public DbUpgradeListener getDbUpgradeListener() {
			return dbUpgradeListener;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}
}
