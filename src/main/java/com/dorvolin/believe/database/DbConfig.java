/*
 * Configures the xUtils database believe.db, taking its version from app meta-data, and offers a
 * way to drop the whole database.
 */
package com.dorvolin.believe.database;

import android.content.Context;

import com.dorvolin.believe.util.ManifestUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbConfig extends DbUtils.DaoConfig implements DbUtils.DbUpgradeListener {
    private static int DB_VERSION;
	private static final String DB_NAME = "believe.db";

    public DbConfig(Context context) {
        super(context);
		// The version is a static field, so every construction overwrites it; ManifestUtil is
		// asked for app_db_version, with 1 passed as the default.
		DB_VERSION = ManifestUtil.getAppMetaDataInt(context, "app_db_version", 1);

        setDbName(DB_NAME);
        setDbVersion(DB_VERSION);
        setDbUpgradeListener(this);
    }

    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        // you can use newVersion to judge add column|table|other
    }

    /**
     * Drop errors are printed and swallowed, so callers get no sign of failure.
     */
    public static void reset(DbUtils db) {
        try {
            db.dropDb();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
