/*
 * Shared init and dispatch for the SSO filters. init copies every init parameter into
 * providerUrls, derives isNeptune, publishes the validate-token URL to AuthProviderClient and only
 * then calls loadConfiguration, so subclasses can read the settings there. Each request is cast to
 * HTTP and handed to applyFilter.
 */
package com.ericsson.neptune.security.filter;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.ericsson.neptune.security.authprovider.AuthProviderClient;

/**
 * Base of the SSO filters. Every init parameter is also a provider URL setting; the filter runs
 * inside Neptune when the Neptune web service URL is set.
 */
public abstract class BaseSecurityFilter implements Filter {

    protected final Log logger = LogFactory.getLog(getClass());

    protected Properties providerUrls = new Properties();

    protected boolean isNeptune;

    @Override
    public void init(final FilterConfig config) throws ServletException {
        for (String name : Collections.list(config.getInitParameterNames())) {
            providerUrls.setProperty(name, config.getInitParameter(name));
        }
        isNeptune = providerUrls.getProperty("neptune_sso_webservice_url") != null;
        // This is a static setting, so with several filters the last one initialised decides the
        // URL for every AuthProviderClient; without the parameter the fixed default applies.
        AuthProviderClient.setValidateTokenUrl(providerUrls.getProperty("neptune_sso_oauth2_provider_validatetoken_url",
                "https://app:8443/provider/validatetoken"));
        loadConfiguration(config);
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        // A non-HTTP request or response fails here with ClassCastException.
        applyFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    /**
     * A request to a path ending in /logout.
     */
    protected boolean isLogoutRequested(final HttpServletRequest request) {
        // getRequestURI excludes the query, so /app/logout?x=1 matches, while /app/logout/ does
        // not.
        return request.getRequestURI().endsWith("/logout");
    }

    public abstract void loadConfiguration(FilterConfig config) throws ServletException;

    public abstract void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws IOException, ServletException;
}
