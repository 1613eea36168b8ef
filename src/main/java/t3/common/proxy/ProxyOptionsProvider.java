/*
 * Turns the proxy configuration into Azure SDK ProxyOptions, or into null when connections go
 * direct. Without proxy settings, the configured proxy is taken as it is. With settings set to
 * SYSTEM, the system selector is asked about the vendor HTTPS and HTTP URLs and one result is
 * chosen. A non-direct proxy must have an InetSocketAddress, and the settings' username and
 * decrypted password are attached when a username is given.
 */
package t3.common.proxy;

import com.azure.core.http.ProxyOptions;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;

import t3.utils.UriUtils;
import t3.utils.crypto.password.EncryptedPassword;
import t3.utils.preferences.network.ProxyConfig;

public class ProxyOptionsProvider {

    public static final String VENDOR_HTTPS_URL = "https://vendor.example";
    public static final String VENDOR_HTTP_URL = "http://vendor.example";

    private final ProxyResolver proxyResolver;

    public ProxyOptionsProvider() {
        this(new ProxyResolver());
    }

    ProxyOptionsProvider(ProxyResolver proxyResolver) {
        this.proxyResolver = proxyResolver;
    }

    public ProxyOptions getProxyOptions() {
        // With proxy settings in use and the method set to NO_PROXY, neither branch below runs and
        // proxy stays null, so null is returned.
        Proxy proxy = null;

        ProxyConfig config = ProxyConfig.getInstance();
        boolean usingProxySettings = config.isUsingProxySettings();
        if (!usingProxySettings) {
            proxy = config.getProxy();
        }
        if (usingProxySettings && config.getProxySettings().getMethod().equals(ProxySelectionMethod.SYSTEM)) {
            proxy = getSystemProxy();
        }

        return (proxy != null && !proxy.type().equals(Proxy.Type.DIRECT) ? buildProxyOptions(proxy, getProxyAddress(proxy)) : null);
    }

    private Proxy getSystemProxy() {
        final Proxy httpsProxy = resolveProxy(VENDOR_HTTPS_URL);
        final Proxy httpProxy = resolveProxy(VENDOR_HTTP_URL);
        return chooseProxy(httpsProxy, httpProxy);
    }

    /**
     * Order of choice: HTTP for HTTPS, HTTP for HTTP, SOCKS for HTTPS, SOCKS for HTTP, then the
     * HTTPS result, or NO_PROXY if that is null. For example, if HTTPS resolves to DIRECT and HTTP
     * to an HTTP proxy, the HTTP proxy is picked.
     */
    private Proxy chooseProxy(final Proxy httpsProxy, final Proxy httpProxy) {
        if (hasProxyType(httpsProxy, Proxy.Type.HTTP)) {
            return httpsProxy;
        } else if (hasProxyType(httpProxy, Proxy.Type.HTTP)) {
            return httpProxy;
        }
        if (hasProxyType(httpsProxy, Proxy.Type.SOCKS)) {
            return httpsProxy;
        } else if (hasProxyType(httpProxy, Proxy.Type.SOCKS)) {
            return httpProxy;
        }
        return httpsProxy != null ? httpsProxy : Proxy.NO_PROXY;
    }

    private boolean hasProxyType(final Proxy proxy, final Proxy.Type type) {
        return proxy != null && proxy.type() == type;
    }

    private Proxy resolveProxy(final String urlString) {
        URI uri = UriUtils.toUri(urlString);
        return proxyResolver.resolve(uri);
    }

    private InetSocketAddress getProxyAddress(Proxy proxy) {
        // Any address that is not an InetSocketAddress throws IllegalArgumentException, which
        // propagates out of getProxyOptions.
        if (proxy.address() instanceof InetSocketAddress) {
            return (InetSocketAddress) proxy.address();
        } else {
            throw new IllegalArgumentException("Invalid or missing proxy address.");
        }
    }

    private ProxyOptions buildProxyOptions(Proxy proxy, InetSocketAddress proxyAddress) {
        // DIRECT never reaches this point, so every type other than SOCKS becomes HTTP.
        ProxyOptions.Type proxyType = proxy.type() == Proxy.Type.SOCKS ? ProxyOptions.Type.SOCKS5 : ProxyOptions.Type.HTTP;
        ProxyOptions options = new ProxyOptions(proxyType, proxyAddress);
        ProxyConfig config = ProxyConfig.getInstance();
        String username = config.getProxySettings().getUsername();
        EncryptedPassword encryptedPassword = config.getProxySettings().getPassword();
        // A blank username sends no credentials even when a password is stored; otherwise the
        // password is decrypted each time options are built.
        if (!StringUtils.isBlank(username)) {
            options.setCredentials(username, encryptedPassword.decrypt());
        }
        return options;
    }
}
