/*
 * Log formatter that fills a printf-style pattern with the record's date, its millisecond part,
 * the localized level name and the formatted message. It uses the instance pattern when set, else
 * the static default.
 */
package app.net;

import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    public String pattern;
    public String levelName;
    public Date date;
    public static final String FORMAT;

    static {
        // Unmasks the XOR-encoded default pattern with a repeating 7-value key.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int keyIndex = i % 7;
            chars[i] = (char) (chars[i]
                    ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 101 : 93 : 30 : 12 : 57 : 90 : 53));
        }
        FORMAT = CharArrayStrings.internChars(chars);
    }

    @Override
    public synchronized String format(LogRecord record) {
        int flag = DeviceInfo.debugFlag;
        String fmt = pattern != null ? pattern : FORMAT;
        levelName = record.getLevel().getLocalizedName();
        date = new Date(record.getMillis());
        // Keeps millis in 0..999 even for times before the epoch: -1500 gives -500 here, then 500.
        long modulus = date.getTime() % 1000;
        int millis = (int) (modulus < 0 ? modulus + 1000 : modulus);

        // The pattern takes these four arguments in order; Locale.ENGLISH fixes month and day
        // names regardless of the default locale.
        String res = String.format(Locale.ENGLISH, fmt, date, millis, levelName, formatMessage(record));

        if (AsyncChannel.debugEnabled) {
            DeviceInfo.debugFlag = flag + 1;
        }

        return res;
    }
}
