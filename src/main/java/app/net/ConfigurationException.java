/*
 * Defines a configuration exception that passes its message to BaseClientException.
 */
package app.net;

public class ConfigurationException extends BaseClientException {
    public ConfigurationException(String message, int i) {
        super(message);
    }
}
