/*
 * Built empty, parsed from JSON text, or around an existing JSONObject, which is then shared
 * rather than copied. Every typed put goes through one untyped put. Every get throws JsonException
 * when the key is missing or holds the wrong kind of value.
 */
package app.net;

import org.json.JSONException;
import org.json.JSONObject;

/* A JSON object; org.json's errors come out as JsonException. */
public class ConfigReader {
    public final JSONObject json;

    public ConfigReader() {
        json = new JSONObject();
    }

    /**
     * Malformed text throws JsonException wrapping the org.json error.
     */
    public ConfigReader(String text) throws JsonException {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public ConfigReader(JSONObject json) {
        this.json = json;
    }

    public void putString(Object[] args) throws JsonException {
        put(args);
    }

    public void putInt(Object[] args) throws JsonException {
        put(args);
    }

    public void putDouble(Object[] args) throws JsonException {
        put(args);
    }

    public void putBoolean(Object[] args) throws JsonException {
        put(args);
    }

    /**
     * The typed puts do not check the value's type, so putInt accepts any object. org.json rejects
     * a null key and NaN or infinite numbers.
     */
    private void put(Object[] args) throws JsonException {
        try {
            json.put((String) args[0], args[1]);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String getString(Object[] args) throws JsonException {
        try {
            return json.getString((String) args[0]);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int getInt(Object[] args) throws JsonException {
        try {
            return json.getInt((String) args[0]);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public boolean getBoolean(Object[] args) throws JsonException {
        try {
            return json.getBoolean((String) args[0]);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
