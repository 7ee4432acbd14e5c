/*
 * Reports local license status to a licensing server and applies the server's signed reply to the
 * license repository. A callback gathers the stored status and recorded errors into Properties and
 * POSTs them to callbackServerUrl + "/licensing/" + product key. It then resolves, decrypts and
 * verifies the response through SignedLicenseDataResolver and LicenseManager before checking the
 * server clock, updating reason and status, and installing or revoking the license. Attempt, HTTP,
 * success and failure times live in atomic longs that other threads can read. Both callback
 * methods are synchronized so reports never overlap, and instances are created only through
 * Builder.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.constant.LicenseStatus;
import com.prisafen.licensing.exception.CallbackFailure;
import com.prisafen.licensing.exception.ExpiredLicenseException;
import com.prisafen.licensing.exception.InvalidLicenseException;
import com.prisafen.licensing.exception.ServerCallbackFailure;
import com.prisafen.licensing.provider.Product;
import com.prisafen.licensing.provider.ProductKeyProvider;
import com.prisafen.licensing.repo.LicenseRepository;
import com.prisafen.licensing.util.IOUtils;
import com.prisafen.licensing.util.PropertiesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the default callback handler to be used with the licensing subsystem
 *
 */
final class ToroLicenseCallbackHandler implements LicenseCallbackHandler {

    private static final Logger logger = LoggerFactory.getLogger(ToroLicenseCallbackHandler.class);
    private static final Pattern WHITE_SPACE_PATTERN = Pattern.compile("\\s+");

    static final String DEFAULT_CALLBACK_URL = "https://licensing.example";
    /**
     * Generated once per class load and sent as callbackUUID, so every handler in the same JVM
     * reports the same value.
     */
    static final String INSTANCE_UUID = UUID.randomUUID().toString();
    /**
     * Compared with Duration.toHours, which truncates toward zero, so the bound is in whole hours.
     */
    static final int MAX_TIME_DIFFERENCE = 48; //hours

    /**
     * In the timestamp fields, -1 means the event has not happened yet.
     */
    private final AtomicLong lastHttpCallback;
    private final AtomicLong lastSuccessfulCallback;
    private final AtomicLong lastFailureCallback;
    private final AtomicLong attempts;
    private final String callbackServerUrl;
    private final LicenseRepository licenseRepository;
    private final LicenseValidator licenseValidator;
    private final ProductKeyProvider productKeyProvider;
    private final Product product;
    private final Product agent;
    private final SignedLicenseDataResolver licenseResolver;
    private final int callbackHttpConnectionTimeout;
    private final int callbackHttpReadTimeout;
    private final Supplier<Map<String, String>> callbackRequestHeaderSupplier;

    private ToroLicenseCallbackHandler(Builder builder) {

        this.product = Objects.requireNonNull(builder.product, "Product must not be null");
        this.licenseRepository = Objects.requireNonNull(builder.licenseRepository, "licenseRepository must not be null");
        this.licenseValidator = Objects.requireNonNull(builder.licenseValidator, "licenseValidator must not be null");
        this.productKeyProvider = Objects.requireNonNull(builder.productKeyProvider, "productKeyProvider must not be null");
        this.licenseResolver = Objects.requireNonNull(builder.licenseResolver, "licenseResolver must not be null");

        if (builder.callbackServerUrl == null) {
            this.callbackServerUrl = DEFAULT_CALLBACK_URL;
        } else {
            this.callbackServerUrl = builder.callbackServerUrl;
        }
        lastSuccessfulCallback = new AtomicLong(-1);
        this.attempts = new AtomicLong(0);
        // The failure date is restored from the repository so a failure persisted earlier is still
        // reported. Success and HTTP times start unknown.
        long lcbf = licenseRepository.getLastCallbackFailureDate();
        this.lastFailureCallback = new AtomicLong(lcbf);
        this.lastHttpCallback = new AtomicLong(-1);

        // Zero, the builder default, selects a 15 s connect timeout and a 30 s read timeout. Any
        // other value is used unchanged.
        if (builder.callbackHttpConnectionTimeout == 0) {
            this.callbackHttpConnectionTimeout = 15_000;
        } else {
            this.callbackHttpConnectionTimeout = builder.callbackHttpConnectionTimeout;
        }

        if (builder.callbackHttpReadTimeout == 0) {
            this.callbackHttpReadTimeout = 30_000;
        } else {
            this.callbackHttpReadTimeout = builder.callbackHttpReadTimeout;
        }
        // Falls back to the product so the agent name can always be sent.
        this.agent = builder.agent == null ? builder.product : builder.agent;
        this.callbackRequestHeaderSupplier = builder.callbackRequestHeaderSupplier == null ?
                Collections::emptyMap :
                builder.callbackRequestHeaderSupplier;
    }

