/*
 * A package-private SecurityException that only forwards its message, so it stays unchecked.
 */
package com.prinolix.antitampering;

class TamperingException extends SecurityException {
    public TamperingException(String msg) {
        super(msg);
    }
}
