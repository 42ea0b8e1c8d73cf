/*
 * Uses GTree to compute, for given n, c and d, several classes of networks: stochastically stable,
 * efficient, pairwise stable, strongly stable and their combinations. Each class becomes a
 * semicolon-joined pattern string, and the strings go into one row of the dynamic_process table.
 * The getters read the table first and compute only when the row is missing, then read again.
 * Connections come either from setDBConnection, which keeps them open, or from DBManager for each
 * query, which releases them afterwards. run sweeps a grid of n, d and c and then sets finished.
 */
package models.dynamicprocess.main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;

import models.dynamicprocess.server.DBManager;

import org.apache.log4j.Logger;

public class DynamicProcess {

	private static final Logger logger = Logger
			.getLogger(DynamicProcess.class);

	private Connection con;
	private double dFrom, dTo;
	private double cFrom, cTo;
	/**
	 * Set to true only after run has completed its whole sweep.
	 */
	private boolean finished = false;
	private int nFrom, nTo;
	private String ns = "";
	/**
	 * When true, this object never releases the connection; the caller that injected it owns it.
	 */
	private boolean wasConSet = false;

	public DynamicProcess() {

	}

	/**
	 * dTo is set to dFrom and cTo to cFrom, so run covers a single d and c value for each n.
	 */
	public DynamicProcess(String ns, int nFrom, int nTo, double cFrom,
			double dFrom) {
		super();
		this.nFrom = nFrom;
		this.nTo = nTo;
		this.dFrom = dFrom;
		this.dTo = dFrom;
		this.cFrom = cFrom;
		this.cTo = cFrom;
		this.ns = ns;
	}

	/**
	 * Any failure while closing is only logged at debug level and is not rethrown.
	 */
	public void closeDBConnection(Connection con) {

		try {
			con.close();
		} catch (Exception e) {
			logger.debug("Could not close connection");
		}
	}

	/**
	 * Get maximum individual utility for parameters
	 * @param n
	 * @param c
	 * @param d
	 * @return
	 */
	public double getMax(int n, double c, double d) {
		// readMaxFromDB gives -1 both when no row exists and when the query fails. In either case
		// the patterns are computed, which stores a row, and the value is read again.
		double max = readMaxFromDB(c, d, n);
		if (max == -1) {
			this.computeStabilityPatterns(n, c, d);
			max = readMaxFromDB(c, d, n);
		}
		return max;
	}

	public String getNs() {

		return ns;
	}

	public String getEfficientPattern(int n, double c, double d) {

		String efficient = null;

		// A null result means no row matched or the read failed; either case triggers computation
		// below.
		efficient = readEfficientFromDB(c, d, n);
		logger.debug("Read efficient from db 0:" + efficient);

		if (efficient == null) {
			this.computeStabilityPatterns(n, c, d);
		}

		efficient = readEfficientFromDB(c, d, n);
		logger.debug("Read efficient from db 1:" + efficient);

		return efficient;

	}

