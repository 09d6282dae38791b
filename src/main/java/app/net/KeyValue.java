package app.net;

import java.util.ArrayList;
import java.util.List;

/* One stored cookie: its name, value and the time (ms) that it expires at. */
public class KeyValue {
    public String key;
    public String value;
    /**
     * An entry that is given no time keeps Long.MAX_VALUE, the largest value a long can hold.
     */
    public long timestamp = Long.MAX_VALUE;

    public KeyValue(int i) {
    }

    public static JsonArray toDocument(Object[] args) throws JsonException {
        List list = (List) args[0];
        JsonArray array = new JsonArray();
        for (Object item : list) {
            KeyValue entry = (KeyValue) item;
            ConfigReader object = new ConfigReader();
            object.putString(new Object[]{"key", entry.key});
            object.putString(new Object[]{"value", entry.value});
            object.putString(new Object[]{"timestamp", String.valueOf(entry.timestamp)});
            array.add(new Object[]{object});
        }
        return array;
    }

    public static ArrayList readList(Object[] args) throws JsonException {
        JsonArray array = (JsonArray) args[0];
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(new Object[0]); i++) {
            ConfigReader object = array.getJsonObject(new Object[]{i});
            KeyValue entry = new KeyValue(0);
            entry.key = object.getString(new Object[]{"key"});
            entry.value = object.getString(new Object[]{"value"});
            entry.timestamp = Long.parseLong(object.getString(new Object[]{"timestamp"}));
            list.add(entry);
        }
        return list;
    }
}
