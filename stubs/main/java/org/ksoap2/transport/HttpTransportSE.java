// Stand-in for ksoap2-android's HttpTransportSE, which no registry serves: the app only builds
// one for a URL and sends nothing through it.
package org.ksoap2.transport;

/**
 * Unlike ksoap2's HttpTransportSE, this stub has no call method, so it cannot send a SOAP
 * envelope.
 */
public class HttpTransportSE {
	public final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}
}
