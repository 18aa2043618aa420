/*
 * Delegates lookups to OkHttpDnsImpl and keeps each non-null result in a synchronized map keyed by
 * hostname, so other threads can read the addresses last resolved for a host; a later lookup
 * replaces the earlier entry.
 */
package live.dns;

import com.nornezo.httpdns.AbsHttpDns;
import com.nornezo.httpdns.OkHttpDnsImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolvingDns extends OkHttpDnsImpl {
    // 持有解析结果的引用
    public Map<String, List<InetAddress>> resolvedAddresses = Collections.synchronizedMap(new HashMap<>());

    public ResolvingDns(AbsHttpDns httpDns, boolean preferIPv4) {
        super(httpDns, preferIPv4);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = super.lookup(hostname);
        if (addresses != null) {
            // 存储解析结果
            resolvedAddresses.put(hostname, addresses);
        }
        return addresses;
    }
}
