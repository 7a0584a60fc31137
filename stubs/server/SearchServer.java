/*
 * A stand-in of the search service that the app's search library talks to, written for this app
 * (see the README). It serves data.xml from this machine on the JDK's HttpServer: sign-in from the
 * user list, the VREs and collections of the session's user and VRE, simple and advanced search over
 * the records, and each record's MIME type and content. Start: java stubs/server/SearchServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Routes every request through one handler, which splits the raw query into lists of values by
 * name and picks the action from the path. signIn checks the password against the parsed XML and
 * stores a random session id that holds the user name and no VRE yet. The other calls reject an
 * unknown sid with 401, and collections answers 400 until setVre has stored one of the user's
 * VREs. Search results and contentUrl are built as XML text, and content sends the record's body,
 * base64-decoded when it is marked so. A thrown Failure ends the request with its status and no
 * body.
 */
public class SearchServer {

	private final Element data;
	/** session id -> { user name, VRE set on the session } */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();

	private SearchServer(Element data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888,
				new File(args.length > 1 ? args[1] : "stubs/server/data.xml"));
		System.out.println("Search service on http://localhost:" + server.getAddress().getPort());
	}

	/** Starts the service on this machine's loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, File dataFile) throws Exception {
		SearchServer service = new SearchServer(
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", service::handle);
		server.start();
		return server;
	}

	/** A reply with this HTTP status and no body. */
	private static class Failure extends Exception {
		final int status;

		Failure(int status) {
			this.status = status;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
			String call = exchange.getRequestURI().getPath().substring(1);
			if (call.equals("signIn")) {
				Element user = find("user", one(query, "username"));
				if (user == null || !user.getAttribute("password").equals(one(query, "password")))
					throw new Failure(401);
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, new String[] { user.getAttribute("name"), null });
				send(exchange, "<session id=\"" + sid + "\"/>");
				return;
			}
			String sid = one(query, "sid");
			String[] session = sessions.get(sid);
			if (session == null)
				throw new Failure(401);
			List<String> vres = Arrays.asList(find("user", session[0]).getAttribute("vres").split(","));
			StringBuilder reply = new StringBuilder();
			switch (call) {
			case "signOut":
				sessions.remove(sid);
				send(exchange, "<ok/>");
				break;
			case "vres":
				for (String vre : vres)
					if (!vre.isEmpty())
						reply.append("<vre name=\"").append(escape(vre)).append("\"/>");
				send(exchange, "<vres>" + reply + "</vres>");
				break;
			case "setVre":
				if (!vres.contains(one(query, "vre")))
					throw new Failure(403);
				session[1] = one(query, "vre");
				send(exchange, "<ok/>");
				break;
			case "collections":
				if (session[1] == null)
					throw new Failure(400);
				for (Element collection : elements(find("vre", session[1]), "collection"))
					reply.append("<collection id=\"").append(escape(collection.getAttribute("id")))
							.append("\" name=\"").append(escape(collection.getAttribute("name"))).append("\"/>");
				send(exchange, "<collections>" + reply + "</collections>");
				break;
			case "search":
			case "advancedSearch":
				List<String> collections = Arrays.asList(one(query, "collections").split(","));
				for (Element record : elements(data, "record"))
					if (collections.contains(record.getAttribute("collection")) && matches(record, call, query)) {
						reply.append("<result uri=\"").append(escape(record.getAttribute("uri"))).append("\">");
						for (Element field : elements(record, "field"))
							reply.append("<field name=\"").append(escape(field.getAttribute("name")))
									.append("\" value=\"").append(escape(field.getAttribute("value")))
									.append("\" short=\"").append(field.getAttribute("short")).append("\"/>");
						reply.append("</result>");
					}
				send(exchange, "<results>" + reply + "</results>");
				break;
			case "mimeType":
				send(exchange, "<mimeType>" + escape(record(query).getAttribute("mime")) + "</mimeType>");
				break;
			case "contentUrl":
				String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/content?sid="
						+ URLEncoder.encode(sid, "UTF-8") + "&uri="
						+ URLEncoder.encode(record(query).getAttribute("uri"), "UTF-8");
				send(exchange, "<contentUrl>" + escape(url) + "</contentUrl>");
				break;
			case "content":
				Element record = record(query);
				Element content = elements(record, "content").get(0);
				byte[] body = content.getAttribute("encoding").equals("base64")
						? Base64.getDecoder().decode(content.getTextContent().trim())
						: content.getTextContent().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", record.getAttribute("mime"));
				exchange.getResponseHeaders().set("content_name", record.getAttribute("name"));
				send(exchange, 200, body);
				break;
			default:
				throw new Failure(404);
			}
		} catch (Failure failure) {
			send(exchange, failure.status, new byte[0]);
		}
	}

	/**
	 * A simple search keeps a record when each term is in one of its field values; an advanced one
	 * when each criterion's field holds the criterion's value.
	 */
	private static boolean matches(Element record, String call, Map<String, List<String>> query) throws Failure {
		List<Element> fields = elements(record, "field");
		if (call.equals("search")) {
			for (String term : one(query, "terms").toLowerCase().split("\\s+"))
				if (fields.stream().noneMatch(f -> f.getAttribute("value").toLowerCase().contains(term)))
					return false;
			return true;
		}
		List<String> names = query.getOrDefault("field", List.of());
		List<String> values = query.getOrDefault("value", List.of());
		if (names.isEmpty() || names.size() != values.size())
			throw new Failure(400);
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			String value = values.get(i).toLowerCase();
			if (fields.stream().noneMatch(f -> f.getAttribute("name").equalsIgnoreCase(name)
					&& f.getAttribute("value").toLowerCase().contains(value)))
				return false;
		}
		return true;
	}

	private Element record(Map<String, List<String>> query) throws Failure {
		for (Element record : elements(data, "record"))
			if (record.getAttribute("uri").equals(one(query, "uri")))
				return record;
		throw new Failure(404);
	}

	/** The element with this tag and name. */
	private Element find(String tag, String name) {
		for (Element element : elements(data, tag))
			if (element.getAttribute("name").equals(name))
				return element;
		return null;
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> query = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.computeIfAbsent(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		return query;
	}

	private static String one(Map<String, List<String>> query, String name) throws Failure {
		if (!query.containsKey(name))
			throw new Failure(400);
		return query.get(name).get(0);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, String xml) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
