package models.dynamicprocess.server;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Publishes WebService over XML-RPC under the handler name WebService, on
 * the port given as the argument
 */
public class Server {

	public static void main(String[] args) throws Exception {
		WebServer webServer = new WebServer(Integer.parseInt(args[0]));
		XmlRpcServer server = webServer.getXmlRpcServer();

		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.setVoidMethodEnabled(true);
		mapping.addHandler("WebService", WebService.class);
		server.setHandlerMapping(mapping);
		((XmlRpcServerConfigImpl) server.getConfig()).setEnabledForExtensions(true);

		webServer.start();
	}
}
