/*
 * Checks WebService against the database and uses Rows to clear and count rows. A computed pattern
 * is stored once and read back on the next call. A named session runs in the background, is
 * refused a second start, reports its results and is removed together with its rows. A session of
 * several runs counts as finished only after all of its runs have ended.
 */
package models.dynamicprocess.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class WebServiceTest {

	@Test
	public void patternAndMaxRewardAreComputedOnceAndReadBack() throws Exception {
		String where = "n=4 and c=0.3 and d=0.5";
		Rows.delete(where);
		WebService svc = new WebService();

		// The first call stores one row for n=4, c=0.3, d=0.5; the repeated call returns the same
		// pattern without adding a row.
		assertEquals("1|1|1|3", svc.getStochStablePattern(4, 0.3, 0.5));
		assertEquals(1, Rows.count(where));
		assertEquals(0.7, svc.getMaxReward(4, 0.3, 0.5), 1e-9);
		assertEquals("1|1|1|3", svc.getStochStablePattern(4, 0.3, 0.5));
		assertEquals(1, Rows.count(where));
	}

	@Test
	public void sessionRunsInTheBackgroundAndIsRemovedWithItsRows() throws Exception {
		String ns = "webServiceTest";
		Rows.delete("ns='" + ns + "'");
		WebService svc = new WebService();

		assertEquals("Session ' webServiceTest' is now running.",
				svc.start(ns, 3, 4, 0.2, 0.2, 0.6, 0.6, 1.0));
		// Starting again while the first start is still running answers that the session is
		// running.
		assertTrue(svc.start(ns, 3, 4, 0.2, 0.2, 0.6, 0.6, 1.0).endsWith("is running."));
		// Polls every 100 ms, up to about a minute, until the session is finished.
		for (int i = 0; i < 600 && !svc.isFinished(ns); i++) {
			Thread.sleep(100);
		}
		assertTrue(Arrays.asList(svc.getFinished()).contains(ns));
		assertFalse(Arrays.asList(svc.running()).contains(ns));
		assertTrue(svc.start(ns, 3, 4, 0.2, 0.2, 0.6, 0.6, 1.0).startsWith(
				"Choose another name or remove the finished session"));

		// Row 0 is a header, and its seventh cell names the max individual utility; the two data
		// rows are sorted by their sixth cell, the pattern, before they are compared.
		Object[][] result = svc.getResult(ns);
		assertEquals(3, result.length);
		assertEquals("max individual utility", result[0][6]);
		String[][] rows = { (String[]) result[1], (String[]) result[2] };
		Arrays.sort(rows, (a, b) -> a[5].compareTo(b[5]));
		assertArrayEquals(new String[] { "0.6", "0.2", "2|2|2", "2|2|2", "2|2|2", "2|2|2" },
				Arrays.copyOf(rows[0], 6));
		// In the triangle at 0.6 with cost 0.2, each node gets 1.2 less 0.4, which is 0.8, and the
		// three together get 2.4; the complete network of four gives each node 1.8 less 0.6, which
		// is 4.8 in all.
		assertEquals(0.8, Double.parseDouble(rows[0][6]), 1e-9);
		assertEquals(2.4, Double.parseDouble(rows[0][7]), 1e-9);
		assertEquals("3|3|3|3", rows[1][5]);
		assertEquals(4.8, Double.parseDouble(rows[1][7]), 1e-9);

		svc.removeFinished(ns);
		assertFalse(svc.isFinished(ns));
		// Once the session is removed, its result keeps only one row.
		assertEquals(1, svc.getResult(ns).length);
		assertEquals(0, Rows.count("ns='" + ns + "'"));
	}

	@Test
	public void sessionOfSeveralRunsIsFinishedWhenAllHaveEnded() throws Exception {
		String ns = "webServiceTestRuns";
		Rows.delete("ns='" + ns + "'");
		WebService svc = new WebService();

		svc.start(ns, 3, 4, 0.2, 0.3, 0.5, 0.6, 4.0);
		// Waits in 10 ms steps, up to about a minute, for every run of the session to end.
		for (int i = 0; i < 6000 && !svc.isFinished(ns); i++) {
			Thread.sleep(10);
		}
		assertEquals(8, Rows.count("ns='" + ns + "'"));
		svc.removeFinished(ns);
	}
}
