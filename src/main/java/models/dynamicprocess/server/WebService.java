/*
 * Offers DynamicProcess as a service: direct one-off calculations, plus named background sessions
 * run by WorkerThreads whose results are read from and deleted in the dynamic_process table. Three
 * static collections track sessions by name and are read and changed only under the running
 * monitor. A session goes from start, through reportFinished calls from its workers, to the
 * finished set, and getResult and removeFinished then act on its rows.
 */
package models.dynamicprocess.server;

import cern.jet.random.Uniform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import models.dynamicprocess.main.DynamicProcess;

public class WebService {

	private static HashMap<String,WorkerThread> running = new HashMap<String,WorkerThread>();
	private static HashSet<String> finished = new HashSet<String>();
	// the runs of each running session that have not ended; the three are
	// read and changed only while holding running
	private static HashMap<String,Integer> runs = new HashMap<String,Integer>();
	
	public String getStochStablePattern (int n, double c, double d) {
		return new DynamicProcess().getStochStablePattern(n, c, d);
	}
	
	public double getMaxReward(int n, double c, double d) {
		return new DynamicProcess().getMax(n, c, d);
	}
	
	/**
	 * Rejects a name that is running or finished, then starts one worker per pass of the loop.
	 * Each worker gets a DynamicProcess with c1 drawn from [cFrom, cTo] and d1 from [dFrom, dTo].
	 * Since multiRun is a double, 2.5 runs i = 0, 1, 2 and starts three workers; 0 starts none and
	 * registers nothing, yet still reports the session as running.
	 */
	public String start(String ns, int nFrom, int nTo, double cFrom, double cTo, double dFrom, double dTo, double multiRun) {
		synchronized (running) {
			if (finished.contains(ns)) {
				return "Choose another name or remove the finished session ' " + ns + "' first.";
			}
			if (running.keySet().contains(ns)) {
				return "Choose another name a session named ' " + ns + "' is running.";
			}
			
			for (int i = 0; i < multiRun; i++) {
				double c1 = Uniform.staticNextDoubleFromTo(cFrom, cTo);
				double c2 = Uniform.staticNextDoubleFromTo(c1, cTo);
		
				double d1 = Uniform.staticNextDoubleFromTo(dFrom, dTo);
				double d2 = Uniform.staticNextDoubleFromTo(d1, dTo);
						
						
				WorkerThread runner = new WorkerThread(this, new DynamicProcess(ns, nFrom, nTo, c1, d1));
				running.put(ns, runner);
				// Set while holding running, so a worker that ends early blocks in reportFinished
				// until the loop is done. runs then holds the total, and running keeps only the
				// last worker.
				runs.put(ns, i + 1);
				runner.start();
			}
		}
		
		return "Session ' " + ns + "' is now running.";
	}
	
	public boolean isFinished(String ns) {
		synchronized (running) {
			return finished.contains(ns);
		}
	}
	
	public String[] running() {
		synchronized (running) {
			String[] result = new String[running.size()];
			running.keySet().toArray(result);
			return result;
		}
	}
	
	/**
	 * Forgets the session name, then deletes its stored rows. A database error is rethrown
	 * unchecked after the connection goes back to the pool.
	 */
	public void removeFinished(String ns) {
		synchronized (running) {
			finished.remove(ns);
		}
		
		Connection con = DBManager.getInstance().getConnection();
		PreparedStatement stmt = null;
		try {
			String delete = "Delete from dynamic_process where ns=?";
			stmt = con.prepareStatement(delete);
			stmt.setString(1, ns);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (con != null) {
				DBManager.getInstance().releaseConnection(con);
			}
			
			try {
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public String[] getRunning() {
		synchronized (running) {
			String[] result = new String[running.size()];
			running.keySet().toArray(result);
			return result;
		}
	}
	
	
	public String[] getFinished() {
		synchronized (running) {
			String[] result = new String[finished.size()];
			finished.toArray(result);
			return result;
		}
	}
	
	/**
	 * The first row is a header; each later row puts d under "value" and c under "cost". Because
	 * the array has exactly list.size() rows, toArray fills it with the String[] rows, so each row
	 * has eight entries.
	 */
	public Object[][] getResult(String ns) {
		Connection con = DBManager.getInstance().getConnection();
		PreparedStatement stmt = null;
		try {
			String select = "Select * from dynamic_process where ns=?";
			stmt = con.prepareStatement(select);
			stmt.setString(1, ns);
			ResultSet rs = stmt.executeQuery();
			ArrayList list = new ArrayList();
			list.add(new String[]{"value", "cost", "pairwise stable", "stochastic stable", "strongly stable", "efficent", "max individual utility", "value  of efficient network"});
			while (rs.next()) {
				String pwstable = rs.getString("pw_stable");
				String stochstable =rs.getString("pw_stoch_stable");
				String strongstable =rs.getString("strong_stable");
				String efficient =rs.getString("efficient");
				String d =rs.getString("d");
				String c =rs.getString("c");
				String maxIndividualUtility =rs.getString("m");
				String value =rs.getString("value");
				list.add(new String[]{d, c, pwstable, stochstable, strongstable, efficient, maxIndividualUtility , value});
			}
			
			Object[][] result = new Object[list.size()][6];
			list.toArray(result);
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (con != null) {
				DBManager.getInstance().releaseConnection(con);
			}
			
			try {
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called by each worker when its run ends. The counter drops by one, and only the last run of
	 * a session moves its name from running to finished.
	 */
	void reportFinished(String ns) {
		synchronized (running) {
			// the session is finished when the last of its runs has ended
			runs.put(ns, runs.get(ns) - 1);
			if (runs.get(ns) > 0) {
				return;
			}
			runs.remove(ns);
			running.remove(ns);
			finished.add(ns);
		}
	}
	
	
	public static void main (String args[]) {
		WebService svc = new WebService();
		System.out.println(svc.getStochStablePattern(5, 0.12d, 0.5d));
		System.out.println(svc.getMaxReward(5, 0.12d, 0.5d));
	}
	
}
