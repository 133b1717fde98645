/*
 * Sends a multipart body as an HTTP/1.1 POST using a new client for each call, and returns the
 * response body as a stream; the public method only delegates to the private one, which sets up
 * the client, executes the request, buffers the reply and always shuts the client down.
 */
package kr.co.valnero.smartechart.Common.http;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MultipartPost {
	public static InputStream executeMultipartPost(MultipartParams multipart, String url) {
		return executeMultipartPost1(multipart, url);
	}
	
	// Returns null when the request fails.
	private static InputStream executeMultipartPost1(MultipartParams multipart, String url) {
		InputStream stream = null;
		HttpClient client = null;
		try {

			client = new DefaultHttpClient();
			
			HttpParams params = client.getParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// 8192 × 64 gives a 524288-byte socket buffer.
			HttpConnectionParams.setSocketBufferSize(params, 8192*64);
			
			
			HttpConnectionParams.setStaleCheckingEnabled(params, false);

			HttpClientParams.setRedirecting(params, false);

			// The body is sent at once, without waiting for a 100-continue reply.
			params.setParameter("http.protocol.expect-continue", false);
			HttpConnectionParams.setConnectionTimeout(params, 5000); // 타임아웃설정
			HttpConnectionParams.setSoTimeout(params, 15000); // 타임아웃설정
			
			HttpPost post = new HttpPost(url);
			post.setEntity(multipart);
			
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			// Buffering reads the whole body into memory, so the returned stream stays readable
			// after the connection manager is shut down in the finally block.
			stream = new BufferedHttpEntity(resEntity).getContent();

		} catch (Exception e) {
		} catch (Throwable e) {
			throw e;
		} finally {
			// This runs on success and on failure; client is null only if the constructor itself
			// threw.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return stream;
	}

}
