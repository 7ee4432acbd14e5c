package com.emc.brs.auth.common.api;

/**
 * An authentication server, known by its root URL (scheme, host and port).
 */
public interface AuthServer {

    String getServerRoot();
}
