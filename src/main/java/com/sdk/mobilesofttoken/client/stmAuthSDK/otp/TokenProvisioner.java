/*
 * Parses a colon-separated token configuration, then turns each device request's serial number,
 * PIN and event string into a Device carrying a PBKDF2-derived 24-byte key. The constructor
 * completes only for SHA-1 with ENC-3DES. It stores algorithm, hashAlgorithm and otpLength, which
 * createDevice passes on. createDevice normalizes and validates the serial and PIN, draws five
 * random bytes from the event string, and hands them with the PIN and serial to deriveKey.
 */
package com.sdk.mobilesofttoken.client.stmAuthSDK.otp;

import com.sdk.mobilesofttoken.client.stmAuthSDK.Device;
import com.sdk.mobilesofttoken.client.stmAuthSDK.KeyDerivationConfig;
import com.sdk.mobilesofttoken.client.stmAuthSDK.TokenProvider;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.ByteCodec;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.InputValidator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.codec.Base32Encoder;
import com.sdk.mobilesofttoken.client.stmAuthSDK.compat.core.random.RandomBytes;
import com.sdk.mobilesofttoken.client.stmAuthSDK.pbkdf2.Pbkdf2Generator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.ConfigException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.CryptoException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.SdkException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.UriParseException;

public final class TokenProvisioner implements TokenProvider
{
  private int otpLength = 8;
  private int hashAlgorithm = 1;
  private int algorithm = 0;
  private String config = null;
  /**
   * Taken from the constructor argument, not from the configuration string.
   */
  private int mode = 9;
  /**
   * Set to 1 when the optional eighth field is RC-ON, otherwise 0.
   */
  private int rcEnabled = 0;

