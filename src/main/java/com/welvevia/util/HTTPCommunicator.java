package com.welvevia.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

/**
 * The HTTPCommunicator takes simple requests like getting a URI and
 * returns the results as a string.  It is not meant as a replacement
 * for a more full-featured HTTP client.
 */
public class HTTPCommunicator {
	/**
	 * Get the response body for an HTTP get for a URI.
	 */
	public static String getPageForRef(String url) throws MalformedURLException, IOException {
		// HTTP's default port, kept when the URL names none; getPort() returns -1 in that case.
		int port = 80;
		URL parsedURL = new URL(url);
		if (parsedURL.getPort() > 0) {
			port = parsedURL.getPort();
		}
		// getFile() includes any query string, so it is sent in the request line as given.
		return getPageForRef(parsedURL.getHost(),port,parsedURL.getFile().length() == 0 ? "/" : parsedURL.getFile());
	}

	/**
	 * Get the response body for an HTTP get for a URI, given the host, port and file location.
	 */
	public static String getPageForRef(String host, int port, String filePart) throws IOException {
		Socket s = new Socket(host, port);
		try {
		// HTTP/1.0 with no Host header; the server closes the connection after the response, which
		// ends the read loop.
		String outString = new String("GET "+filePart+" HTTP/1.0\r\n");
		DataOutputStream os = new DataOutputStream(s.getOutputStream());
		DataInputStream is = new DataInputStream(s.getInputStream());
				
		os.writeBytes(outString);
		String ua = "Moneydance 2.0.3 (28)";
		// If a system property lookup throws, the plain product string is kept as the agent.
		try {
			ua = new StringBuffer().append("Moneydance 2.0.3 (28)")
				.append(" (").append(System.getProperty("os.name"))
				.append("; ").append(System.getProperty("os.arch"))
				.append("; ").append(System.getProperty("os.version"))
				.append(")").toString();
		}
		catch (Exception e) {}

		// The blank line after this header ends the request.
		os.writeBytes("User-Agent: "+ua+"\r\n\r\n");
				
		StringBuffer result = new StringBuffer();
		boolean pastHeader = false;
		String line = null;
		while((line = is.readLine()) != null) {
			// The first empty line ends the headers; everything read up to it is discarded.
			if (line.length() == 0 && !pastHeader) {
				// ignore - past http header
				result = new StringBuffer();
				pastHeader = true;
				continue;
			}
			// Each line gets a newline appended, so CRLF bodies come back with LF endings.
			result.append(new StringBuffer().append(line).append("\n").toString());
		}
		return(result.toString());
		} finally {
			s.close();
		}
	}
}
