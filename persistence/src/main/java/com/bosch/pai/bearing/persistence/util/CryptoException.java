package com.bosch.pai.bearing.persistence.util;

/**
 * Thrown when a file cannot be encrypted or decrypted.
 */
@SuppressWarnings("serial")
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
