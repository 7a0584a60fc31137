/*
 * Stand-in of the search library's transport, written for this app (see the README): one HTTP GET
 * to the service at the ServletURLBean's protocol://host:port, its XML reply read with javax.xml.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class Service {

	private Service() {
	}

	/**
	 * Calls the service and returns the root of its reply. HTTP 400 throws badRequest, 401
	 * Unauthorized, 404 NotFound, a 5xx PropertiesFileRetrieval, any other failure the call's
	 * own failure; a reply that is not XML throws malformed.
	 *
	 * @param params names and values in turn, e.g. "sid", sid
	 */
	static <B extends Exception, X extends Exception, F extends Exception> Element get(ServletURLBean conf,
			B badRequest, X malformed, F failure, String call, String... params)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException, B, X, F {
		HttpURLConnection connection;
		int status;
		try {
			StringBuilder url = new StringBuilder(conf.getProtocol() + "://" + conf.getHost() + ":"
					+ conf.getPort() + "/" + call);
			for (int i = 0; i < params.length; i += 2) {
				url.append(i == 0 ? "?" : "&").append(params[i]).append("=")
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			status = connection.getResponseCode();
		} catch (IOException | IllegalArgumentException e) {
			throw new ServletURLRetrievalException(e.toString());
		}
		if (status == HttpURLConnection.HTTP_BAD_REQUEST)
			throw badRequest;
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
			throw new UnauthorizedException(call);
		if (status == HttpURLConnection.HTTP_NOT_FOUND)
			throw new NotFoundException(call);
		if (status >= HttpURLConnection.HTTP_INTERNAL_ERROR)
			throw new PropertiesFileRetrievalException(call + ": " + status);
		if (status != HttpURLConnection.HTTP_OK)
			throw failure;
		try (InputStream in = connection.getInputStream()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (SAXException e) {
			throw malformed;
		} catch (IOException | ParserConfigurationException e) {
			throw failure;
		}
	}

	/**
	 * The elements of the reply with the given tag, in order.
	 */
	static List<Element> children(Element root, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = root.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}
}
