/*
 * Runs DynamicProcess on a connection the test owns, with auto-commit off. It checks the empty
 * pattern for n=3, c=0.8 and d=0.5, that the connection is still open afterwards, and that a
 * rollback leaves no row for those values.
 */
package models.dynamicprocess.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;

import models.dynamicprocess.server.DBManager;
import models.dynamicprocess.server.Rows;

import org.junit.Test;

public class DynamicProcessTest {

	@Test
	public void worksThroughTheCallersConnectionAndLeavesItOpen() throws Exception {
		String where = "n=3 and c=0.8 and d=0.5";
		Rows.delete(where);
		Connection con = DBManager.getInstance().getConnection();
		try {
			con.setAutoCommit(false);
			DynamicProcess process = new DynamicProcess();
			process.setDBConnection(con);

			assertEquals("0|0|0", process.getEfficientPattern(3, 0.8, 0.5));
			assertFalse(con.isClosed());
			con.rollback();
			assertEquals(0, Rows.count(where));
		} finally {
			// The test closes the connection itself because the process leaves it open.
			con.close();
		}
	}
}
