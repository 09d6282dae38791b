/*
 * An empty public class, extended by ResponseSender.
 */
package app.net;

public class TransportService {
}
