// Stands in for the clinic's server: reads the fields the app sends to RequestPage.aspx and
// AndroidGCMPushNotification.aspx, from the query string and from the body (multipart/form-data
// with text and file parts, chunked or not, or application/x-www-form-urlencoded). Text is UTF-8.
package clinicserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects request fields into an insertion-ordered map from name to a list of values, with
 * query-string pairs first and then the body. A body whose Content-Type is multipart with a
 * boundary is split into parts; any other body is read as URL-encoded text. A part whose
 * Content-Disposition has a filename keeps its raw bytes, other parts become UTF-8 strings, and a
 * part with no name is dropped.
 */
final class Form {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private Form() {
	}

	/** Field name -> values in the order sent; a value is a String (text) or byte[] (file part). */
	static Map<String, List<Object>> read(HttpExchange ex) throws IOException {
		Map<String, List<Object>> fields = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) readUrlEncoded(query, fields);
		byte[] body = ClinicServer.readAll(ex.getRequestBody()); // the JDK server undoes chunking
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) return fields;
		Matcher m = BOUNDARY.matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && m.find()) {
			readMultipart(body, m.group(1), fields);
		} else {
			readUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
		}
		return fields;
	}

	static String text(Map<String, List<Object>> fields, String name) {
		List<Object> values = fields.get(name);
		if (values == null || values.isEmpty()) return "";
		Object v = values.get(0);
		return v instanceof String ? (String) v : new String((byte[]) v, StandardCharsets.UTF_8);
	}

	private static void readUrlEncoded(String s, Map<String, List<Object>> fields) throws IOException {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	private static void readMultipart(byte[] body, String boundary, Map<String, List<Object>> fields) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) break;
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
			else if (end >= 1 && body[end - 1] == '\n') end -= 1;
			readPart(body, start, end, fields);
			pos = next;
		}
	}

	private static void readPart(byte[] body, int start, int end, Map<String, List<Object>> fields) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int contentStart = headerEnd + 4;
		if (headerEnd < 0 || headerEnd > end) {
			headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > end) return;
			contentStart = headerEnd + 2;
		}
		String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		String name = null;
		boolean file = false;
		for (String line : headers.split("\r?\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				Matcher n = NAME.matcher(line);
				if (n.find()) name = n.group(1);
				file = FILENAME.matcher(line).find();
			}
		}
		if (name == null) return;
		int length = Math.max(0, end - contentStart);
		ByteArrayOutputStream content = new ByteArrayOutputStream(length);
		content.write(body, contentStart, length);
		Object value = file ? content.toByteArray() : new String(content.toByteArray(), StandardCharsets.UTF_8);
		fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') i++;
		if (i < b.length && b[i] == '\n') i++;
		return i;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
