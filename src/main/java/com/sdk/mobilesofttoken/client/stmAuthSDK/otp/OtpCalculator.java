/*
 * Produces an HOTP-style one-time password. The counter is HMACed under the secret, four hash
 * bytes are picked by dynamic or fixed truncation, and they are reduced to length digits. A Luhn
 * check digit is optionally appended, and the result is left-padded with zeros.
 */
package com.sdk.mobilesofttoken.client.stmAuthSDK.otp;

import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.ConfigException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.CryptoException;
import com.sdk.mobilesofttoken.lib.crypto.jce.spec.key.RawKey;

public final class OtpCalculator
{
  private static final int[] doubledDigits = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9, 10 };
  /**
   * Indexed by length, so length must be 0 to 10.
   */
  private static final long[] powersOfTen = { 1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L };

  public static String computeOtp(byte[] secret, long counter, int length, boolean addChecksum, int truncationOffset)
    throws ConfigException, CryptoException
  {
    // Computed before the Luhn loop consumes length.
    int resultLength = addChecksum ? length + 1 : length;
    byte[] counterBytes = new byte[8];
    for (int i = 7; i >= 0; i--)
    {
      counterBytes[i] = ((byte)(counter & 0xFF));
      counter >>= 8;
    }
    byte[] hash = hmac(secret, counterBytes);
    boolean doubleDigit = true;
    // A fixed offset is used only when all four bytes fit in the hash. Otherwise the low nibble of
    // the last byte, 0 to 15, is used.
    int dynamicOffset = hash[(hash.length - 1)] & 0xF;
    if ((truncationOffset < 0) || (truncationOffset >= hash.length - 4))
      truncationOffset = dynamicOffset;
    int binary = (hash[truncationOffset] & 0x7F) << 24 | (hash[(1 + truncationOffset)] & 0xFF) << 16 | (hash[(2 + truncationOffset)] & 0xFF) << 8;
    // Masking the top bit keeps the value non-negative. For 0x50EF7F19 that is 1357872921, which
    // gives 872921 at length 6.
    long otp = (hash[(3 + truncationOffset)] & 0xFF | binary) % powersOfTen[length];
    if (addChecksum)
    {
      // Luhn check digit appended to the OTP
      long shifted = otp * 10L;
      int digitSum = 0;
      while (true)
      {
        // Digits are read from the right, and the first one is doubled because the check digit
        // will sit to its right. For example, otp 12 with length 2: 2 doubles to 4 and 1 stays, so
        // the sum is 5, the check is 5 and the result is 125.
        int remaining = length - 1;
        if (length <= 0)
        {
          int mod = digitSum % 10;
          otp = (mod > 0 ? 10 - mod : mod) + shifted;
          break;
        }
        int digit = (int)(otp % 10L);
        otp /= 10L;
        if (doubleDigit)
          digit = doubledDigits[digit];
        digitSum += digit;
        doubleDigit = !doubleDigit;
        length = remaining;
      }
    }
    String result = Long.toString(otp);
    while (result.length() < resultLength)
      result = "0" + result;
    return result;
  }

  private static byte[] hmac(byte[] key, byte[] data) throws ConfigException, CryptoException
  {
    try
    {
      OtpHmac otpHmac = new OtpHmac();
      otpHmac.init(new RawKey(key, 0, key.length, "RAW"));
      otpHmac.update(data, 0, data.length);
      return otpHmac.doFinal();
    }
    catch (Exception e)
    {
      throw new CryptoException(e.getMessage());
    }
  }
}
