/*
 * Sends one XML-RPC call to a remote server to start a simulation over parameter ranges. The
 * server URL comes from the "url" system property, with a built-in default. main checks for
 * exactly seven command-line arguments, parses them, and hands them to start, which prints
 * whatever the server returns.
 */
package models.dynamicprocess.client;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class Client {

	private URL url = null;

	private static Logger logger = Logger.getLogger(Client.class);

	/**
	 * If the URL text is malformed, the stack trace is printed and the whole JVM exits with status
	 * 1.
	 */
	public Client() {
		try {
			this.url = new URL(
					System.getProperty("url", "http://simulation-host.example/network-simulation"));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void start(String label, int nFrom, int nTo, double cFrom,
			double cTo, double dFrom, double dTo) throws XmlRpcException {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(url);
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		// Arguments go in the order label, nFrom, nTo, cFrom, cTo, dFrom, dTo, followed by a fixed
		// eighth value of 1.0.
		System.out.println(client.execute("WebService.start", new Object[] {
				label, nFrom, nTo, cFrom, cTo, dFrom, dTo, 1.0 }));
	}

	public static void main(String[] args) {
		if (args.length != 7) {
			System.out
					.println("usage: Client simulation-name nFrom nTo cFrom cTo dFrom dTo");

			return;
		}
		// Number-format errors from parsing and XmlRpcException from the call both land in this
		// catch.
		try {
			new Client().start(args[0], Integer.parseInt(args[1]),
					Integer.parseInt(args[2]), Double.parseDouble(args[3]),
					Double.parseDouble(args[4]), Double.parseDouble(args[5]),
					Double.parseDouble(args[6]));
		} catch (Exception e) {
			logger.debug("Exception: ");
			e.printStackTrace();
			logger.debug("usage: Client simulation-name nFrom nTo cFrom cTo dFrom dTo");
		}
	}
}
