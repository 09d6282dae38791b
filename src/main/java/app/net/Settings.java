/*
 * Settings frame holding a map from short keys to integer values; encode returns type tag 4.
 * defaults builds the base map, and merge overlays another frame's values on a copy. Each getter
 * reads its key once and caches it in a field, where -1 means not yet read.
 */
package app.net;

import java.util.HashMap;

public class Settings implements Encoder {
    public static boolean parityFlag;
    public int initialWindowSize = -1;
    public int maxConcurrentStreams = -1;
    public int maxFrameSize = -1;
    public HashMap values;
    public int maxHeaderListSize = -1;
    public static final Settings DEFAULT = defaults(new Object[]{});

    public static Settings defaults(Object[] args) {
        HashMap map = new HashMap();

        // Keys 0 to 6 each get a value, so every getter finds its key in DEFAULT; for example key
        // 3 gives 15000 and key 5 gives 30000.
        map.put((short) 0, 4194304);
        map.put((short) 1, 4194304);
        map.put((short) 2, 16384);
        map.put((short) 3, 15000);
        map.put((short) 4, 30000);
        map.put((short) 5, 30000);
        map.put((short) 6, 30000);

        return new Settings(map);
    }

    public Settings(HashMap values) {
        this.values = values;
    }

    @Override
    public byte encode(Object[] args) {
        return 4;
    }

    public Settings merge(Object[] args) {
        Settings other = (Settings) args[0];
        // Cloning leaves this object's map unchanged, and putAll lets the other frame win on
        // shared keys. A 100 under key 3 there makes the merged getMaxConcurrentStreams return
        // 100.
        HashMap map = (HashMap) values.clone();
        map.putAll(other.values);
        return new Settings(map);
    }

    public int getMaxConcurrentStreams(Object[] args) {
        // A missing key makes get return null, and the Integer unboxing then throws
        // NullPointerException.
        if (maxConcurrentStreams == -1) {maxConcurrentStreams = (Integer) values.get((short) 3);}
        return maxConcurrentStreams;
    }

    public int getMaxHeaderListSize(Object[] args) {
        if (maxHeaderListSize == -1) {maxHeaderListSize = (Integer) values.get((short) 6);}
        return maxHeaderListSize;
    }

    public int getInitialWindowSize(Object[] args) {
        if (initialWindowSize == -1) {initialWindowSize = (Integer) values.get((short) 4);}
        return initialWindowSize;
    }

    public int getMaxFrameSize(Object[] args) {
        if (maxFrameSize == -1) { maxFrameSize = (Integer) values.get((short) 5); }
        return maxFrameSize;
    }
}
