/*
 * Copies stored preferences from a source SharedPreferences file into a target one, at most once
 * per loaded class. The static block fills a table of names and messages that every other member
 * reads by index. The constructor opens its own store and then calls migrateOnce. That method
 * checks a boolean in the target under a double-checked lock and, if the boolean is unset, runs
 * copyPreferences. copyPreferences copies typed entries, stores a true boolean and commits. After
 * a successful commit it calls removeMarkerFile.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class PreferenceMigrator extends SharedPrefsStore {

	public static final String[] deleteMarkerFile;
	public static final TaggedLogger LOGGER;
	/**
	 * Volatile, so the unlocked first check in migrateOnce sees a write that another thread made
	 * inside the lock.
	 */
	public static volatile boolean migrated;
	/**
	 * Class-wide monitor, because migrated is static and shared by all instances.
	 */
	public static final Object lock;

	static {
		String[] list = new String[12];
		String escaped = "";
		int len = 222;
		char flag = 10;
		int end = -1;
		int count = 0;
		// decodes the packed string table, read in two length-prefixed segments
		outer:
		while (true) {
			int start = end + 1;
			String temp = escaped.substring(start, start + flag);
			int j = -1;
			while (true) {
				char[] chars = temp.toCharArray();
				int sl = chars.length;
				for (int k = 0; k < sl; k++) {
					char c = chars[k];
					switch (k % 7) {
						case 0: {
							c ^= 15;
							break;
						}
						case 1: {
							c ^= 49;
							break;
						}
						case 2: {
							c ^= 90;
							break;
						}
						case 3: {
							c ^= 19;
							break;
						}
						case 4: {
							c ^= 77;
							break;
						}
						case 5: {
							c ^= 125;
							break;
						}
						default: {
							c ^= 50;
						}
					}
					chars[k] = c;
				}
				// Segments fill list in decode order, so every index used below depends on that
				// order.
				String t = CharArrayStrings.internChars(chars);
				int next;
				if (j != 0) {
					list[count++] = t;
					end = start + flag;
					if (end < len) {
						flag = escaped.charAt(end);
						break;
					}
					escaped = "";
					len = 76;
					flag = '8';
					next = -1;
				} else {
					list[count++] = t;
					next = start + flag;
					if (next >= len) {
						break outer;
					}
					flag = escaped.charAt(next);
				}
				start = next + 1;
				temp = escaped.substring(start, start + flag);
				j = 0;
			}
		}
		deleteMarkerFile = list;
		// Must follow the assignment above, since the tag is read from the table.
		LOGGER = TaggedLogger.forTag(new Object[]{deleteMarkerFile[5]});
		migrated = false;
		lock = new Object();
	}

	public PreferenceMigrator(Context context) {
		// Each construction calls migrateOnce, but only the first call in the process does any
		// work.
		super(context.getSharedPreferences(deleteMarkerFile[6], Context.MODE_PRIVATE));
		migrateOnce(new Object[]{context});
	}

	/**
	 * Deletes a file two levels below the app data directory. A missing file returns quietly. A
	 * failed delete logs a warning with the file's path. Any exception is logged and printed, not
	 * thrown.
	 */
	public final void removeMarkerFile(Object[] args) {
		Context context = (Context) args[0];

		try {
			String dataDir = context.getApplicationInfo().dataDir;
			File parentDir = new File(dataDir, deleteMarkerFile[9]);
			File file = new File(parentDir, deleteMarkerFile[3]);
			if (!file.exists()) {
				return;
			}
			if (!file.delete()) {
				LOGGER.log(new Object[]{Level.WARNING, deleteMarkerFile[10] + file.getAbsolutePath()});
			}
		} catch (Exception e) {
			LOGGER.log(new Object[]{Level.WARNING, deleteMarkerFile[1]});
			e.printStackTrace();
		}
	}

	public final void migrateOnce(Object[] args) {
		Context context = (Context) args[0];
		// Unlocked fast path; the second check inside the lock stops a thread that was waiting on
		// the lock from migrating again.
		if (!migrated) {
			synchronized (lock) {
				if (!migrated) {
					String name = deleteMarkerFile[8];
					SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
					// If this boolean is already true, the copy is skipped but migrated is still
					// set.
					if (prefs.getBoolean(deleteMarkerFile[11], false)) {
						migrated = true;
						return;
					}
					copyPreferences(new Object[]{context, prefs});
					// copyPreferences catches its own exceptions, so the flag is set even after a
					// failed copy and migration is not retried in this process.
					migrated = true;
				}
			}
		}
	}

	/**
	 * Reads all entries of the source store. An empty source only stores a true boolean in the
	 * target and returns. Otherwise entries are copied by their runtime type, and values of any
	 * other type are skipped.
	 */
	public final void copyPreferences(Object[] args) {
		Context context = (Context) args[0];
		SharedPreferences prefs = (SharedPreferences) args[1];
		// Read once, before copying; when it is set, committed stays false and the warning path is
		// taken.
		boolean initialized = ForwardingListener.initialized;
		try {
			String name = deleteMarkerFile[0];
			SharedPreferences source = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			Map<String, ?> all = source.getAll();
			boolean committed;
			if (all.isEmpty()) {
				// The commit result is ignored here, and the return skips both the warning and the
				// file removal.
				prefs.edit().putBoolean(deleteMarkerFile[2], true).commit();
				return;
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				if (initialized) {
					// with the flag set nothing is copied, so the old preferences and their marker stay
					committed = false;
				} else {
					for (Map.Entry<String, ?> entry : all.entrySet()) {
						Object value = entry.getValue();
						if (value instanceof String) {
							editor.putString(entry.getKey(), (String) value);
						} else if (value instanceof Set) {
							editor.putStringSet(entry.getKey(), (Set) value);
						} else if (value instanceof Integer) {
							editor.putInt(entry.getKey(), (Integer) value);
						} else if (value instanceof Boolean) {
							editor.putBoolean(entry.getKey(), (Boolean) value);
						} else if (value instanceof Float) {
							editor.putFloat(entry.getKey(), (Float) value);
						} else if (value instanceof Long) {
							editor.putLong(entry.getKey(), (Long) value);
						}
					}
					name = deleteMarkerFile[2];
					editor.putBoolean(name, true);
					// commit writes synchronously and reports success; that result chooses between
					// logging a warning and deleting the file.
					committed = editor.commit();
				}
			}

			if (!committed) {
				LOGGER.log(new Object[]{Level.WARNING, deleteMarkerFile[7]});
			} else {
				removeMarkerFile(new Object[]{context});
			}
		} catch (Exception e) {
			LOGGER.log(new Object[]{Level.WARNING, deleteMarkerFile[4]});
			e.printStackTrace();
		}
	}

}
