/*
 * Saves its two flags to a ConfigReader under "charging" and "idle" and reads them back.
 * fromSettings throws JsonException when either key is missing or not a boolean.
 */
package app.net;

/* When work may run: only while charging, only while idle. */
public class ChargeIdleConstraints {
    public boolean charging;
    public boolean idle;

    public static ChargeIdleConstraints create() {
        return new ChargeIdleConstraints();
    }

    public ConfigReader toSettings(Object[] args) throws JsonException {
        ConfigReader settings = new ConfigReader();
        settings.putBoolean(new Object[]{"charging", charging});
        settings.putBoolean(new Object[]{"idle", idle});
        return settings;
    }

    public void fromSettings(Object[] args) throws JsonException {
        ConfigReader settings = (ConfigReader) args[0];
        charging = settings.getBoolean(new Object[]{"charging"});
        idle = settings.getBoolean(new Object[]{"idle"});
    }
}
