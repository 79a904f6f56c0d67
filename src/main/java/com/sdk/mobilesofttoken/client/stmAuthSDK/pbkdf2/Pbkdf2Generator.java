/*
 * Implements PBKDF2 with HMAC-SHA1. derive walks numbered blocks, and computeBlock fills each one
 * by chaining HMACs. The password and salt arrays are held by reference, and the single Hmac
 * instance is re-initialized before every HMAC call.
 */
package com.sdk.mobilesofttoken.client.stmAuthSDK.pbkdf2;

import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Sha1Digest;
import com.sdk.mobilesofttoken.client.stmAuthSDK.mac.Hmac;

public final class Pbkdf2Generator
{
  private byte[] password = null;
  private byte[] salt = null;
  private int iterationCount = 0;
  private Hmac mac = null;

  public Pbkdf2Generator(byte[] password, byte[] salt, int iterationCount)
  {
    this.password = password;
    this.salt = salt;
    this.iterationCount = iterationCount;
    this.mac = new Hmac(new Sha1Digest());
  }

  /**
   * Each block starts as the HMAC of the salt followed by the four-byte block index. Each further
   * round HMACs the previous round's output and XORs it into the block, so iterations rounds run
   * in total.
   */
  private void computeBlock(byte[] key, byte[] blockSalt, int iterations, byte[] blockIndex, byte[] output, int outputOffset)
  {
    int macSize = this.mac.getMacSize();
    byte[] state = new byte[macSize];
    byte[] next = new byte[macSize];
    this.mac.init(key);
    if (blockSalt != null)
      this.mac.update(blockSalt, 0, blockSalt.length);
    this.mac.update(blockIndex, 0, blockIndex.length);
    this.mac.doFinal(state, 0);
    System.arraycopy(state, 0, output, outputOffset, state.length);
    if (iterations == 0)
      throw new IllegalArgumentException("iteration count must be at least 1.");
    for (int j = 1; ; j++)
    {
      if (j >= iterations)
        return;
      this.mac.init(key);
      this.mac.update(state, 0, state.length);
      this.mac.doFinal(next, 0);
      for (int k = outputOffset; ; k++)
      {
        if (k == outputOffset + state.length)
        {
          // The newest round becomes the input to the next HMAC.
          System.arraycopy(next, 0, state, 0, next.length);
          break;
        }
        output[k] = ((byte)(output[k] ^ next[(k - outputOffset)]));
      }
    }
  }

  public final byte[] derive(int keyLength)
  {
    System.out.println(">>>pbkdf2:: iteration count " + this.iterationCount);
    int macSize = this.mac.getMacSize();
    // always derives enough blocks for a 24-byte key
    int blockCount = (macSize + 24 - 1) / macSize;
    byte[] blockIndex = new byte[4];
    byte[] result = new byte[blockCount * macSize];
    for (int k = 1; ; k++)
    {
      if (k > blockCount)
        return result;
      // The block index is big-endian and starts at 1.
      blockIndex[0] = ((byte)(k >>> 24));
      blockIndex[1] = ((byte)(k >>> 16));
      blockIndex[2] = ((byte)(k >>> 8));
      blockIndex[3] = ((byte)k);
      computeBlock(this.password, this.salt, this.iterationCount, blockIndex, result, (k - 1) * macSize);
    }
  }
}