	/**
	 * Compute the stability patterns for the parameters and store them,
	 * unless they are already stored
	 * 
	 * @param n
	 * @param c
	 * @param d
	 */
	public void computeStabilityPatterns(int n, double c, double d) {

		// The work is skipped entirely when a stoch_stable value is already stored for these
		// parameters.
		String stochStableString = readStochStableFromDB(c, d, n);
		if (stochStableString == null) {
			GTree tree = new GTree(n, d, c);
			tree.buildGraph();

			List<GNode> stochPWStableNets = tree
					.findStochasticPWStableNetworks();
			if (stochPWStableNets.isEmpty()) {
				tree.findStochasticPWStableNetworks();
			}

			List<GNode> stochStableNets = tree.findStochasticStableNetworks();
			List<GNode> efficientNets = tree.findEfficientNetworks();
			List<GNode> efficientStableNets = tree
					.findEfficientStableNetworks();
			List<GNode> effStochStableNets = tree
					.findEfficientStochasticStableNetworks();
			List<GNode> pwStableNets = tree.findPWStableNetworks();
			List<GNode> stronglyStableNets = tree.findStronglyStableNetworks(
					tree.getRoot(), pwStableNets);
			// assemble as a pattern
			HashSet<String> set = new HashSet<String>();
			StringBuffer stochStable = new StringBuffer();
			for (GNode node : stochStableNets) {
				String s = node.getNetworkPattern();
				if (!set.contains(s)) {
					set.add(s);
					stochStable.append(s);
					stochStable.append(";");
				}
			}
			// This strips the trailing separator; an empty list leaves an empty string.
			if (stochStable.length() > 0)
				stochStable.deleteCharAt(stochStable.length() - 1);
			StringBuffer effString = new StringBuffer();
			set.clear();
			for (GNode node : efficientNets) {
				String s = node.getNetworkPattern();
				if (!set.contains(s)) {
					set.add(s);
					effString.append(s);
					effString.append(";");
				}
			}
			if (effString.length() > 0)
				effString.deleteCharAt(effString.length() - 1);
			StringBuffer effStable = new StringBuffer();
			set.clear();
			for (GNode node : efficientStableNets) {
				String s = node.getNetworkPattern();
				if (!set.contains(s)) {
					set.add(s);
					effStable.append(s);
					effStable.append(";");
				}
			}
			if (effStable.length() > 0)
				effStable.deleteCharAt(effStable.length() - 1);
			StringBuffer effStochStable = new StringBuffer();
			set.clear();
			for (GNode node : effStochStableNets) {
				String s = node.getNetworkPattern();
				if (!set.contains(s)) {
					set.add(s);
					effStochStable.append(s);
					effStochStable.append(";");
				}
			}
			if (effStochStable.length() > 0)
				effStochStable.deleteCharAt(effStochStable.length() - 1);

			StringBuffer pwStable = new StringBuffer();
			set.clear();
			for (GNode node : pwStableNets) {
				String s = node.getNetworkPattern();
				if (!set.contains(s)) {
					set.add(s);
					pwStable.append(s);
					pwStable.append(";");
				}
			}
			if (pwStable.length() > 0)
				pwStable.deleteCharAt(pwStable.length() - 1);

			StringBuffer stochPWStable = new StringBuffer();
			set.clear();
			for (GNode node : stochPWStableNets) {
				String s = node.getNetworkPattern();
				if (!set.contains(s)) {
					set.add(s);
					stochPWStable.append(s);
					stochPWStable.append(";");
				}
			}
			if (stochPWStable.length() > 0)
				stochPWStable.deleteCharAt(stochPWStable.length() - 1);
			StringBuffer stronglyStable = new StringBuffer();
			set.clear();
			for (GNode node : stronglyStableNets) {
				String s = node.getNetworkPattern();
				if (!set.contains(s)) {
					set.add(s);
					stronglyStable.append(s);
					stronglyStable.append(";");
				}
			}
			if (stronglyStable.length() > 0)
				stronglyStable.deleteCharAt(stronglyStable.length() - 1);
			// Stored as text, so d=1.0 and c=0.5 give "0.5".
			String total_cost_param = String.valueOf(d - c);
			// "-1" marks that no efficient network exists; otherwise the value of the first
			// efficient network is used.
			String efficient = "-1";
			if (efficientNets.size() > 0) {
				efficient = String.valueOf(efficientNets.get(0).getValue());
			}
			String maxIndividualUtility = String.valueOf(tree
					.getMaxIndividualUtility());
			// The label combines all three parameters, e.g. "n=3,c=0.2,d=0.5".
			save(stochStable.toString(), effString.toString(),
					effStable.toString(), effStochStable.toString(),
					pwStable.toString(), stochPWStable.toString(),
					stronglyStable.toString(), this.ns, "n=" + n + ",c=" + c
							+ ",d=" + d, String.valueOf(n), total_cost_param,
					efficient, maxIndividualUtility, d, c);
		}

	}

	public boolean isFinished() {

		return finished;
	}

