/*
 * Proxy selector that forces direct connections for URIs with the http or socket scheme and hands
 * every other scheme, such as https, to the selector it wraps.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ProxyBypassSelector extends ProxySelector
{
    ProxySelector defaultSelector = null;

    ProxyBypassSelector(ProxySelector _defaultSelector)
    {
        defaultSelector = _defaultSelector;
    }
    public List<Proxy> select(URI uri)
    {
        // The comparison ignores case, so HTTP also bypasses; a URI without a scheme gives null,
        // fails both checks and goes to the wrapped selector.
        if ("http".equalsIgnoreCase(uri.getScheme()) || "socket".equalsIgnoreCase(uri.getScheme()) )
        {
            List<Proxy> result = new ArrayList<Proxy>();
            result.add(Proxy.NO_PROXY);
            return result;
        }

        return defaultSelector.select(uri);
    }
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
    {
    }
}