  public TokenProvisioner(String tokenConfig, int mode)
    throws ConfigException, SdkException
  {
    this.mode = mode;
    if ((tokenConfig == null) || (tokenConfig.length() == 0))
      throw new ConfigException("Expected --- ALGO-{HOTP|TOTP}:PIN-{0|1}:SHA-{1|256}:OTPLEN-{4|6|8|10}:MODE-{1|2|3|4}:ENC-{3DES|AES}:PBKD-{0|1}");
    String[] fields = ByteCodec.split(tokenConfig, ":");
    // Seven fields are required and an eighth, RC, is optional. The second and fifth fields are
    // never inspected.
    if ((fields.length < 7) || (fields.length > 8))
      throw new ConfigException("Expected --- ALGO-{HOTP|TOTP}:PIN-{0|1}:SHA-{1|256}:OTPLEN-{4|6|8|10}:MODE-{1|2|3|4}:ENC-{3DES|AES}:PBKD-{0|1}");
    String[] part = ByteCodec.split(fields[0], "-");
    if (part.length != 2)
      throw new ConfigException("Expected --- ALGO-{HOTP|TOTP}");
    if (part[0].compareTo("ALGO") != 0)
      throw new ConfigException("Expected --- ALGO-{HOTP|TOTP}");
    // HOTP maps to 0 and TOTP to 1; any other value is rejected.
    if (part[1].compareTo("HOTP") == 0)
    {
      this.algorithm = 0;
    }
    else
    {
      if (part[1].compareTo("TOTP") != 0)
        throw new ConfigException("Expected --- ALGO-{HOTP|TOTP}");
      this.algorithm = 1;
    }
    part = ByteCodec.split(fields[2], "-");
    if (part.length != 2)
      throw new ConfigException("Expected --- SHA-{1|256}");
    if (part[0].compareTo("SHA") != 0)
      throw new ConfigException("Expected --- SHA-{1|256}");
    // Only SHA-1 goes on parsing. SHA-256 ends in an SdkException and any other value in a
    // ConfigException.
    if (part[1].compareTo("1") == 0)
    {
      this.hashAlgorithm = 1;
      part = ByteCodec.split(fields[3], "-");
      if (part.length != 2)
        throw new ConfigException("Expected --- OTPLEN-{4|6|8|10}");
      if (part[0].compareTo("OTPLEN") != 0)
        throw new ConfigException("Expected --- OTPLEN-{4|6|8|10}");
      if (part[1].compareTo("4") == 0)
        this.otpLength = 4;
      else if (part[1].compareTo("6") == 0)
        this.otpLength = 6;
      else if (part[1].compareTo("8") == 0)
        this.otpLength = 8;
      else if (part[1].compareTo("10") == 0)
      {
        this.otpLength = 10;
      }
      else
      {
        throw new ConfigException("Expected --- OTPLEN-{4|6|8|10}");
      }
      // Within this SHA-1 branch, only ENC-3DES leads to a constructed object, and AES ends in an
      // exception.
      part = ByteCodec.split(fields[5], "-");
      if ((part.length != 2) || (part[0].compareTo("ENC") != 0))
        throw new ConfigException("Expected --- ENC-{3DES|AES}");
      if (part[1].compareTo("3DES") == 0)
      {
        if (this.hashAlgorithm == 256)
          throw new ConfigException("ENC-3DES is supported only with SHA-1");
        part = ByteCodec.split(fields[6], "-");
        if (part.length != 2)
          throw new ConfigException("Expected --- PBKD-{0|1}");
        if (part[0].compareTo("PBKD") != 0)
          throw new ConfigException("Expected --- PBKD-{0|1}");
        // PBKD is checked to be 0 or 1, but its value is not stored.
        if ((part[1].compareTo("0") != 0) && (part[1].compareTo("1") != 0))
          throw new ConfigException("Expected --- PBKD-{0|1}");
        if (fields.length == 8)
        {
          part = ByteCodec.split(fields[7], "-");
          if (part.length != 2)
            throw new ConfigException("Expected --- RC-{OFF|ON}");
          if (part[0].compareTo("RC") != 0)
            throw new ConfigException("Expected --- RC-{OFF|ON}");
          if (part[1].compareTo("OFF") == 0)
          {
            this.rcEnabled = 0;
          }
          else
          {
            if (part[1].compareTo("ON") != 0)
              throw new ConfigException("Expected --- RC-{OFF|ON}");
            this.rcEnabled = 1;
          }
        }
        this.config = tokenConfig;
        return;
      }
      if (part[1].compareTo("AES") != 0)
        throw new ConfigException("Expected --- ENC-{3DES|AES}");
      if (this.hashAlgorithm == 1)
        throw new ConfigException("ENC-AES is supported only with SHA-256");
      throw new SdkException("AES IS NOT SUPPORTED IN THIS VERSION.");
    }
    if (part[1].compareTo("256") == 0)
    {
      this.hashAlgorithm = 256;
      throw new SdkException("SHA-256 IS NOT SUPPORTED IN THIS VERSION.");
    }
    throw new ConfigException("Expected --- SHA-{1|256}");
  }

