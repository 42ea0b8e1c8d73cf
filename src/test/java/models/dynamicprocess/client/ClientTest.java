/*
 * Starts the XML-RPC server on a free port and runs Client.main with its printed output captured.
 * A direct XML-RPC client then checks that the session finishes, writes one row, is refused a
 * second start under the same name and is removed together with its rows. Last, the direct client
 * sends its arguments as serialized Java objects, and the call must fail.
 */
package models.dynamicprocess.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;

import models.dynamicprocess.server.Rows;
import models.dynamicprocess.server.Server;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.junit.Test;

public class ClientTest {

	/**
	 * System.out is swapped for a buffer only while Client.main runs, and the finally block
	 * restores it, so a failing client does not leave later output captured.
	 */
	private static String runClient(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Client.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void startsASessionOnThePublishedService() throws Exception {
		int port;
		// Binding port 0 lets the system choose a free port, and the socket is closed again before
		// the server binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Server.main(new String[] { String.valueOf(port) });
		System.setProperty("url", "http://localhost:" + port + "/network-simulation");
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL(System.getProperty("url")));
		// The client enables extensions, as the server does for its side.
		config.setEnabledForExtensions(true);
		XmlRpcClient service = new XmlRpcClient();
		service.setConfig(config);
		// Rows left under this name by an earlier run are deleted first, so the counts below start
		// from zero.
		Rows.delete("ns='clientTest'");

		String[] args = { "clientTest", "3", "3", "0.2", "0.2", "0.6", "0.6" };
		assertEquals("Session ' clientTest' is now running.", runClient(args).trim());
		Object[] ns = { "clientTest" };
		// Polls every 100 ms, up to 600 times (about a minute), until the session reports that it
		// has finished.
		for (int i = 0; i < 600 && !(Boolean) service.execute("WebService.isFinished", ns); i++) {
			Thread.sleep(100);
		}
		assertTrue((Boolean) service.execute("WebService.isFinished", ns));
		assertEquals(1, Rows.count("ns='clientTest'"));
		// Starting again under the name of a finished session is turned down.
		assertTrue(runClient(args).startsWith("Choose another name"));

		service.execute("WebService.removeFinished", ns);
		assertEquals(0, Rows.count("ns='clientTest'"));

		// the service takes no serialized Java object, not even a String
		service.setTypeFactory(new TypeFactoryImpl(service) {
			@Override
			public TypeSerializer getSerializer(XmlRpcStreamConfig config, Object object) {
				return new SerializableSerializer();
			}
		});
		// The server refuses the serialized argument, and the client sees this as an
		// XmlRpcException; any normal answer fails the test.
		try {
			service.execute("WebService.isFinished", ns);
			fail();
		} catch (XmlRpcException refused) {
		}
	}
}
