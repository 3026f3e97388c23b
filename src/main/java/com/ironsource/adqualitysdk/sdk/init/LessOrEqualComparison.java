package com.ironsource.adqualitysdk.sdk.init;

import android.view.ViewConfiguration;

/**
 * An expression that is true when the comparison result is less than or equal to zero.
 */
public final class LessOrEqualComparison extends BaseStringDecoder {
    /**
     * Construct a LessOrEqualComparison given left and right expressions to compare.
     * @param left a {@link Operand}
     * @param right another {@link Operand}
     * @param env the {@link Environment}
     */
    public LessOrEqualComparison(Operand left, Operand right, Environment env) {
        super(left, right, env);
    }

    /**
     * True when the comparison result is zero or negative, i.e. left is less than or equal to
     * right.
     */
    @Override
    final boolean check(int a) {
        if ((a <= 0 ? 1 : 0) != 1) {
            int next = altCounter + 115;
            counter = next % 128;
            return false;
        }
        int next = altCounter + 37;
        counter = next % 128;
        return (next % 2 == 0 ? 44 : 7) != 7 ? false : true;
    }

    private static long seed = 5730756758507172220L;
    private static int counter = 1;
    private static int altCounter;

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSymbol() {
        int next = counter + 117;
        altCounter = next % 128;
        // The shift comes from the platform's window touch slop, shifted right by 8 or 10 bits.
        return decodeText("\u9cf6\u231c\u9cca\u125d\uad05\ubbc8",
                (next % 2 != 0 ? 0 : 1) != 0 ? ViewConfiguration.getWindowTouchSlop() >> 8
                : ViewConfiguration.getWindowTouchSlop() >>> 10).intern();
    }

    /**
     * Decodes an obfuscated string; the first four characters only serve as key material.
     */
    private static String decodeText(String text, int shift) {
        // The first four decoded chars are key material and are dropped, so a six-char text yields
        // a two-char result. Text shorter than four chars makes the final String constructor
        // throw.
        char[] chars = text != null ? text.toCharArray() : null;
        synchronized (CipherStateD.lock) {
            char[] decoded = CipherStateD.transform(seed, chars, shift);
            for (CipherStateD.index = 4; CipherStateD.index < decoded.length; CipherStateD.index += 1) {
                CipherStateD.offset = (CipherStateD.index - 4);
                // Only the low 16 bits of offset * seed survive the char cast.
                decoded[CipherStateD.index] = ((char) (decoded[CipherStateD.index] ^ decoded[CipherStateD.index % 4] ^ CipherStateD.offset * seed));
            }
            return new String(decoded, 4, decoded.length - 4);
        }
    }
}