	/**
	 * Unlike computeStabilityPatterns, run neither checks the table first nor removes duplicate
	 * patterns. Every grid point is computed and inserted.
	 */
	public void run() {
		for (int n = nFrom; n <= nTo; n++) {
			// The 0.1 step accumulates floating-point error: 0.1 added three times gives
			// 0.30000000000000004. A bound that lies on a step can therefore be skipped.
			for (double d = dFrom; d <= dTo; d += 0.1) {
				for (double c = cFrom; c <= cTo; c += 0.1) {
					logger.debug("Dynamic process: run for n=" + n + "value="
							+ d + ", cost=" + c);
					GTree tree = new GTree(n, d, c);
					tree.buildGraph();

					List<GNode> stochPWStableNets = tree
							.findStochasticPWStableNetworks();

					List<GNode> stochStableNets = tree
							.findStochasticStableNetworks();
					int minResistance = Integer.MAX_VALUE;
					if (stochStableNets.size() > 0) {
						minResistance = stochStableNets.get(0)
								.getNetworkResistance();
					}
					List<GNode> efficientNets = tree.findEfficientNetworks();
					List<GNode> efficientStableNets = tree
							.findEfficientStableNetworks();
					List<GNode> effStochStableNets = tree
							.findEfficientStochasticStableNetworks();
					List<GNode> pwStableNets = tree.findPWStableNetworks();
					List<GNode> stronglyStableNets = tree
							.findStronglyStableNetworks(tree.getRoot(),
									pwStableNets);
					// assemble as a pattern
					StringBuffer stochStable = new StringBuffer();
					for (GNode node : stochStableNets) {
						stochStable.append(node.getNetworkPattern());
						stochStable.append(";");
					}
					if (stochStable.length() > 0)
						stochStable.deleteCharAt(stochStable.length() - 1);
					StringBuffer effString = new StringBuffer();

					for (GNode node : efficientNets) {
						effString.append(node.getNetworkPattern());
						effString.append(";");
					}
					if (effString.length() > 0)
						effString.deleteCharAt(effString.length() - 1);
					StringBuffer effStable = new StringBuffer();
					for (GNode node : efficientStableNets) {
						effStable.append(node.getNetworkPattern());
						effStable.append(";");
					}
					if (effStable.length() > 0)
						effStable.deleteCharAt(effStable.length() - 1);
					StringBuffer effStochStable = new StringBuffer();
					for (GNode node : effStochStableNets) {
						effStochStable.append(node.getNetworkPattern());
						effStochStable.append(";");
					}
					if (effStochStable.length() > 0)
						effStochStable.deleteCharAt(effStochStable.length() - 1);

					StringBuffer pwStable = new StringBuffer();
					for (GNode node : pwStableNets) {
						pwStable.append(node.getNetworkPattern());
						pwStable.append(";");
					}
					if (pwStable.length() > 0)
						pwStable.deleteCharAt(pwStable.length() - 1);
					StringBuffer stochPWStable = new StringBuffer();
					for (GNode node : stochPWStableNets) {
						stochPWStable.append(node.getNetworkPattern());
						stochPWStable.append(";");
					}
					if (stochPWStable.length() > 0)
						stochPWStable.deleteCharAt(stochPWStable.length() - 1);
					StringBuffer stronglyStable = new StringBuffer();
					for (GNode node : stronglyStableNets) {
						stronglyStable.append(node.getNetworkPattern());
						stronglyStable.append(";");
					}
					if (stronglyStable.length() > 0) {
						stronglyStable
								.deleteCharAt(stronglyStable.length() - 1);
					}
					String total_cost_param = String.valueOf(d - c);
					String efficient = "-1";
					if (efficientNets.size() > 0) {
						efficient = String.valueOf(efficientNets.get(0)
								.getValue());
					}
					String maxIndividualUtility = String.valueOf(tree
							.getMaxIndividualUtility());
					save(stochStable.toString(), effString.toString(),
							effStable.toString(), effStochStable.toString(),
							pwStable.toString(), stochPWStable.toString(),
							stronglyStable.toString(), this.ns, "n=" + n
									+ ",c=" + c + ",d=" + d, String.valueOf(n),
							total_cost_param, efficient, maxIndividualUtility,
							d, c);

				}
			}
		}
		this.finished = true;
	}

	/**
	 * The connection stays open for the life of this object, because wasConSet blocks
	 * maybeCloseConnection.
	 */
	public void setDBConnection(Connection con) {
		this.con = con;
		wasConSet = true;
	}

	/**
	 * Without an injected connection, every call borrows a fresh one from DBManager. The caller
	 * must pass it to maybeCloseConnection.
	 */
	private Connection getConnection() {
		Connection con = this.con;
		if (wasConSet) {
			// connection was set externally
		} else {
			con = DBManager.getInstance().getConnection();
		}
		return con;
	}

