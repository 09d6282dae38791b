/*
 * Implements Transport over Android SharedPreferences, adding the prefix field to every key. The
 * preferences are held through a WeakReference, so once they are collected reads return their
 * defaults (null or 0) and writes are dropped without error. Writes use apply, which updates
 * memory at once and saves to disk asynchronously.
 */
package app.net;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public class SharedPrefsStore implements Transport
{
	public WeakReference prefsRef;
	public final String prefix;
	
	public SharedPrefsStore(SharedPreferences prefs)
	{
		prefsRef = new WeakReference(prefs);
		prefix = "";
	}

	@Override
	public void remove(Object[] args) {
		String key = (String) args[0];
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return;
		
		prefs.edit().remove(prefix + key).apply();
	}

	@Override
	public long getLong(Object[] args) {
		String key = (String) args[0];
		long value = 0L;
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return value;
		
		// A missing key returns 0L, which cannot be told apart from a stored zero.
		value = prefs.getLong(new StringBuilder().append(prefix).append(key).toString(), 
				0L);
		return value;
	}

	@Override
	public void putString(Object[] args) {
		String key = (String) args[0];
		String value = (String) args[1];
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return;
		
		prefs.edit().putString(prefix + key, value).apply();
	}

	@Override
	public String getString(Object[] args) {
		String key = (String) args[0];
		String value = null;
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return value;
		
		// A missing key returns null, the same as when the preferences have been collected.
		value = prefs.getString(
				new StringBuilder().append(prefix).append(key).toString(),
				null);
		return value;
	}

	@Override
	public void putLong(Object[] args) {
		String key = (String) args[0];
		long value = (Long) args[1];
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return;

		prefs.edit().putLong(new StringBuilder().append(prefix).append(key).toString(), 
				value).apply();
	}
}
