package models.dynamicprocess.server;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.serializer.SerializableSerializer;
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
		// args[0] must be a port number; a missing or non-numeric argument throws before anything
		// listens.
		WebServer webServer = new WebServer(Integer.parseInt(args[0]));
		XmlRpcServer server = webServer.getXmlRpcServer();

		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		// Lets void methods of WebService be called; the extensions enabled below send nil as
		// their result.
		mapping.setVoidMethodEnabled(true);
		// Clients call methods by this prefix, such as WebService.isFinished.
		mapping.addHandler("WebService", WebService.class);
		server.setHandlerMapping(mapping);
		((XmlRpcServerConfigImpl) server.getConfig()).setEnabledForExtensions(true);
		// the extensions answer nil for void methods; a serialized Java object
		// in a request is refused as an unknown type
		server.setTypeFactory(new TypeFactoryImpl(server) {
			@Override
			public TypeParser getParser(XmlRpcStreamConfig pConfig, NamespaceContextImpl pContext, String pURI, String pLocalName) {
				// With no parser for the serializable tag, such a request fails instead of being
				// deserialized.
				if (SerializableSerializer.SERIALIZABLE_TAG.equals(pLocalName)) {
					return null;
				}
				return super.getParser(pConfig, pContext, pURI, pLocalName);
			}
		});

		webServer.start();
	}
}
