package app.net;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;

public interface SelectionHandler {
    void dispatch(Object[] args) throws ClosedChannelException;

    SelectionKey registerRead(Object[] args) throws ClosedChannelException;

    SelectionKey registerWrite(Object[] args) throws ClosedChannelException;
}
