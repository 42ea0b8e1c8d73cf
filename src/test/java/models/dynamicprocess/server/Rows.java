/*
 * Runs a count or a delete on dynamic_process with the given where clause pasted into the SQL
 * text. Each uses a connection taken from DBManager and returns it in a finally block, even when
 * the statement fails.
 */
package models.dynamicprocess.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Counts and deletes rows of dynamic_process, so that each test starts from
 * rows of its own
 */
public class Rows {

	public static int count(String where) throws SQLException {
		Connection con = DBManager.getInstance().getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery(
					"Select count(*) from dynamic_process where " + where);
			// count(*) always yields exactly one row, so a single next reaches it.
			rs.next();
			return rs.getInt(1);
		} finally {
			DBManager.getInstance().releaseConnection(con);
		}
	}

	public static void delete(String where) throws SQLException {
		Connection con = DBManager.getInstance().getConnection();
		try {
			con.createStatement().executeUpdate(
					"Delete from dynamic_process where " + where);
		} finally {
			DBManager.getInstance().releaseConnection(con);
		}
	}
}
