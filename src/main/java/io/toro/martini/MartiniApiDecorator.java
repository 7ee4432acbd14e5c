package io.toro.martini;

import io.toro.martini.auth.SessionApi;

/**
 * Allows to decorate internal APIs
 */
public interface MartiniApiDecorator {

    /**
     * Default leaves the API unchanged; build() uses this default when no decorator is given.
     */
    default SessionApi decorate(SessionApi api) {
        return api;
    }
}
