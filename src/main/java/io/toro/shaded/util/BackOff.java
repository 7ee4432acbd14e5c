package io.toro.shaded.util;

/**
 * start begins a BackOffExecution that yields successive back-off values.
 */
public interface BackOff {

	BackOffExecution start();
}
