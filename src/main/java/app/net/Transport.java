/*
 * An interface of five methods, taking Object arrays, for putting, reading and removing strings
 * and longs by key.
 */
package app.net;

public interface Transport {
    void remove(Object[] args);

    long getLong(Object[] args);

    void putString(Object[] args);

    String getString(Object[] args);

    void putLong(Object[] args);
}
