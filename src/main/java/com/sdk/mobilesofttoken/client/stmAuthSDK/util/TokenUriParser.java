package com.sdk.mobilesofttoken.client.stmAuthSDK.util;

import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.ConfigException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.UriParseException;

/**
 * Reads token settings in the token config form KEY-VALUE:KEY-VALUE (e.g. ALGO-HOTP:...:ENC-3DES:...).
 * Keys: ALGO (HOTP|TOTP), ENC (3DES = mode 0, AES = mode 1), WIN (seconds), LABEL (ON|OFF),
 * RC (ON|OFF, the option) and VAR (0-3: bit 1 the first variant, bit 2 the second).
 * A missing key is a ConfigException.
 */
public final class TokenUriParser {
    private final String settings;

    /** The settings are the URI's query, or the whole text when it has none. */
    public TokenUriParser(String configUri) throws UriParseException, ConfigException {
        if (configUri == null)
            throw new UriParseException("Config URI is null");
        int query = configUri.indexOf('?');
        settings = query < 0 ? configUri : configUri.substring(query + 1);
        if (settings.length() == 0)
            throw new ConfigException("Config URI has no settings");
    }

    public String getSettings() throws ConfigException {
        return settings;
    }

    public static String getOtpType(String settings) throws ConfigException {
        return value(settings, "ALGO");
    }

    public static int getEncryptionMode(String settings) throws ConfigException {
        String enc = value(settings, "ENC");
        if (enc.equals("3DES"))
            return 0;
        if (enc.equals("AES"))
            return 1;
        throw new ConfigException("Expected --- ENC-{3DES|AES}");
    }

    public static int getWindowSeconds(String settings) throws ConfigException {
        return number(settings, "WIN");
    }

    public static boolean isLabelEnabled(String settings) throws ConfigException {
        return value(settings, "LABEL").equals("ON");
    }

    public static boolean isOptionEnabled(String settings) throws ConfigException {
        return value(settings, "RC").equals("ON");
    }

    public static boolean hasFirstVariant(String settings) throws ConfigException {
        return (number(settings, "VAR") & 1) != 0;
    }

    public static boolean hasSecondVariant(String settings) throws ConfigException {
        return (number(settings, "VAR") & 2) != 0;
    }

    private static int number(String settings, String key) throws ConfigException {
        try {
            return Integer.parseInt(value(settings, key));
        } catch (NumberFormatException e) {
            throw new ConfigException("Expected --- " + key + "-{number}");
        }
    }

    private static String value(String settings, String key) throws ConfigException {
        if (settings != null)
            for (String field : ByteCodec.split(settings, ":"))
                if (field.startsWith(key + "-"))
                    return field.substring(key.length() + 1);
        throw new ConfigException("Missing setting " + key);
    }
}
