/*
 * Computes an HMAC over SHA-1 or SHA-256 with a 64-byte block. setKey turns the key into inner and
 * outer pads, update feeds message bytes, and doFinal returns the keyed hash. The inner pad
 * reaches the digest lazily, as tracked by innerPadPending, so setKey must run before update or
 * doFinal.
 */
package com.sdk.mobilesofttoken.client.stmAuthSDK.otp;

import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Digest;
import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Sha1Digest;
import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Sha256Digest;
import com.sdk.mobilesofttoken.lib.crypto.jce.spec.key.RawKey;

final class HmacSigner
{
  private Digest digest;
  private final int blockSize;
  private final byte[] innerPad;
  private final byte[] outerPad;
  /**
   * True while the current message has not yet received the inner pad.
   */
  private boolean innerPadPending;
  private int digestType;

  HmacSigner(Sha1Digest sha1Digest, int unused)
  {
    this.digest = new Sha1Digest(sha1Digest);
    this.blockSize = 64;
    this.innerPad = new byte[this.blockSize];
    this.outerPad = new byte[this.blockSize];
    this.innerPadPending = true;
    this.digestType = 0;
  }

  HmacSigner(Sha256Digest sha256Digest, int unused)
  {
    this.digest = new Sha256Digest(sha256Digest);
    this.blockSize = 64;
    this.innerPad = new byte[this.blockSize];
    this.outerPad = new byte[this.blockSize];
    this.innerPadPending = true;
    this.digestType = 1;
  }

  public void setKey(RawKey key)
    throws Exception
  {
    int keyLength = key.keyData.length;
    byte[] keyBytes = new byte[keyLength];
    System.arraycopy(key.keyData, 0, keyBytes, 0, keyLength);
    if (keyLength == 0)
      throw new Exception("Missing key data");
    // A key longer than the block is replaced by its hash, after the copy is zeroed.
    if (keyLength > this.blockSize)
    {
      this.digest.update(keyBytes, 0, keyLength);
      byte[] hashedKey = this.digest.digest();
      for (int m = 0; m < keyLength; m++)
        keyBytes[m] = 0;
      keyBytes = hashedKey;
    }
    for (int j = 0; j < this.blockSize; j++)
    {
      // Short keys are zero-padded. Sign extension of negative bytes does no harm here because the
      // cast back to byte keeps only the low eight bits.
      int padByte = j >= keyBytes.length ? 0 : keyBytes[j];
      this.innerPad[j] = ((byte)(padByte ^ 0x36));
      this.outerPad[j] = ((byte)(padByte ^ 0x5C));
    }
    for (int k = 0; k < keyBytes.length; k++)
      keyBytes[k] = 0;
    // If bytes were already hashed under the old key, the digest is reset so the new inner pad
    // starts a fresh hash.
    if (!this.innerPadPending)
    {
      this.digest.reset();
      this.innerPadPending = true;
    }
  }

  public void update(byte[] input, int offset, int length)
  {
    if (this.innerPadPending)
    {
      this.digest.update(this.innerPad, 0, this.innerPad.length);
      this.innerPadPending = false;
    }
    this.digest.update(input, offset, length);
  }

  byte[] doFinal() throws Exception {
    byte[] result = null;
    try
    {
      // If update was never called, the inner pad is fed here, which yields the MAC of an empty
      // message.
      if (!this.innerPadPending)
        this.innerPadPending = true;
      else
        this.digest.update(this.innerPad, 0, this.innerPad.length);
      result = this.digest.digest();
      // The outer hash covers the outer pad and then the inner hash, with result passed in as its
      // output buffer.
      this.digest.update(this.outerPad, 0, this.outerPad.length);
      this.digest.update(result, 0, result.length);
      if (this.digestType == 0)
        ((Sha1Digest)this.digest).doFinal(result, 0, result.length);
      else if (this.digestType == 1)
        ((Sha256Digest)this.digest).doFinal(result, 0);
      return result;
    }
    catch (Exception e)
    {
      throw e;
    }
  }
}
