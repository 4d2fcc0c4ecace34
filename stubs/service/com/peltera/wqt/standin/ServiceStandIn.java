/*
 * Stand-in for the app's SOAP web service (the real one cannot be had here): an HTTP server on
 * 127.0.0.1 that the JVM reaches through the proxy properties http.proxyHost/http.proxyPort, so
 * the app keeps MyConstant.URL. POST /Service.asmx takes a SOAP 1.1 call and answers
 * <MethodResult> from ServiceState; GET /files/<name> serves the uploaded photos and recordings.
 */
package com.peltera.wqt.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ServiceStandIn {
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NAMESPACE = "http://tempuri.org/";

	private static HttpServer server;
	private static volatile ServiceState state;

	private ServiceStandIn() {
	}

	/** Starts once on a free port, seeds the state and points the JVM's http proxy at it. */
	public static synchronized int start() {
		if (server == null) {
			reset();
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException("service stand-in", e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			// The server's threads take the daemon flag of the thread that starts it: a daemon,
			// so that the running stand-in does not keep the JVM alive.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Drops everything the app sent: the state is seeded again from seed.json. */
	public static synchronized void reset() {
		try {
			state = new ServiceState(seed());
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		server = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The seeded accounts, one a line: user name / password (leader or underling). */
	public static synchronized String accounts() {
		if (state == null)
			reset();
		return state.accounts();
	}

	private static String seed() throws IOException {
		InputStream in = ServiceStandIn.class.getClassLoader().getResourceAsStream("seed.json");
		if (in == null)
			throw new IOException("seed.json is not on the class path");
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("/Service.asmx".equals(path) && "POST".equals(exchange.getRequestMethod()))
				call(exchange);
			else if (path != null && path.startsWith("/files/"))
				file(exchange, path.substring("/files/".length()));
			else
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} catch (Exception e) {
			// Any failure goes back as HTTP 500 with the exception's text as text/plain. An
			// ASP.NET .asmx service instead wraps a failing call in a SOAP Fault envelope sent as
			// text/xml.
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	/** One SOAP call: <soap:Body><Method><Param>value</Param>…</Method></soap:Body>. */
	private static void call(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
				.getElementsByTagNameNS(SOAP, "Body").item(0);
		Element method = firstElement(body.getFirstChild());
		Map<String, String> params = new HashMap<String, String>();
		for (Element p = firstElement(method.getFirstChild()); p != null; p = firstElement(p.getNextSibling()))
			params.put(p.getLocalName(), p.getTextContent());
		// The operation is picked from the local name of the body's first element, and the
		// SOAPAction header is never read. An ASP.NET .asmx service routes SOAP 1.1 calls by the
		// SOAPAction header by default.
		String name = method.getLocalName();
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = exchange.getRequestURI().getAuthority();

		Method operation;
		try {
			operation = ServiceState.class.getMethod(name, ServiceState.Call.class);
		} catch (NoSuchMethodException e) {
			send(exchange, 500, "text/plain", ("unknown method " + name).getBytes("UTF-8"));
			return;
		}
		ServiceState current = state;
		String result;
		synchronized (current) {
			try {
				result = (String) operation.invoke(current, new ServiceState.Call(params, host));
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		}
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
				+ "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>"
				+ Replies.escape(result) + "</" + name + "Result></" + name + "Response>"
				+ "</soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes("UTF-8"));
	}

	private static void file(HttpExchange exchange, String name) throws IOException {
		ServiceState current = state;
		byte[] data;
		synchronized (current) {
			data = current.file(name);
		}
		if (data == null)
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		else
			send(exchange, 200, name.endsWith(".mp3") ? "audio/mpeg"
					: name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", data);
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return (Element) node;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1)
			bytes.write(buffer, 0, len);
		return bytes.toByteArray();
	}
}
