/*
 * An interface of three methods that take Object arrays; register and registerWithoutIdle return a
 * SelectionKey, and all three may throw ClosedChannelException.
 */
package app.net;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;

public interface SelectionHandler {
    void dispatch(Object[] args) throws ClosedChannelException;

    SelectionKey registerWithoutIdle(Object[] args) throws ClosedChannelException;

    SelectionKey register(Object[] args) throws ClosedChannelException;
}
