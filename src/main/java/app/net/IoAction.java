/*
 * Declares one callback that takes its inputs as an Object[] and may throw IOException.
 */
package app.net;

import java.io.IOException;

public interface IoAction
{
	void perform(Object[] args) throws IOException;
}
