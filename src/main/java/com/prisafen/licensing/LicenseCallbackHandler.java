/*
 * Declares what a callback handler reports (last failed, successful and HTTP callback values,
 * attempt count) and a callback that may send model data or throw CallbackFailure.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.exception.CallbackFailure;

import java.util.Collections;
import java.util.Map;

/**
 * Internal callback contract for license callback handling.
 */
interface LicenseCallbackHandler {

    long getLastFailureCallback();

    long getLastSucessfulCallback();

    long getLastHttpCallback();

    long getCallbackAttempts();

    /**
     * Sends no model data by delegating with an immutable empty map.
     */
    default void callback() throws CallbackFailure {
        callback(Collections.emptyMap());
    }

    void callback(Map<String, String> mappedModelData) throws CallbackFailure;
}
