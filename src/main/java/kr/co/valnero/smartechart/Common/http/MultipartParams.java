/*
 * Collects named parts for a multipart request body on the inherited entity, taking text as UTF-8
 * string parts and byte arrays as stream parts.
 */
package kr.co.valnero.smartechart.Common.http;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartParams extends MultipartEntity  {
	public void addMultipartContent(String key, String value) throws UnsupportedEncodingException {
		addPart(key, new StringBody(value, java.nio.charset.Charset.forName("UTF-8")));
	}
	
	/**
	 * The name is used both as the part key and as the file name sent with the part.
	 */
	public void addMultipartContent(String fileName, byte[] bytes) throws UnsupportedEncodingException {
		addPart(fileName, new InputStreamBody(new ByteArrayInputStream(bytes), fileName));
	}
}
