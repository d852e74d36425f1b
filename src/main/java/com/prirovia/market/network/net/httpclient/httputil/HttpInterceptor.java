/*
 * Supplies a base URL and a header map for HTTP requests.
 */
package com.prirovia.market.network.net.httpclient.httputil;

import java.util.Map;

public interface HttpInterceptor {

    public String getBaseUrl();

    public Map<String, String> getHeaders();

}
