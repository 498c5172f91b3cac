/*
 * Holds ini data as insertion-ordered maps of sections to keys, so Write saves them in first-seen
 * order. The asset constructor only loads. setFilePath clears everything, binds a file in
 * getFilesDir and reloads it, and Write saves nothing until it has been called. Dropped lines,
 * such as those before the first header, are not written back.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UTF-8 ini text: "[section]" headers and "key=value" lines (split at the first '='),
 * read from an asset or from a file in the app's files folder, which Write() saves back.
 */
public class MIniFile {
	private LinkedHashMap<String, LinkedHashMap<String, String>> mSections =
			new LinkedHashMap<String, LinkedHashMap<String, String>>();
	private File mFile;

	public MIniFile() {
	}

	public MIniFile(Context context, String assetName) {
		setData(getFromAssets(context, assetName));
	}

	/**
	 * Any IOException, a missing asset included, is logged and yields "", which setData parses
	 * into nothing.
	 */
	public String getFromAssets(Context context, String fileName) {
		try {
			return readAll(context.getAssets().open(fileName));
		} catch (IOException e) {
			Log.e("qlmobile", "MIniFile: no asset " + fileName);
			return "";
		}
	}

	/** Uses getFilesDir()/fileName as the file and loads it if it exists. */
	public void setFilePath(Context context, String fileName) {
		mFile = new File(context.getFilesDir(), fileName);
		// Cleared before loading, so a missing file leaves no keys from an earlier load or from
		// the asset.
		mSections.clear();
		if (mFile.exists()) {
			try {
				setData(readAll(new FileInputStream(mFile)));
			} catch (IOException e) {
				Log.e("qlmobile", "MIniFile: cannot read " + mFile);
			}
		}
	}

	public void setData(String data) {
		if (data == null)
			return;
		LinkedHashMap<String, String> section = null;
		for (String line : data.split("\n")) {
			// trim also drops the '\r' of CRLF line ends, so such files parse the same way.
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				// A repeated header reopens the existing section, so its keys merge rather than
				// replace it.
				section = getSection(line.substring(1, line.length() - 1).trim());
			} else if (section != null) {
				int p = line.indexOf('=');
				// p > 0 needs a non-empty raw key: "=x" and lines without '=' are skipped, "a=b=c"
				// stores "b=c" under a, and a repeated key keeps the last value.
				if (p > 0)
					section.put(line.substring(0, p).trim(), line.substring(p + 1).trim());
			}
		}
	}

	public String ReadString(String section, String key, String def) {
		LinkedHashMap<String, String> sec = mSections.get(section);
		String value = sec == null ? null : sec.get(key);
		return value == null ? def : value;
	}

	public int ReadInt(String section, String key, int def) {
		try {
			// A missing key reads as "", which fails to parse, so absent and non-numeric values
			// both give def.
			return Integer.parseInt(ReadString(section, key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void WriteString(String section, String key, String value) {
		getSection(section).put(key, value);
	}

	public void WriteInt(String section, String key, int value) {
		WriteString(section, key, String.valueOf(value));
	}

	/** Saves every section to the file set by setFilePath. */
	public void Write() {
		if (mFile == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, LinkedHashMap<String, String>> sec : mSections.entrySet()) {
			sb.append('[').append(sec.getKey()).append("]\n");
			for (Map.Entry<String, String> e : sec.getValue().entrySet())
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		try {
			FileOutputStream out = new FileOutputStream(mFile);
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e("qlmobile", "MIniFile: cannot write " + mFile);
		}
	}

	private LinkedHashMap<String, String> getSection(String name) {
		LinkedHashMap<String, String> sec = mSections.get(name);
		if (sec == null) {
			sec = new LinkedHashMap<String, String>();
			mSections.put(name, sec);
		}
		return sec;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		in.close();
		// Decoding once at the end keeps a multi-byte UTF-8 character whole even when it spans two
		// 1024-byte reads.
		return out.toString("UTF-8");
	}
}
