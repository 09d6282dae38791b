package app.net;

import java.util.ArrayList;
import java.util.List;

public class Setting {

	public static final String[] strings;

	public static int flags;

	public String name;
	public int version;
	public boolean enabled;

	static {
		String[] list = new String[9];
		String escaped = "";
		int len = 45;
		char flag = '\u0006';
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
							c ^= 68;
							break;
						}
						case 1: {
							c ^= 12;
							break;
						}
						case 2: {
							c ^= 20;
							break;
						}
						case 3: {
							c ^= 81;
							break;
						}
						case 4: {
							c ^= 107;
							break;
						}
						case 5: {
							c ^= 64;
							break;
						}
						default: {
							c ^= 58;
						}
					}
					chars[k] = c;
				}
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
					len = 8;
					flag = '\u0004';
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
		strings = list;
	}

	public Setting(String name, int version, boolean enabled) {
		this.name = name;
		this.version = version;
		this.enabled = enabled;
	}

	public static JsonArray toConfigArray(Object[] args) throws JsonException {
		List<Setting> list = (List<Setting>) args[0];
		int flags = Setting.flags;
		JsonArray arr = new JsonArray();
		for (Setting s : list) {
			JsonArray added = arr.add(new Object[]{toConfig(new Object[]{s})});

			if (flags != 0) {
				arr = added;
				break;
			}

		}
		return arr;
	}

	public static ConfigReader toConfig(Object[] args) throws JsonException {
		Setting s = (Setting) args[0];
		int flags = Setting.flags;
		ConfigReader reader = new ConfigReader();
		reader.putString(new Object[]{strings[5], s.name});
		reader.putInt(new Object[]{strings[4], s.version});
		reader.putBoolean(new Object[]{strings[8], s.enabled});

		if (flags != 0) {
			AsyncChannel.checked ^= true;
		}

		return reader;
	}

	public static Setting fromConfig(Object[] args) throws JsonException {
		ConfigReader obj = (ConfigReader) args[0];
		Setting st = new Setting(obj.getString(new Object[]{strings[7]}), obj.getInt(new Object[]{strings[1]}),
				obj.getBoolean(new Object[]{strings[3]}));
		return st;
	}

	public String identifier(Object[] args) {
		return name + "" + version;
	}

	@Override
	public String toString() {
		return strings[2] + name + "" + strings[6] + version + strings[0] + enabled + "";
	}

	public static List toList(Object[] args) throws JsonException {
		JsonArray arr = (JsonArray) args[0];
		int flags = Setting.flags;
		List<Setting> list = new ArrayList<Setting>();
		for (int i = 0; i < arr.length(new Object[]{}) && flags == 0; i++) {
			list.add(fromConfig(new Object[]{arr.getJsonObject(new Object[]{i})}));

			if (flags != 0) {
				break;
			}

		}
		return list;
	}

}
