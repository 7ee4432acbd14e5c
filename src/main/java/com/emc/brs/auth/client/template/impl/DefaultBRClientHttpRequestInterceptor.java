/*
 * A Spring RestTemplate interceptor that adds optional tenant and domain headers and an HTTP Basic
 * Authorization header, built from the stored credentials, to each outgoing request, then passes
 * the request on unchanged.
 */
package com.emc.brs.auth.client.template.impl;

import java.io.IOException;
import java.util.Base64;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class DefaultBRClientHttpRequestInterceptor
    implements ClientHttpRequestInterceptor
{
    private final String _tenant;
    
    private final String _domain;
    
    private final String _username;
    
    private final String _password;
    
    public DefaultBRClientHttpRequestInterceptor(String tenant,
                                                 String domain,
                                                 String username,
                                                 String password)
    {
        _tenant = tenant;
        _domain = domain;
        _username = username;
        _password = password;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request,
                                        byte[] body,
                                        ClientHttpRequestExecution execution) throws IOException
    {
        HttpHeaders headers = request.getHeaders();
        
        // Headers are added only when the value is non-null. Because add appends instead of
        // replacing, a value already present on the request is kept, and the header then carries
        // both values.
        if (_tenant != null)
            headers.add("tenant", _tenant);
        
        if (_domain != null)
            headers.add("domain", _domain);
        
        // A null username or password is concatenated as the text "null". For example, user "user"
        // and password "pass" give "user:pass", which encodes to "Basic dXNlcjpwYXNz".
        String authorisation = _username + ":" + _password;
        byte[] encodedAuthorisation =
            Base64.getEncoder().encode(authorisation.getBytes("UTF-8"));
        headers.add("Authorization", "Basic " +
                    new String(encodedAuthorisation, "UTF-8"));

        return execution.execute(request, body);
    }
}
