/*
 * read returns the whole file as one string, remove builds a copy without some rows, and add and
 * save write data back. Nothing is kept in memory, so callers read, change and store in that
 * order. remove does not store its result; a caller must pass it to save, or to add as its data.
 * remove matches a row on field 1, the request code.
 */
package jp.co.obnonix.lib.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the local notification reservations in the app's private storage. Rows are joined by
 * ":::row:::" and fields by ":::sep:::", in the order add takes them: message, request code,
 * title, channel id, channel name, trigger time in ms.
 */
public class PrivateStorageManager {
	private static final String FILE_NAME = "local_notification.dat";
	private static final String ROW = ":::row:::";
	private static final String SEP = ":::sep:::";

	/** The stored data, or "" when nothing is stored. */
	public static String read(Context context) {
		// A missing file throws FileNotFoundException, which is an IOException, so having no
		// reservations reads as "".
		try (InputStream in = context.openFileInput(FILE_NAME)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString(StandardCharsets.UTF_8.name());
		} catch (IOException e) {
			return "";
		}
	}

	public static void save(Context context, String data) {
		try (OutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			android.util.Log.e("PrivateStorageManager", "save failed", e);
		}
	}

	/** The stored data without the rows of requestCode. It is not stored. */
	public static String remove(Context context, int requestCode) {
		StringBuilder kept = new StringBuilder();
		String code = Integer.toString(requestCode);
		for (String row : read(context).split(ROW)) {
			// Splitting "" gives one empty row, which is skipped here, so empty data yields "".
			// Any other row whose second field equals the code is dropped.
			if (row.isEmpty() || row.split(SEP)[1].equals(code)) {
				continue;
			}
			// ROW is only placed between kept rows, so the result never starts with a separator.
			kept.append(kept.length() == 0 ? "" : ROW).append(row);
		}
		return kept.toString();
	}

	/** Appends one row to data and stores the result. */
	public static void add(Context context, String data, String message, int requestCode, String title,
			String channelId, String channelName, long timeMillis) {
		String row = message + SEP + requestCode + SEP + title + SEP + channelId + SEP + channelName + SEP + timeMillis;
		// Empty data gives just the new row, so the stored text never starts with ROW.
		save(context, data.isEmpty() ? row : data + ROW + row);
	}
}
