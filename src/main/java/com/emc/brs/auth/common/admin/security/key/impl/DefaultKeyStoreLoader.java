/*
 * Loads one private key and its X.509 certificate from a key store file and returns them as a
 * KeyPair. getKeyPair drives the flow: initializeKeyStore resolves the path and opens the store,
 * getKeyEntry reads the entry under the alias, and getKeyPair checks the entry and certificate
 * types before copying both into new in-memory caches. No state is kept between calls, so each
 * call reads the file again, and every failure reaches the caller as a BRException.
 */
package com.emc.brs.auth.common.admin.security.key.impl;

import com.emc.brs.auth.common.admin.security.key.KeyStoreLoader;
import com.emc.brs.auth.common.admin.util.SAMLUtil;
import com.emc.brs.auth.common.exception.BRException;
import com.emc.brs.auth.common.log.Logger;
import com.emc.brs.auth.common.log.LoggerFactory;
import com.emc.brs.auth.common.security.KeyPair;
import com.emc.brs.auth.common.security.impl.DefaultKeyPair;
import com.emc.brs.auth.common.security.impl.InMemoryPrivateKeyCache;
import com.emc.brs.auth.common.security.impl.InMemoryX509CertificateCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Default KeyStore loader. It loads a key entry from the key store.
 *
 */
public class DefaultKeyStoreLoader implements KeyStoreLoader {
	
	private static Logger _logger = LoggerFactory.getAppLogger(SAMLUtil.class);

    /**
     * Rejects a null or empty path before touching the file; the path is then resolved by
     * SAMLUtil.getFullFilePath, and a null or empty result counts as an inaccessible store.
     */
    private KeyStore initializeKeyStore(String keyStorePath, String keyStorePassword, String keyStoreType) throws BRException {
    	if (keyStorePath == null || keyStorePath.isEmpty()) {
			throw new BRException("Key store path cannot be empty");
    	}
    	
    	String keyStorePathAccess = SAMLUtil.getFullFilePath(keyStorePath);
    	if (keyStorePathAccess == null || keyStorePathAccess.isEmpty()) {
    	    _logger.debug("DefaultKeyStoreLoader: unable to access key store '{}'", keyStorePath);
    		throw new BRException("Unable to access key store " + keyStorePath);
    	}
    	
		_logger.debug("DefaultKeyStoreLoader: initializing key store, keyStorePath='{}', keyStorePathAccess='{}'", keyStorePath, keyStorePathAccess);
		
		FileInputStream fileInputStream = null;
        try {
			// Any failure in this block, from an unknown store type to a wrong password or
			// unreadable file, is caught below and rethrown as BRException with the original as
			// cause.
			KeyStore ks = KeyStore.getInstance(keyStoreType);
			fileInputStream = new FileInputStream(keyStorePathAccess);
	        // A null password is passed to load as null, which KeyStore.load accepts and which
	        // skips the store integrity check.
	        ks.load(fileInputStream, keyStorePassword == null ? null : keyStorePassword.toCharArray());
	        return ks;
        } catch (Exception e) {
    	    _logger.debug("DefaultKeyStoreLoader: failed to initialize key store '{}', reason: ", keyStorePathAccess, e.getMessage());
        	throw new BRException("Failed to initialize key store " + keyStorePathAccess, e);
        } finally {
        	// The stream is closed whether or not loading succeeded; if close fails, its
        	// BRException replaces the outcome of the try block, even a successful load.
        	if (fileInputStream != null) {
        		try {
					fileInputStream.close();
				} catch (IOException e) {
		    	    _logger.debug("DefaultKeyStoreLoader: failed to close key store '{}', reason: ", keyStorePathAccess, e.getMessage());
		        	throw new BRException("Failed to close key store stream " + keyStorePathAccess, e);
				}
        	}
        }
    }

	private KeyStore.Entry getKeyEntry(KeyStore keyStore, String aliasName, String aliasPassword) {
        try {
            // A null alias password becomes a null protection parameter, not an empty password.
            KeyStore.PasswordProtection passwordProtection = aliasPassword == null ? 
                null: 
                new KeyStore.PasswordProtection(aliasPassword.toCharArray());
            // getEntry returns null for an unknown alias, so a missing alias reaches the caller as
            // null rather than as an exception.
            return keyStore.getEntry(aliasName, passwordProtection);
        } catch (Exception e) {
    		throw new BRException("Failed to get private key entry with alias " + aliasName, e);
        }		
	}

	@Override
	public KeyPair getKeyPair(
			String keyStorePath, String keyStorePassword, String keyStoreType, 
			String aliasName, String aliasPassword) throws BRException {
		
		KeyStore keyStore = initializeKeyStore(keyStorePath, keyStorePassword, keyStoreType);
		
		KeyStore.Entry entry = getKeyEntry(keyStore, aliasName, aliasPassword);
		// A missing alias and a non-private-key entry, such as a trusted certificate entry, are
		// rejected separately so the message shows which case occurred.
		if (entry == null) {
			throw new BRException("Failed to load key entry with alias " + aliasName);
		} else if (!(entry instanceof PrivateKeyEntry)) {
			throw new BRException("Failed to load private key entry with alias " + aliasName + ". Key entry instance: " + entry.getClass().getName());
		}
		
		PrivateKeyEntry pkEntry = (PrivateKeyEntry)entry;

		// getCertificate yields the first certificate of the entry's chain; only an X.509 one is
		// accepted because the certificate cache takes that type.
		Certificate certificate = pkEntry.getCertificate();
		if (certificate == null) {
			throw new BRException("Failed to load certificate with alias " + aliasName);
		} else if (!(certificate instanceof X509Certificate)) {
			throw new BRException("Failed to load certificate with alias " + aliasName + ". Certificate instance: " + certificate.getClass().getName());
		}
		X509Certificate x509certificate = (X509Certificate)certificate;
		
		// Fresh caches are built on every call, so two returned pairs never share cache objects.
		InMemoryPrivateKeyCache pkCache = new InMemoryPrivateKeyCache();
		pkCache.setPrivateKey(pkEntry.getPrivateKey());
		
		InMemoryX509CertificateCache certificateCache = new InMemoryX509CertificateCache();
		try {
			certificateCache.setX509Certificate(x509certificate);
		} catch (Exception e) {
    	    _logger.debug("DefaultKeyStoreLoader: failed to initialize certificate with alias '{}', reason: ", aliasName, e.getMessage());
			throw new BRException("Failed to initialize certificate with alias " + aliasName, e);
		}
		
		return new DefaultKeyPair(pkCache, certificateCache);
	}
}
