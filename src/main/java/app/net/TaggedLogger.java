/*
 * A thin wrapper over a java.util.logging.Logger, made per name by forTag; log takes a Level and a
 * message, and debug logs at FINE.
 */
package app.net;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TaggedLogger {
    public static boolean verbose;
    public final Logger logger;

    public TaggedLogger(Logger logger) {
        this.logger = logger;
    }

    public static TaggedLogger forTag(Object... args) {
        return new TaggedLogger(Logger.getLogger((String) args[0]));
    }

    /* {Level, message} */
    public void log(Object... args) {
        logger.log((Level) args[0], (String) args[1]);
    }

    public void debug(Object... args) {
        // args[0] must be a String, because log casts its second argument to String.
        log(Level.FINE, args[0]);
    }
}
