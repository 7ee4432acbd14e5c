/*
 * Unchecked failure of a license sync, created only within this package.
 */
package io.toro.martini.license;

public final class LicenseSyncException extends RuntimeException {

  LicenseSyncException(String reason) {
    super(reason);
  }

  LicenseSyncException(String message, Throwable cause) {
    super(message, cause);
  }

}
