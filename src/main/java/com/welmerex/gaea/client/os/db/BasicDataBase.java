package com.welmerex.gaea.client.os.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.util.ArrayList;

/**
 * A SQLite database file: the client's own, or one per app ("<appId>.db3") under data/db.
 */
public class BasicDataBase {

	private SQLiteDatabase db_;

	/**
	 * Opens fileName (a name under Global's database folder, or an absolute path), creating it
	 * when create is set. SQLite has no user or password; they and appId are not used.
	 */
	public boolean open(String fileName, boolean create, String user, String pwd, String appId) {
		close();
		File f = new File(fileName);
		if (!f.isAbsolute()) {
			f = new File(Global.getGlobal().getDataBaseDirectory(), fileName);
		}
		if (create) {
			f.getParentFile().mkdirs();
		}
		try {
			db_ = SQLiteDatabase.openDatabase(f.getPath(), null, create
					? SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY
					: SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLException e) {
			db_ = null;
		}
		return db_ != null;
	}

	public void close() {
		if (db_ != null) {
			db_.close();
			db_ = null;
		}
	}

	/** Runs one statement or a script of statements separated by ';'; false on an error. */
	public boolean executeUpdate(String sql) {
		try {
			for (String s : splitStatements(sql)) {
				db_.execSQL(s);
			}
			return true;
		} catch (SQLException e) {
			android.util.Log.e("BasicDataBase", "executeUpdate(): " + e.getMessage());
			return false;
		}
	}

	/** One statement whose '?' take the values of args. */
	public boolean executeUpdate(String sql, Object[] args) {
		try {
			db_.execSQL(sql, args);
			return true;
		} catch (SQLException e) {
			android.util.Log.e("BasicDataBase", "executeUpdate(): " + e.getMessage());
			return false;
		}
	}

	public ArrayList<String[]> executeQuery(String sql) {
		return executeQuery(sql, null);
	}

	/** Row 0 holds the column names, the records follow; null on an error. */
	public ArrayList<String[]> executeQuery(String sql, String[] args) {
		Cursor c;
		try {
			c = db_.rawQuery(sql, args);
		} catch (SQLException e) {
			android.util.Log.e("BasicDataBase", "executeQuery(): " + e.getMessage());
			return null;
		}
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try {
			rows.add(c.getColumnNames());
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = c.getString(i);
				}
				rows.add(row);
			}
		} finally {
			c.close();
		}
		return rows;
	}

	public void beginTransaction() {
		db_.beginTransaction();
	}

	public void commitTransaction() {
		db_.setTransactionSuccessful();
		db_.endTransaction();
	}

	/** Splits at ';' outside quoted text; empty statements are dropped. */
	private static ArrayList<String> splitStatements(String sql) {
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == ';') {
				if (cur.toString().trim().length() > 0) {
					list.add(cur.toString());
				}
				cur.setLength(0);
				continue;
			}
			cur.append(ch);
		}
		if (cur.toString().trim().length() > 0) {
			list.add(cur.toString());
		}
		return list;
	}
}
