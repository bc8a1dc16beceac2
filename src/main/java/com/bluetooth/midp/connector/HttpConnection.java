package com.bluetooth.midp.connector;

import com.bluetooth.connector.ContentConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP connection over {@link HttpURLConnection}. The request is sent when the response is
 * first asked for; opening the output stream makes it carry a body.
 */
public class HttpConnection implements ContentConnection {

	private final HttpURLConnection connection;

	/**
	 * @param url an http URL
	 * @param timeouts whether connecting and reading give up after 20 s
	 * @throws IOException if the URL is no http URL
	 */
	public HttpConnection(final String url, final boolean timeouts) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		if (timeouts) {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
		}
	}

	public void setRequestMethod(final String method) throws IOException {
		connection.setRequestMethod(method);
	}

	public void setRequestProperty(final String key, final String value) {
		connection.setRequestProperty(key, value);
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public String getType() {
		return connection.getContentType();
	}

	@Override
	public long getLength() {
		return connection.getContentLength();
	}

	@Override
	public void close() {
		connection.disconnect();
	}
}
