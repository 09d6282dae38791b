/*
 * Keeps a list of KeyValue entries stored as a JSON string in a Transport. load parses the stored
 * JSON once, on first use. getLiveEntries drops entries whose timestamp has passed and writes the
 * list back if anything changed. parseEntries turns text lines into entries, with an optional
 * expiry offset, and saves the list. load and persist use keys[2], while parseEntries writes under
 * keys[0].
 */
package app.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CookieStore
{
	/**
	 * Null until load runs; after that it holds a raw list of KeyValue.
	 */
	public ArrayList entries;
	public Transport store;
	public static final String[] keys;

	/* Unpacks three XOR-masked keys; each key after the first
	 * is preceded by a char holding its length. */
	static
	{
		String[] decoded = new String[3];
		int length = 7;
		int end = -1;
		int index = 0;
		while (true)
		{
			// Adding one to the previous end skips the length char that sits between keys.
			int start = end + 1;
			end = start + length;
			char[] chars = "".substring(start, end).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 10; break;
					case 1: mask = 63; break;
					case 2: mask = 5; break;
					case 3: mask = 94; break;
					case 4: mask = 60; break;
					case 5: mask = 126; break;
					default: mask = 12; break;
				}
				chars[i] ^= mask;
			}
			decoded[index++] = CharArrayStrings.internChars(chars);
			if (end >= 23) break;
			length = "".charAt(end);
		}
		keys = decoded;
	}
	
	public CookieStore(Transport store)
	{
		this.store = store;
	}
	
	public final void persist(Object[] args)
	{
		ArrayList entries = (ArrayList) args[0];
		try {
			// A serialization error is printed, and nothing is written to the store.
			Object array = KeyValue.toDocument(new Object[] { entries });
			String json = array.toString();
			store.putString(new Object[] { keys[2], json });
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList getLiveEntries(Object[] args)
	{
		int flag = HttpMessage.parseDepth;
		load(new Object[0]);
		
		if (entries != null && entries.size() > 0)
		{
			Iterator iter = entries.iterator();
			boolean dirty = false;
			
			while (iter.hasNext())
			{
				KeyValue entry = (KeyValue) iter.next();
				// The time is read once per entry. An entry expires when now exceeds its
				// timestamp, so timestamp 1000 at now 1001 is removed.
				long now = System.currentTimeMillis();
				if (flag != 0)
				{
					// With a nonzero parseDepth only the first entry is examined. dirty becomes
					// true unless its timestamp equals now, and nothing is removed.
					dirty = now != entry.timestamp;
					break;
				}
				if (now > entry.timestamp)
				{
					// Removing through the iterator is needed here, because removing from the list
					// directly would make the next call to next throw
					// ConcurrentModificationException.
					iter.remove();
					dirty = true;
				}
			}
			
			if (dirty)
			{
				persist(new Object[] { entries });
			}
		}
		
		// Returns the cached list itself, so changes the caller makes alter this store's state.
		return entries;
	}

	/* Parse entries from the given lines
	 * and store them in this.entries. */
	public void parseEntries(Object[] args)
	{
		List strings = (List) args[0];
		int flag = HttpMessage.parseDepth;
		/* An empty list keeps the existing entries. */
		if (strings == null || strings.size() == 0) return;
	
		load(new Object[0]);
		// New entries are appended to the loaded list rather than replacing it.
		ArrayList entries = this.entries;
		
		Iterator iter = strings.iterator();
		String[] parts;
		int newEntSize = -1;
		
		while (iter.hasNext()) {
			String string = (String) iter.next();
			KeyValue entry;
			string = string.trim();

			parts = string.split("");
			if (flag != 0) {
				newEntSize = parts.length;
				break;
			}

			if (parts.length == 1
					&& (parts[0].equals("")))
				continue;

			int pos;
			parts[0] = parts[0].trim();
			

			if ((pos = parts[0].indexOf("")) < 0) continue;
			
			String key = parts[0].substring(0, pos);
			String value = parts[0].substring(pos + 1);
			
			// Entries with an empty key or value are dropped.
			if (key.equals("") || value.equals("")) continue;
			
			entry = new KeyValue(0);
			entry.key = key;
			entry.value = value;
			for (int i = 1; i < parts.length; ++i) {
				parts[i] = parts[i].trim();
				if ((pos = parts[i].indexOf("")) >= 0) {
					// Attribute names are lower-cased before they are compared with keys[1], so
					// the input's case does not matter.
					key = parts[i].substring(0, pos).toLowerCase();
					value = parts[i].substring(pos + 1);

					if (key.equals(keys[1])) {
						try {
							// The value is an offset in milliseconds from now, so 5000 read at
							// time 1000 gives timestamp 6000. A value that is not a number is
							// ignored, and the timestamp stays as constructed.
							int offset = Integer.valueOf(value.trim());
							entry.timestamp = System.currentTimeMillis() + offset;
						} catch (Exception e) {
						}
					}
				}
			}
			entries.add(entry);
		}
		// newEntSize stays -1 unless the flag path set it to the first line's part count. In that
		// case the list size decides, so an empty list is not saved.
		if (newEntSize < 0) newEntSize = entries.size();
		if (newEntSize > 0) {
			try {
				Object array = KeyValue.toDocument(new Object[] { entries });
				String json = array.toString();
				store.putString(new Object[] { keys[0], json });
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}

	public final void load(Object[] args)
	{
		// Loading happens only once, so values written to the store later are not read again.
		if (this.entries != null) return;
		
		String json = store.getString(new Object[] { keys[2] });
		
		if (json == null)
		{
			// With no stored value, the list starts empty.
			entries = new ArrayList();
			return;
		}
		
		/* A parse failure leaves an empty list. */
		try {
			JsonArray array = new JsonArray(json);
			entries = KeyValue.readList(new Object[] { array });
		} catch (JsonException e) {
			entries = new ArrayList();
			e.printStackTrace();
		}
	} 
}
