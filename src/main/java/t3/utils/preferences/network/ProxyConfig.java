/*
 * Stores the proxy settings as a JSON map under one key of the "Network" property store and turns
 * them into a java.net.Proxy for outgoing connections. Every call reads the store again instead of
 * caching, so a saved change takes effect on the next getProxy. Settings whose getProxy gives null
 * fall through to the JVM's default ProxySelector.
 */
package t3.utils.preferences.network;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import t3.common.proxy.ProxyOptionsProvider;
import t3.common.proxy.ProxySettings;
import t3.utils.crypto.StringEncryptor;
import t3.utils.preferences.PreferencesHub;
import t3.utils.preferences.PropertyStore;

/**
 * The application-wide proxy: the ProxySettings saved on the Network preferences page (kept as
 * JSON in the "Network" property store). Until they are saved, connections go direct.
 */
public final class ProxyConfig {
    private static final String KEY = "proxySettings";
    private static final ProxyConfig INSTANCE = new ProxyConfig();

    private ProxyConfig() {
    }

    public static ProxyConfig getInstance() {
        return INSTANCE;
    }

    private PropertyStore store() {
        return PreferencesHub.getInstance().getPropertyStore("Network");
    }

    public boolean isUsingProxySettings() {
        // The presence of the key decides, not its content, so even default settings count once
        // they have been saved.
        return store().getString(KEY) != null;
    }

    public ProxySettings getProxySettings() {
        String json = store().getString(KEY);
        // Gson reads the JSON into a raw Map, which is passed to fromMap; with no saved JSON, a
        // fresh ProxySettings is returned.
        return json == null ? new ProxySettings() : ProxySettings.fromMap(new Gson().fromJson(json, Map.class));
    }

    public void setProxySettings(ProxySettings settings) {
        store().setString(KEY, new Gson().toJson(settings.toMap()));
        // Each set writes the store at once through save.
        store().save();
    }

    /** Re-encrypts the saved proxy password from one algorithm's encryptor to another's. */
    public void convertPasswords(StringEncryptor oldEncryptor, StringEncryptor newEncryptor) {
        // There is nothing to convert when no settings were saved, and skipping also avoids
        // writing a default entry that would make isUsingProxySettings true.
        if (isUsingProxySettings()) {
            ProxySettings settings = getProxySettings();
            settings.convertPasswords(oldEncryptor, newEncryptor);
            setProxySettings(settings);
        }
    }

    /** The proxy that connections take: none (direct), or for SYSTEM the system's choice. */
    public Proxy getProxy() {
        Proxy proxy = getProxySettings().getProxy();
        if (proxy != null) {
            return proxy;
        }
        List<Proxy> system = ProxySelector.getDefault().select(URI.create(ProxyOptionsProvider.VENDOR_HTTPS_URL));
        // The first proxy the selector offers for the vendor's HTTPS address is used; an empty
        // list means a direct connection.
        return system.isEmpty() ? Proxy.NO_PROXY : system.get(0);
    }
}
