package obnonia.qlmobile.tools;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** Creates the file and its missing parent folders; false on failure. */
	public static boolean createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// A failed mkdirs aborts. A parent that already exists, or no parent at all (a bare name),
		// is skipped.
		if (parent != null && !parent.exists() && !parent.mkdirs())
			return false;
		try {
			// This is also false when the file already exists.
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
}