	private void maybeCloseConnection(Connection con) {

		if (this.wasConSet) {
			// do not close
		} else {
			DBManager.getInstance().releaseConnection(con);
		}
	}

	/**
	 * Parameter values are concatenated into the SQL via their double text, e.g. n=3 becomes
	 * "n=3.0". Only the first matching row is read. The result is -1 on no match or on any
	 * exception.
	 */
	private double readMaxFromDB(double c, double d, double n) {

		Connection con = this.getConnection();
		Statement st = null;
		double max = -1;
		try {
			st = con.createStatement();
			String query = "Select m from dynamic_process where c=" + c
					+ " and d=" + d + " and n=" + n;
			ResultSet rs = st.executeQuery(query);
			if (rs.next()) {
				max = rs.getDouble("m");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					if (st != null)
						st.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				maybeCloseConnection(con);
			}

		}
		return max;

	}

	/**
	 * If several rows match, the last one's value wins. The result is null when nothing matches or
	 * the query fails.
	 */
	private String readStochStableFromDB(double c, double d, int n) {
		String stochStable = null;
		Statement stmt = null;
		Connection con = this.getConnection();
		try {
			stmt = con.createStatement();
			String query = "Select stoch_stable from dynamic_process where c="
					+ c + " and d=" + d + " and n=" + n;
			ResultSet rs = stmt.executeQuery(query);
			logger.debug(query);
			while (rs.next()) {
				stochStable = rs.getString("stoch_stable");
				logger.debug("Stoch stable:" + stochStable);
			}
			rs.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				maybeCloseConnection(con);
			}

		}
		return stochStable;
	}

	private String readEfficientFromDB(double c, double d, int n) {
		String efficient = null;
		Statement stmt = null;
		Connection con = getConnection();
		try {
			stmt = con.createStatement();
			String query = "Select efficient from dynamic_process where c=" + c
					+ " and d=" + d + " and n=" + n;
			ResultSet rs = stmt.executeQuery(query);
			logger.debug(query);
			while (rs.next()) {
				// Column 1 is the only selected column, efficient.
				efficient = rs.getString(1);
				logger.debug("Efficient:" + efficient);
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				maybeCloseConnection(con);
			}

		}
		return efficient;
	}

	/**
	 * The insert has no column list, so the fifteen values bind by position to the table's column
	 * order. That order is ns, the three stochastic and efficient patterns, label, the three
	 * pairwise and strong patterns, n, d minus c, d, c, efficient and max.
	 */
	private void save(String stochStableNets, String efficientNets,
			String efficientStableNets, String effStochStableNets, String pwStableNets,
			String stochPWStableNets, String stronglyStableNets, String ns,
			String label, String n, String total_cost_param,
			String efficient, String max, double d, double c) {
		String sql = "Insert into dynamic_process values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

		Connection con = this.getConnection();
		// With no connection available, nothing is stored and no error is reported.
		if (con == null) {
			return;
		}

		try {
			PreparedStatement stmt = con.prepareStatement(sql);
			stmt.setString(1, ns);
			stmt.setString(2, stochStableNets);
			stmt.setString(3, efficientNets);
			stmt.setString(4, efficientStableNets);
			stmt.setString(5, effStochStableNets);
			stmt.setString(6, label);
			stmt.setString(7, pwStableNets);
			stmt.setString(8, stochPWStableNets);
			stmt.setString(9, stronglyStableNets);
			stmt.setString(10, n);
			stmt.setString(11, total_cost_param);
			stmt.setDouble(12, d);
			stmt.setDouble(13, c);
			stmt.setString(14, efficient);
			// max arrives as text and is parsed back to a double. A parse failure is caught below,
			// and the row is not inserted.
			stmt.setDouble(15, Double.parseDouble(max));
			stmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (con != null) {
				maybeCloseConnection(con);
			}
		}

	}

	/**
	 * The first computeStabilityPatterns call does nothing if a row already exists. The later
	 * retry only runs if the read still finds no value.
	 */
	public String getStochStablePattern(int n, double c, double d) {

		// check if in db, otherwise add it

		this.computeStabilityPatterns(n, c, d);

		String stochStable = this.readStochStableFromDB(c, d, n);

		if (stochStable == null) {
			this.computeStabilityPatterns(n, c, d);
			stochStable = this.readStochStableFromDB(c, d, n);
		}

		return stochStable;
	}

}
