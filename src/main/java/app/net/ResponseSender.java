/*
 * Records each channel passed to sendGreeting or sendError, in order, in the greeted or failed
 * list; it sends nothing itself.
 */
package app.net;

import java.util.ArrayList;

/* Keeps the channels it is asked to greet and to send an error to. */
public class ResponseSender extends TransportService {
    public final ArrayList greeted = new ArrayList();
    public final ArrayList failed = new ArrayList();

    public static void sendGreeting(Object[] args) {
        ((ResponseSender) args[0]).greeted.add(args[1]);
    }

    public static void sendError(Object[] args) {
        ((ResponseSender) args[0]).failed.add(args[1]);
    }
}