    @Override
    public long getLastSucessfulCallback() {
        return this.lastSuccessfulCallback.get();
    }

    /**
     * Returns the current time in milliseconds. Subclasses may override this to inject a time.
     */
    long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Calculates HTTP request time
     */
    long calculateHttpRequestTime() {
        return currentTime();
    }

    @Override
    public synchronized void callback() throws CallbackFailure {
        // Headers are fetched fresh from the supplier on every call.
        callback(callbackRequestHeaderSupplier.get());
    }

    @Override
    public synchronized void callback(Map<String, String> headers) throws CallbackFailure {

        if (headers == null) {
            headers = Collections.emptyMap();
        }
        final long currentTime = currentTime();
        // Incremented before anything can fail, so the count includes calls that later throw.
        this.attempts.incrementAndGet();

        //First check to see if any acquired license is still valid
        try {
            License lic = LicenseManager.getInstance().getLicense();
            if (lic != null) {
                licenseValidator.validateLicense(lic);
            }
        } catch (InvalidLicenseException e) {
            //Validation failures are only logged and do not cause a callback failure
            logger.debug("Current License validation failed during callback", e);
        } catch (Exception e) {
            //Other exceptions are only logged and do not cause a callback failure either
            logger.debug("Unexpected exception while validating license during callback", e);
        }

        // Recorded errors are serialised to one string; a null result becomes empty so the trim
        // checks below cannot hit null.
        Properties errors = this.licenseRepository.getError();
        String error = PropertiesUtils.toString(errors);
        if (error == null) error = "";

        Properties props = new Properties();

        LicenseStatus licenseStatus = this.licenseRepository.getStatus();
        // A missing stored status is reported as OK.
        if (licenseStatus == null) {
            licenseStatus = LicenseStatus.OK;
        }
        String status = licenseStatus.toString();

        props.setProperty("status", status);

        // An EXPIRED status is sent unchanged and recorded errors are not attached.
        if (!LicenseStatus.EXPIRED.equalsIgnoreCase(status)) {

            //Without recorded errors the current status is reported as is
            if (status != null && error.trim().length() <= 0) {
                props.setProperty("status", status);
            } else if (error != null && error.trim().length() > 0) {
                //Recorded errors are sent along with a warning status
                props.setProperty("status", LicenseStatus.WARN.toString());
                // Re-parses the error text so each recorded error entry becomes its own property
                // in the payload.
                try (InputStream bais = new ByteArrayInputStream(error.getBytes())) {
                    props.load(bais);
                } catch (IOException exception) {
                    throw new CallbackFailure("Unable to prepare callback request payload", exception);
                }
            } else { //everything is just ok
                props.setProperty("status", LicenseStatus.OK.toString());
            }
        }

        // These keys are set after the errors are merged, so they overwrite any same-named error
        // entries.
        props.setProperty("callbackUUID", INSTANCE_UUID);
        props.setProperty("callbackTimestamp", String.valueOf(currentTime));
        props.setProperty("agent", this.agent.getName());

        if (this.agent.getVersion() != null) {
            props.setProperty("agentVersion", this.agent.getVersion());
        }


        if (this.product.getVersion() != null) {
            props.setProperty("version", this.product.getVersion());
        }

        //Verified server response
        Properties p = new Properties();
        try {
            String url = callbackServerUrl + "/licensing/" + this.productKeyProvider.getProductKey();
            logger.trace("Attempting to initiate callback");
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setConnectTimeout(this.callbackHttpConnectionTimeout);
            con.setReadTimeout(this.callbackHttpReadTimeout);
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "licensing-client");
            con.setRequestProperty("Accept", "application/octet-stream");
            con.setDoOutput(true);

            // Caller headers are applied after the defaults, so they can replace User-Agent or
            // Accept.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                con.setRequestProperty(entry.getKey(), entry.getValue());
            }
            props.store(con.getOutputStream(), "");

            long lastHttpCall = calculateHttpRequestTime();

