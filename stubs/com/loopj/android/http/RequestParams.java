/*
 * Stand-in for the async HTTP library's RequestParams, written for this project (not the real
 * android-async-http library).
 */
package com.loopj.android.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, in the order they were put. Without files they are sent as
 * application/x-www-form-urlencoded (UTF-8); with a file, as multipart/form-data (text parts in UTF-8).
 */
public class RequestParams {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String DEFAULT_FILE_TYPE = "application/octet-stream";

	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	public RequestParams() {
	}

	/**
	 * Sets the text field {@code key}; a null value removes it.
	 */
	public void put(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	/**
	 * Attaches {@code file} as the file field {@code key} (type application/octet-stream).
	 */
	public void put(String key, File file) throws FileNotFoundException {
		put(key, file, null);
	}

	/**
	 * Attaches {@code file} as the file field {@code key} with the given content type.
	 *
	 * @throws FileNotFoundException if the file is missing or unreadable
	 */
	public void put(String key, File file, String contentType) throws FileNotFoundException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, new FilePart(file, contentType == null ? DEFAULT_FILE_TYPE : contentType));
	}

	public void remove(String key) {
		fields.remove(key);
		files.remove(key);
	}

	boolean hasFiles() {
		return !files.isEmpty();
	}

	/**
	 * The text fields as a urlencoded query string (files are not included).
	 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException impossible) {
			throw new IllegalStateException(impossible);
		}
		return sb.toString();
	}

	/**
	 * The Content-Type header for {@link #toBody(String)} with the same boundary.
	 */
	String contentType(String boundary) {
		if (hasFiles()) {
			return "multipart/form-data; boundary=" + boundary;
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * The request body: urlencoded fields, or multipart parts separated by {@code boundary} when a file is
	 * attached.
	 */
	byte[] toBody(String boundary) throws IOException {
		if (!hasFiles()) {
			return getParamString().getBytes(UTF8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			write(out, "--" + boundary + "\r\n");
			write(out, "Content-Disposition: form-data; name=\"" + quote(e.getKey()) + "\"\r\n\r\n");
			write(out, e.getValue());
			write(out, "\r\n");
		}
		for (Map.Entry<String, FilePart> e : files.entrySet()) {
			FilePart part = e.getValue();
			write(out, "--" + boundary + "\r\n");
			write(out, "Content-Disposition: form-data; name=\"" + quote(e.getKey()) + "\"; filename=\""
					+ quote(part.file.getName()) + "\"\r\n");
			write(out, "Content-Type: " + part.contentType + "\r\n\r\n");
			InputStream in = new FileInputStream(part.file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getParamString());
		for (Map.Entry<String, FilePart> e : files.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append("=FILE(").append(e.getValue().file.getName()).append(')');
		}
		return sb.toString();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(UTF8);
		out.write(bytes, 0, bytes.length);
	}

	private static String quote(String name) {
		return name.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static class FilePart {
		final File file;
		final String contentType;

		FilePart(File file, String contentType) {
			this.file = file;
			this.contentType = contentType;
		}
	}
}
