package app.net;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceInfo implements Cloneable {
    public static final String[] keyNames;
    public static SimpleDateFormat log;
    public static int debugFlag;

    public String model;

    public String deviceName;
    public String timezone;
    public String screenSize;
    public String batteryState;
    public double memoryMb;
    public int installSeconds;
    public int firstSeenSeconds;
    public int lastSeenSeconds;
    public Date lastSync;
    public String serial;

    public String networkType;
    public String carrier;
    public double weight;
    public String locale;
    public String brand;
    public String manufacturer;
    public String osVersion;
    public String appVersion;
    public String userAgent;
    public String osName;
    public String screenDensity;

    public static ConfigReader buildParams(Object[] args) throws JsonException {
        DeviceInfo self = (DeviceInfo) args[0];
        ConfigReader reader = new ConfigReader();
        reader.putString(new Object[]{keyNames[24], self.osName});
        reader.putString(new Object[]{keyNames[0], self.osVersion});
        reader.putString(new Object[]{keyNames[8], self.appVersion});
        reader.putString(new Object[]{keyNames[1], self.brand});
        reader.putString(new Object[]{keyNames[20], self.manufacturer});
        reader.putString(new Object[]{keyNames[12], self.locale});
        reader.putString(new Object[]{keyNames[6], self.userAgent});
        reader.putDouble(new Object[]{keyNames[15], self.weight});
        int flag = debugFlag;
        reader.putString(new Object[]{keyNames[27], self.model});
        reader.putString(new Object[]{keyNames[16], self.timezone});
        reader.putString(new Object[]{keyNames[25], self.deviceName});
        reader.putString(new Object[]{keyNames[3], self.screenSize});
        reader.putString(new Object[]{keyNames[19], self.screenDensity});
        reader.putString(new Object[]{keyNames[4], self.batteryState});
        Date installDate = new Date(self.installSeconds * 1000L);
        Date firstSeenDate = new Date(self.firstSeenSeconds * 1000L);
        Date lastSeenDate = new Date(self.lastSeenSeconds * 1000L);
        reader.putString(new Object[]{keyNames[14], formatDate(new Object[]{firstSeenDate})});
        reader.putString(new Object[]{keyNames[10], formatDate(new Object[]{installDate})});
        reader.putString(new Object[]{keyNames[2], self.lastSync != null ? formatDate(new Object[]{self.lastSync}) : ""});
        reader.putString(new Object[]{keyNames[28], formatDate(new Object[]{lastSeenDate})});
        reader.putString(new Object[]{keyNames[13], self.serial});
        reader.putString(new Object[]{keyNames[22], self.carrier});
        reader.putString(new Object[]{keyNames[18], self.networkType});
        reader.putInt(new Object[]{keyNames[11], (int) self.memoryMb});
        if (flag != 0) AsyncChannel.checked = !AsyncChannel.checked;
        return reader;
    }

    public static String summarize(Object[] args) {
        DeviceInfo self = (DeviceInfo) args[0];
        int flag = debugFlag;
        List<String> parts = Arrays.asList(
                keyNames[23] + self.model,
                keyNames[21] + self.weight,
                keyNames[26] + self.osVersion,
                keyNames[9] + self.deviceName);
        String result = "";
        for (int i = 0; i < parts.size(); i++) {
            result += (i > 0 ? "" : "") + parts.get(i);
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static String formatDate(Object[] args) {
        Date date = (Date) args[0];
        String formatted = log.format(date);
        return formatted.replaceAll(keyNames[7], keyNames[17]);
    }

    static {
        // decodes the key table, stored as two strings of length-prefixed chunks
        String[] decoded = new String[29];
        String encoded = "";
        int limit = 281;
        char chunkLength = '\u0007';
        int end = -1;
        int count = 0;
        outer:
        while (true) {
            int start = end + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            boolean secondPart = false;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 85;
                            break;
                        case 2:
                            mask = 70;
                            break;
                        case 3:
                            mask = 18;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 124;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ mask);
                }
                decoded[count++] = CharArrayStrings.internChars(chars);
                int next;
                if (!secondPart) {
                    end = start + chunkLength;
                    if (end < limit) {
                        chunkLength = encoded.charAt(end);
                        continue outer;
                    }
                    // switch over to the second encoded string
                    encoded = "";
                    limit = 18;
                    chunkLength = '\b';
                    next = -1;
                } else {
                    next = start + chunkLength;
                    if (next >= limit) {
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                }
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                secondPart = true;
            }
        }
        keyNames = decoded;
        log = new SimpleDateFormat(keyNames[5], Locale.ENGLISH);
    }

    public DeviceInfo() {
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }

    public DeviceInfo(int i) {
    }
}
