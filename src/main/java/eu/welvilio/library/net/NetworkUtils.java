/*
 * Fetches a URL over HttpURLConnection and returns the body as text. A network failure or any
 * status other than 200 raises an IOException.
 */
package eu.welvilio.library.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Plain HTTP helpers for the screens that read the race servers.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * GETs the URL and returns the response body as UTF-8 text. Any status other than 200 throws
	 * an IOException, as does a network failure.
	 */
	public static String getRequestStringForUrl(Context context, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			// The nested finally blocks close the stream before disconnecting, and disconnect
			// still runs when the status check throws.
			InputStream in = connection.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
