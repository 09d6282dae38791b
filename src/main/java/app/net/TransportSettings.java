/*
 * A plain mutable holder of transport limits and timings, with its defaults set in the field
 * initialisers.
 */
package app.net;

public class TransportSettings {
    /* The largest frame payload. */
    public int maxPayload = 16384;
    /* The most streams waiting to be accepted; 0 sets no limit. */
    public int maxPendingStreams;
    /* Idle ms before a ping is sent. */
    public int idleTimeout = 30000;
    /* Ms to wait for the answer to a ping, and for data on a stream that is read. */
    public int readTimeout = 15000;
    public boolean pingsEnabled = true;
}
