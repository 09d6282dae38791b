package app.net;

import java.net.InetAddress;

/**
 * Resolves a host name on whichever thread runs this task and reports the outcome to a listener.
 * Resolved addresses go to completed. Any exception goes to failed, whether it comes from the
 * lookup or from completed itself. Both calls pass null as the second argument.
 */
public class DnsLookupTask implements Runnable {
    public final String host;
    public final DnsResolver dnsResolver;
    public final ConnectionListener callback;

    public DnsLookupTask(DnsResolver dnsResolver, String host, ConnectionListener callback) {
        this.dnsResolver = dnsResolver;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            InetAddress[] addrs = DnsResolver.resolve(new Object[]{this.dnsResolver, this.host});
            this.callback.completed(new Object[]{addrs, null});
        } catch (Exception e) {
            this.callback.failed(new Object[]{e, null});
        }
    }
}
