package com.sdk.mobilesofttoken.client.stmAuthSDK.compat.core.math;

import java.math.BigInteger;

/** A big integer read from decimal text, printable in any radix. */
public final class HexBigNumber {
    private final BigInteger value;

    public HexBigNumber(String decimal) {
        this(new BigInteger(decimal));
    }

    private HexBigNumber(BigInteger value) {
        this.value = value;
    }

    public HexBigNumber subtract(HexBigNumber other) {
        return new HexBigNumber(value.subtract(other.value));
    }

    public HexBigNumber divide(HexBigNumber other) {
        return new HexBigNumber(value.divide(other.value));
    }

    public String toString() {
        return value.toString();
    }

    public String toString(int radix) {
        return value.toString(radix);
    }
}
