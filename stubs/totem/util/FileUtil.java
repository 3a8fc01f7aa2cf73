/*
 * Stand-in for the "totem" utility library's FileUtil, written for this project (not the real library).
 */
package totem.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Text and parcel files in the app's private storage (Context.openFileInput / openFileOutput), files at
 * absolute paths, and assets. Text is UTF-8.
 */
public class FileUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Reads the private file {@code name}; null when it does not exist or cannot be read.
	 */
	public static String readFile(Context context, String name) {
		byte[] bytes = readPrivateBytes(context, name);
		return bytes == null ? null : new String(bytes, UTF8);
	}

	/**
	 * Replaces the private file {@code name} with {@code content} (null writes an empty file).
	 *
	 * @return true when the file was written
	 */
	public static boolean writeFile(Context context, String name, String content) {
		return writePrivateBytes(context, name, (content == null ? "" : content).getBytes(UTF8));
	}

	/**
	 * Replaces the file at {@code absolutePath} with {@code content}, creating its directories.
	 *
	 * @return true when the file was written
	 */
	public static boolean writeFile(String absolutePath, String content) {
		OutputStream out = null;
		try {
			File file = new File(absolutePath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file, false);
			out.write((content == null ? "" : content).getBytes(UTF8));
			out.flush();
			return true;
		} catch (IOException e) {
			LogUtil.w("FileUtil", "write " + absolutePath + " failed: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Appends {@code content} to the file at {@code absolutePath}, creating the file and its directories.
	 */
	public static void writeAppendToFile(String absolutePath, String content) throws IOException {
		File file = new File(absolutePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file, true);
		try {
			out.write((content == null ? "" : content).getBytes(UTF8));
			out.flush();
		} finally {
			close(out);
		}
	}

	/**
	 * True if the private file {@code name} exists.
	 */
	public static boolean exists(Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	/**
	 * Deletes the private file {@code name}; true if it was deleted.
	 */
	public static boolean deleteFile(Context context, String name) {
		return context.deleteFile(name);
	}

	/**
	 * Reads the asset {@code assetName}; null when it is missing.
	 */
	public static String readAssets(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return new String(readAll(in), UTF8);
		} catch (IOException e) {
			LogUtil.w("FileUtil", "asset " + assetName + " not readable: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Reads back a list written by {@link #writeParcelableList}; null when there is no such file or it cannot
	 * be read.
	 *
	 * @param loader the class loader of the list's element class
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> List<T> readParcelableList(Context context, String name, ClassLoader loader) {
		byte[] bytes = readPrivateBytes(context, name);
		if (bytes == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			List<T> list = new ArrayList<T>();
			parcel.readList(list, loader);
			return list;
		} catch (RuntimeException e) {
			LogUtil.w("FileUtil", "parcel file " + name + " not readable: " + e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Writes {@code list} (a null list as an empty one) into the private file {@code name}.
	 *
	 * @return true when the file was written
	 */
	public static boolean writeParcelableList(Context context, String name, List<? extends Parcelable> list) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeList(list == null ? new ArrayList<Parcelable>() : list);
			return writePrivateBytes(context, name, parcel.marshall());
		} finally {
			parcel.recycle();
		}
	}

	private static byte[] readPrivateBytes(Context context, String name) {
		InputStream in = null;
		try {
			in = context.openFileInput(name);
			return readAll(in);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			LogUtil.w("FileUtil", "read " + name + " failed: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	private static boolean writePrivateBytes(Context context, String name, byte[] bytes) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(bytes);
			out.flush();
			return true;
		} catch (IOException e) {
			LogUtil.w("FileUtil", "write " + name + " failed: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}
