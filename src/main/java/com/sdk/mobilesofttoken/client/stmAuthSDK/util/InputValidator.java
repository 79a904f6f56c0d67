package com.sdk.mobilesofttoken.client.stmAuthSDK.util;

import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.UriParseException;

/** Serial numbers and PINs are digits only. */
public final class InputValidator {
    private InputValidator() {
    }

    public static void validateSerial(String serial) throws UriParseException {
        if (!isDigits(serial))
            throw new UriParseException("Serial number must be numeric");
    }

    public static void validatePin(String pin) throws UriParseException {
        if (!isDigits(pin))
            throw new UriParseException("PIN must be numeric");
    }

    public static long parseSerial(String serial) throws UriParseException {
        validateSerial(serial);
        try {
            return Long.parseLong(serial);
        } catch (NumberFormatException e) {
            throw new UriParseException("Serial number out of range");
        }
    }

    private static boolean isDigits(String text) {
        if (text == null || text.length() == 0)
            return false;
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) < '0' || text.charAt(i) > '9')
                return false;
        return true;
    }
}
