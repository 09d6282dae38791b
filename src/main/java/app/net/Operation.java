/*
 * A one-method callback: execute takes an Object array and may throw IOException.
 */
package app.net;

import java.io.IOException;

public interface Operation {
    Object execute(Object[] args) throws IOException;
}
