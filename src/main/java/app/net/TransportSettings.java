package app.net;

public class TransportSettings {
    /* The largest frame payload. */
    public int sendBufferSize = 16384;
    /* The most streams waiting to be accepted; 0 sets no limit. */
    public int retryCount;
    /* Idle ms before a ping is sent. */
    public int connectTimeout = 30000;
    /* Ms to wait for the answer to a ping, and for data on a stream that is read. */
    public int readTimeout = 15000;
    /* Pings on. */
    public boolean enabled = true;
}
