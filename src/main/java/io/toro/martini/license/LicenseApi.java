/*
 * Blocking license operations, with asynchronous defaults that run the blocking method on
 * CompletableFuture's default async executor.
 */
package io.toro.martini.license;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;

public interface LicenseApi {

  License getLicense();
  String syncLicense();
  void installLicense(InputStream source);
  void downloadLicense(OutputStream sink);
  String getProductKey();

  default CompletableFuture<License> getLicenseAsync() {
    return CompletableFuture.supplyAsync(this::getLicense);
  }

  default CompletableFuture<String> syncLicenseAsync() {
    return CompletableFuture.supplyAsync(this::syncLicense);
  }

  /**
   * An implementation whose blocking method waits on the async one, as DefaultLicenseApi does,
   * must override the async method too, or the two would call each other without end.
   */
  default CompletableFuture<Void> installLicenseAsync(InputStream source) {
    return CompletableFuture.runAsync(() -> installLicense(source));
  }

  default CompletableFuture<Void> downloadLicenseAsync(OutputStream sink) {
    return CompletableFuture.runAsync(() -> downloadLicense(sink));
  }

  default CompletableFuture<String> getProductKeyAsync() {
    return CompletableFuture.supplyAsync(this::getProductKey);
  }

}
