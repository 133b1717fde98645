package kr.co.valnero.smartechart.Common.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * The app's own copy of android.net.http.AndroidHttpClient, which left the platform in API 23:
 * newInstance(userAgent) makes one, execute(HttpGet) comes from HttpClient, close() releases its connections.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}

	// Callers call close() without a try, as on the platform class.
	@Override
	public void close() {
		getConnectionManager().shutdown();
	}
}
