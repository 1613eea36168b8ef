/*
 * Returns the proxy from the default ProxySelector's list for a URI that ranks lowest under
 * OrderUtils.orderOf over HTTP, SOCKS and DIRECT, or NO_PROXY when the list is empty.
 */
package t3.common.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Comparator;

import t3.utils.OrderUtils;

class ProxyResolver {

    public Proxy resolve(URI uri) {
        Comparator<Proxy> comparator = Comparator.comparing(Proxy::type,
                OrderUtils.orderOf(Proxy.Type.HTTP, Proxy.Type.SOCKS, Proxy.Type.DIRECT));
        return ProxySelector.getDefault().select(uri).stream()
                .min(comparator)
                .orElse(Proxy.NO_PROXY);
    }
}