  /**
   * Builds the PBKDF2 password as the PIN bytes followed by the random bytes and uses the serial
   * bytes as salt. It returns the first 24 bytes of the output.
   */
  private static byte[] deriveKey(String serial, String pin, byte[] randomBytes)
    throws ConfigException, SdkException, CryptoException
  {
    int securityLevel = 0;
    byte[] pinBytes = pin.getBytes();
    byte[] serialBytes = serial.getBytes();
    byte[] password = new byte[pinBytes.length + randomBytes.length];
    System.arraycopy(pinBytes, 0, password, 0, pinBytes.length);
    System.arraycopy(randomBytes, 0, password, pinBytes.length, randomBytes.length);
    // The first serial character picks the iteration count: 0 gives 5000, 1 gives 500, 2 gives 50
    // and 3 gives 10000, while 4 to 9 fall back to 5000. A non-digit makes parseInt throw
    // NumberFormatException.
    securityLevel = Integer.parseInt(serial.substring(0, 1));
    if (securityLevel < 0 || securityLevel > 3)
      securityLevel = 0;
    if (securityLevel == 0)
      KeyDerivationConfig.iterationCount = 5000;
    else if (securityLevel == 1)
      KeyDerivationConfig.iterationCount = 500;
    else if (securityLevel == 2)
      KeyDerivationConfig.iterationCount = 50;
    else if (securityLevel == 3)
      KeyDerivationConfig.iterationCount = 10000;

    // The count is passed through the static KeyDerivationConfig field, which is set back to 5000
    // once the key is derived.
    Pbkdf2Generator generator = new Pbkdf2Generator(password, serialBytes, KeyDerivationConfig.iterationCount);
    // Requests 24 bytes. The generator returns whole blocks, so only the leading 24 are copied.
    byte[] derived = generator.derive(24);
    byte[] key = new byte[24];
    System.arraycopy(derived, 0, key, 0, 24);
    KeyDerivationConfig.iterationCount = 5000;
    return key;
  }

  @Override
  public final Device createDevice(String serialNumber, String userPIN, String userEventRnd, boolean enableLifeTime) throws ConfigException, CryptoException, SdkException
  {
    // Required because the random bytes are produced from it.
    if ((userEventRnd == null) || (userEventRnd.length() == 0))
      throw new ConfigException("User Event RND is NULL or empty");
    String normalizedSerial;
    if (serialNumber.length() == 16)
    {
      // a 16-character serial is reduced to its 11 inner digits plus a check digit
      String serialDigits = serialNumber.substring(4, 15);

      // Computes a check digit over the 11 digits, weighting odd positions by 3 and even ones by
      // 1, so that the sum reaches a multiple of ten. For example, ten zeros then 1 gives a sum of
      // 3, a check of 7 and the serial 000000000017. A non-digit makes parseInt throw
      // NumberFormatException.
      int oddSum = 0;
      int evenSum = 0;
      for (int j = 1; j <= serialDigits.length(); j++) {
        if (j % 2 == 0) {
          evenSum = evenSum + Integer.parseInt(String.valueOf(serialDigits.charAt(j - 1)));
        } else {
          oddSum = oddSum + Integer.parseInt(String.valueOf(serialDigits.charAt(j - 1)));
        }
      }

      int checkDigit = (oddSum * 3 + evenSum) % 10;
      if (checkDigit != 0)
        checkDigit = 10 - checkDigit;
      normalizedSerial = serialDigits + checkDigit;
    }
    else
    {
      // Serials of any other length go to validation unchanged.
      normalizedSerial = serialNumber;
    }

    try
    {
      InputValidator.validateSerial(normalizedSerial);
    }
    catch (UriParseException e)
    {
      throw new ConfigException(e.getMessage());
    }
    try
    {
      InputValidator.validatePin(userPIN);
    }
    catch (UriParseException e)
    {
      throw new ConfigException(e.getMessage());
    }
    long serialValue;
    try
    {
      serialValue = InputValidator.parseSerial(normalizedSerial);
    }
    catch (UriParseException e)
    {
      throw new ConfigException("-- [" + e.getMessage() + "] --");
    }
    byte[] randomBytes = new byte[5];
    // These five bytes become part of the PBKDF2 password and, Base32-encoded, the secret string
    // stored on the Device.
    new RandomBytes(userEventRnd.getBytes()).nextBytes(randomBytes);

    String secrectKeyInBase32Format = Base32Encoder.encode(randomBytes);

    byte[] derivedKey = deriveKey(normalizedSerial, userPIN, randomBytes);
    // The Device receives the caller's original serial text, while serialValue and the derived key
    // come from the normalized serial.
    return new Device(this.algorithm, derivedKey, this.otpLength, this.hashAlgorithm, userPIN, serialNumber, secrectKeyInBase32Format, serialValue, 0, "2.0.1.8", enableLifeTime);
  }
}
