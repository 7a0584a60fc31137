/*
 * Stand-in of the search library's bean, written for this app (see the README):
 * where the search service listens.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

public class ServletURLBean {

	private final String protocol;
	private final String host;
	private final String port;

	public ServletURLBean(String protocol, String host, String port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}
}
