/*
 * resolve takes the host from args[1], ignores args[0], and blocks on InetAddress.getAllByName.
 * execute starts a daemon thread per task, so pending lookups never keep the JVM alive.
 */
package app.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

/* Resolves host names off the selector loop, each lookup on a thread of its own. */
public class DnsResolver implements Executor {

    public static InetAddress[] resolve(Object[] args) throws UnknownHostException {
        String host = (String) args[1];
        return InetAddress.getAllByName(host);
    }

    @Override
    public void execute(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
}
