package app.net;

public interface Transport {
    void close(Object[] args);

    long getDelay(Object[] args);

    void reset(Object[] args);

    String getName(Object[] args);

    void flushBuffer(Object[] args);
}
