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
	public void close(Object[] args) {
		String key = (String) args[0];
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return;
		
		prefs.edit().remove(prefix + key).apply();
	}

	@Override
	public long getDelay(Object[] args) {
		String url = (String) args[0];
		long delay = 0L;
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return delay;
		
		delay = prefs.getLong(new StringBuilder().append(prefix).append(url).toString(), 
				0L);
		return delay;
	}

	@Override
	public void reset(Object[] args) {
		String url = (String) args[0];
		String msg = (String) args[1];
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return;
		
		prefs.edit().putString(prefix + url, msg).apply();
	}

	@Override
	public String getName(Object[] args) {
		String url = (String) args[0];
		String name = null;
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return name;
		
		name = prefs.getString(
				new StringBuilder().append(prefix).append(url).toString(),
				null);
		return name;
	}

	@Override
	public void flushBuffer(Object[] args) {
		String url = (String) args[0];
		long delay = (Long) args[1];
		SharedPreferences prefs = (SharedPreferences) prefsRef.get();
		if (prefs == null) return;

		prefs.edit().putLong(new StringBuilder().append(prefix).append(url).toString(), 
				delay).apply();
	}
}
