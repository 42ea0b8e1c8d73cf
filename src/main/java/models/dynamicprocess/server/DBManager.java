/*
 * Shares one static pool of MySQL connections through a singleton. The static initializer reads
 * host, user and password from system properties, loads the driver and opens three connections; a
 * failure is printed and leaves the pool with however many opened. getConnection hands out a
 * pooled connection or a new one, and releaseConnection returns it.
 */
package models.dynamicprocess.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Stack;

import org.apache.log4j.Logger;

public class DBManager {

    private static Logger logger = Logger.getLogger(DBManager.class);

    private static Stack stack = new Stack();

    private static DBManager manager = new DBManager();

    private static String dphost;

    private static String dpuser;

    private static String dppassword;

    static {
	try {
	    dphost = System.getProperty("dphost", "db.example");
	    dpuser = System.getProperty("dpuser", "network");
	    dppassword = System.getProperty("dppassword", "DB_PASSWORD_PLACEHOLDER");
	    // The driver must be registered before DriverManager can open the jdbc:mysql URLs below.
	    Class.forName("com.mysql.jdbc.Driver").newInstance();
            int conInSet = 3;
	    for (int i = 0; i < conInSet; i++) {
		Connection con = DriverManager.getConnection("jdbc:mysql://" + dphost
			+ "/network", dpuser, dppassword);
		stack.push(con);
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    public static DBManager getInstance() {
	logger.debug("DBManager dp has connection with " + dphost);
	return manager;
    }

    private DBManager() {
    }

    /**
     * Pops a pooled connection and reopens it if it was closed. With an empty pool it opens a new
     * one. It returns null when opening fails.
     */
    public synchronized Connection getConnection() {
	try {
	    if (!stack.isEmpty()) {
		Connection con = (Connection) stack.pop();
		if (con.isClosed()) {
		    // open a new one
		    con = DriverManager.getConnection("jdbc:mysql://" + dphost
			    + "/network", dpuser, dppassword);
		}
		return con;
	    } else {
		return DriverManager.getConnection("jdbc:mysql://" + dphost
			+ "/network", dpuser, dppassword);
	    }
	} catch (SQLException e) {
	    e.printStackTrace();
	    logger.debug(stack.size());
	    logger.debug("No connection available!");
	    return null;
	}
    }

    public void releaseConnection(Connection con) {
	try {
	    // At most 10 idle connections are kept; once 10 are held, a returned one is closed
	    // instead. Closed connections are never pushed.
	    if (stack.size() < 10 && !con.isClosed()) {
		// push
		stack.push(con);
	    } else {
		con.close();
		con = null;
	    }
	} catch (SQLException e) {
	    e.printStackTrace();
	}
    }

}
