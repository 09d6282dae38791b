/*
 * Adds and reads ConfigReader objects in an org.json JSONArray; parsing text and indexed reads
 * turn org.json's unchecked JSONException into the checked JsonException.
 */
package app.net;

import org.json.JSONArray;
import org.json.JSONException;

/* A JSON array of objects; org.json's errors come out as JsonException. */
public class JsonArray {
    public final JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    public JsonArray(String text) throws JsonException {
        try {
            json = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonArray add(Object[] args) {
        json.put(((ConfigReader) args[0]).json);
        return this;
    }

    public int length(Object[] args) {
        return json.length();
    }

    /**
     * args[0] must be an Integer index; an index out of range or an element that is not an object
     * comes out as JsonException.
     */
    public ConfigReader getJsonObject(Object[] args) throws JsonException {
        try {
            return new ConfigReader(json.getJSONObject((Integer) args[0]));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