            // For an HTTP error status, getInputStream throws IOException, which lands in the
            // failure handling below.
            try (InputStream is = con.getInputStream()) {
                // The HTTP time is recorded only once a response stream has opened.
                lastHttpCallback.set(lastHttpCall);
                byte[] response = IOUtils.toByteArray(is);
                // The reply must resolve to a signed license and pass decryption and verification.
                // Any failure in this chain is treated as a callback failure.
                SignedLicense sl = licenseResolver.resolve(response);
                byte[] unenc = LicenseManager.getInstance().decryptAndVerifyData(sl);
                p.load(new StringReader(new String(unenc)));
            }
            logger.trace("Callback successful");
            // A success clears both the persisted and the in-memory failure date.
            licenseRepository.removeLastCallbackFailureDate();
            lastFailureCallback.set(-1);
        } catch (Throwable e) {
            logger.trace("Callback failure due to an exception", e);
            //Only update the last callback failure if and only
            //there was no prior failure. This is to ensure that we can capture
            //the exact time when cloud failure occurred
            if ((licenseRepository.getLastCallbackFailureDate() == -1 &&
                    licenseRepository.getStatus() != LicenseStatus.REVOKED)) {
                licenseRepository.updateLastCallbackFailureDate(currentTime);
                this.lastFailureCallback.set(currentTime);
            }

            // Timeouts are reported as ServerCallbackFailure and everything else as
            // CallbackFailure, both keeping the cause.
            if (e instanceof SocketTimeoutException) {
                throw new ServerCallbackFailure("There was a problem in contacting the server", e);
            }
            throw new CallbackFailure("There was a problem when callback was attempted", e);
        }

        try {
            String eccTimeString = p.getProperty("currentTime");
            if (eccTimeString == null) {
                logger.debug("Server time validation check skipped. Server did not return currentTime property");
            } else {

                long eccTimeLong = -1;

                try {
                    // NumberFormatException extends IllegalArgumentException, so a non-numeric
                    // value leaves -1. A server value of exactly -1 also skips the check.
                    eccTimeLong = Long.parseLong(eccTimeString);
                } catch (IllegalArgumentException e) {
                    logger.debug("Server time validation check skipped. Server did not return a valid currentTime property. Value [" + eccTimeString + "]");
                }

                if (eccTimeLong != -1) {
                    LocalDateTime cur = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentTime), ZoneId.systemDefault());
                    LocalDateTime eccTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(eccTimeLong), ZoneId.systemDefault());

                    // On a mismatch the license has already been revoked. Returning here skips the
                    // reason, status, license and last-success updates, but the finally block
                    // still flushes.
                    if (isServerTimeMismatched(cur, eccTime)) {
                        logger.debug("Local Machine time exceed maximum time different of -+" + MAX_TIME_DIFFERENCE + " hours. Local time is [" + cur + "] while Server time is [" + eccTime + "]. Callback attempt is terminated");
                        return;
                    }
                }
            }

            LicenseStatus responseLicenseStatus = null;
            // Without a status key, null is passed to updateStatus below.
            if (p.containsKey("status")) {
                responseLicenseStatus = LicenseStatus.from(p.getProperty("status"));
            }

            String responseReason = p.getProperty("reason");
            String newLicense = p.getProperty("newLicense");

            if (newLicense != null) {
                // Whitespace is removed from both the new and old license, so formatting
                // differences alone do not count as a new license.
                newLicense = WHITE_SPACE_PATTERN.matcher(newLicense).replaceAll("");
            }

            // A reply without a reason clears the stored reason.
            if (responseReason == null) {
                logger.trace("Removing license reason. Server response reason is null");
                licenseRepository.removeReason();
            } else {
                logger.trace("Updating reason with [" + responseReason + "]");
                licenseRepository.updateReason(responseReason);
            }
            logger.trace("Updating license status with [" + responseLicenseStatus + "]");

            licenseRepository.updateStatus(responseLicenseStatus);

            String oldLicense = licenseRepository.getLicense();

            if (oldLicense != null) {
                oldLicense = WHITE_SPACE_PATTERN.matcher(oldLicense).replaceAll("");
            }

            //If the new license does not match the old license, add it
            if (newLicense != null && !newLicense.equals(oldLicense)) {
                logger.trace("Attempting to install new License [" + newLicense + "]. Replacing old license [" + oldLicense + "]");

                try {
                    LicenseManager.getInstance().storeLicense(newLicense);
                    logger.trace("License installed");
                } catch (ExpiredLicenseException e) {
                    // An already expired license marks the repository expired instead of failing
                    // the callback. Other exceptions from storeLicense leave this method without
                    // setting the last success.
                    LicenseManagerUtils.expireLicense(licenseRepository, e.getMessage());
                    logger.debug("Attempts to install license failed. License already expired", e);
                }
            } else if (oldLicense != null && !oldLicense.trim().isEmpty()) {
                //An old license exists

                if (responseLicenseStatus != null && LicenseStatus.REVOKED == responseLicenseStatus) {
                    logger.trace("Server revoked license. Revoking license...");
                    LicenseManagerUtils.revokeLicense(licenseRepository, responseReason);
                }
            } else if (LicenseStatus.REVOKED == responseLicenseStatus &&
                    responseReason != null &&
                    responseReason.toLowerCase().contains("product key not found")) {

                logger.trace("Resetting License repository for first time user");

                licenseRepository.updateStatus(LicenseStatus.OK);
                licenseRepository.removeReason();

            }
            // Set only after all processing above finishes, and stamped with the time taken at the
            // start of the call.
            lastSuccessfulCallback.set(currentTime);

        } finally {
            logger.trace("License repository flushed");
            // Reached only after the request succeeded. Failures in payload preparation or the
            // request stage throw before this try starts and do not flush.
            licenseRepository.flush();
        }
    }

    private boolean isServerTimeMismatched(LocalDateTime currentTime, LocalDateTime serverTime) {
        // Positive when the local clock is ahead. Local time 49h30m ahead truncates to 49 and
        // revokes with "ahead"; 48h59m truncates to 48 and is accepted; 49 hours behind gives -49
        // and revokes with "behind".
        long difference = Duration.between(serverTime, currentTime).toHours();

        //Allowed difference is 48 hours either way
        if (difference >= (-MAX_TIME_DIFFERENCE) && difference <= MAX_TIME_DIFFERENCE) {
            return false;
        } else {
            LicenseManagerUtils.revokeLicense(licenseRepository, "System clock is " + (difference > MAX_TIME_DIFFERENCE ? "ahead" : "behind"));
            return true;
        }
    }

    @Override
    public long getLastHttpCallback() {
        return this.lastHttpCallback.get();
    }

    @Override
    public long getCallbackAttempts() {
        return this.attempts.get();
    }

    @Override
    public long getLastFailureCallback() {
        return this.lastFailureCallback.get();
    }

    /**
     * Collects the required collaborators and the optional settings. Nulls for required
     * collaborators are rejected only when build runs the constructor, and unset optional values
     * (null or 0) get the constructor's defaults.
     */
    static class Builder {
        private String callbackServerUrl;
        private final LicenseRepository licenseRepository;
        private final LicenseValidator licenseValidator;
        private final ProductKeyProvider productKeyProvider;
        private final Product product;
        private final SignedLicenseDataResolver licenseResolver;
        private int callbackHttpConnectionTimeout;
        private int callbackHttpReadTimeout;
        private Product agent;
        private Supplier<Map<String, String>> callbackRequestHeaderSupplier;

        public Builder(
                LicenseRepository licenseRepository,
                LicenseValidator licenseValidator,
                ProductKeyProvider productKeyProvider,
                Product product,
                SignedLicenseDataResolver licenseResolver
        ) {
            this.licenseRepository = licenseRepository;
            this.licenseValidator = licenseValidator;
            this.productKeyProvider = productKeyProvider;
            this.product = product;
            this.licenseResolver = licenseResolver;
        }

        public Builder callbackServerUrl(String callbackServerUrl) {
            this.callbackServerUrl = callbackServerUrl;
            return this;
        }

        public Builder callbackRequestHeaderSupplier(Supplier<Map<String, String>> callbackRequestHeaderSupplier) {
            this.callbackRequestHeaderSupplier = callbackRequestHeaderSupplier;
            return this;
        }

        public Builder callbackHttpConnectionTimeout(int callbackHttpConnectionTimeout) {
            this.callbackHttpConnectionTimeout = callbackHttpConnectionTimeout;
            return this;
        }

        public Builder callbackHttpReadTimeout(int callbackHttpReadTimeout) {
            this.callbackHttpReadTimeout = callbackHttpReadTimeout;
            return this;
        }

        public Builder agent(Product agent) {
            this.agent = agent;
            return this;
        }

        ToroLicenseCallbackHandler build() {
            return new ToroLicenseCallbackHandler(this);
        }
    }
}
