/*
 * Implements an equality comparison through the hooks BaseComparison calls: matches compares
 * strings with String.equals, check accepts only a zero result, and isSame tests reference
 * identity. getSymbol produces the operator text by passing a fixed two-char string and a run-time
 * offset to decodeString. decodeString reads the codes back to front, looks each one up in a
 * one-entry alphabet and subtracts charOffset. It holds CipherStateE.lock because its index and
 * length are static fields of CipherStateE.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.view.KeyEvent;

/**
 * An expression that is true when the compared values are equal.
 */
public final class EqualComparison extends BaseComparison {
    /**
     * @param left a {@link Operand}
     * @param right another {@link Operand}
     * @param env the {@link Environment}
     */
    public EqualComparison(Operand left, Operand right, Environment env) {
        super(left, right, env);
    }

    @Override
    final boolean matches(String a, String b) {
        int next = altCounter + 17;
        counter = next % 128;
        if ((next % 2 == 0 ? 76 : 66) == 76) {
            a.equals(b);
            throw null;
        }
        // The comparison is case-sensitive; a null a throws NullPointerException, while a null b
        // just gives false.
        boolean equals = a.equals(b);
        int after = altCounter + 105;
        counter = after % 128;
        if ((after % 2 == 0 ? 26 : 95) != 95) {
            throw null;
        }
        return equals;
    }

    @Override
    final boolean check(int c) {
        int next = counter + 115;
        int reduced = next % 128;
        altCounter = reduced;
        // Only a result of exactly zero counts as equal: 0 gives true, while -1 or 3 gives false.
        if ((c == 0 ? 36 : 45) != 45) {
            reduced += 93;
            counter = reduced % 128;
            return true;
        }
        return false;
    }

    /**
     * The alphabet has a single entry, so every code plus offset must land on index 0 or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private static char[] alphabet = {170};
    private static boolean useBytes = true;
    private static boolean useChars = true;
    private static int counter = 1;
    private static int altCounter;
    private static int charOffset = 109;

    @Override
    final boolean isSame(Object a, Object b) {
        int next = counter + 13;
        int reduced = next % 128;
        altCounter = reduced;
        if ((next % 2 != 0 ? 0 : 1) == 0) {
            throw null;
        }
        // Identity, not equals: two distinct but equal strings give false, and two nulls give
        // true.
        if ((a == b ? 38 : 74) != 74) {
            reduced += 23;
            counter = reduced % 128;
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSymbol() {
        int next = altCounter + 71;
        counter = next % 128;
        // The offset comes from KeyEvent.getModifierMetaStateMask() narrowed to byte, and intern
        // lets repeated calls share one String.
        String a = decodeString(null, 126 - (byte) KeyEvent.getModifierMetaStateMask(), null, "\u0081\u0081").intern();
        int after = counter + 19;
        altCounter = after % 128;
        if ((after % 2 != 0 ? 0 : 1) == 0) {
            throw null;
        }
        return a;
    }

    /**
     * Decodes an obfuscated string by looking up each code, read back to front, in the alphabet.
     */
    private static String decodeString(String chars, int offset, int[] codes, String bytes) {
        try {
            // ISO-8859-1 maps each char below 256 to one byte, but Java bytes are signed, so chars
            // from 128 to 255 become negative codes that offset must lift into range.
            byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            String result;
            synchronized (CipherStateE.lock) {
                char[] table = alphabet;
                int base = charOffset;
                if (useBytes) {
                    // With useBytes set, a null bytes argument throws NullPointerException here.
                    CipherStateE.length = byteCodes.length;
                    char[] decoded = new char[CipherStateE.length];
                    CipherStateE.index = 0;
                    while (CipherStateE.index < CipherStateE.length) {
                        // Output position i takes the code at length - 1 - i, so the text comes
                        // out reversed; for two codes, decoded[0] comes from byteCodes[1], is
                        // shifted by offset, used as a table index, and has charOffset subtracted.
                        decoded[CipherStateE.index] = (char) (table[
                                byteCodes[CipherStateE.length - 1 - CipherStateE.index] + offset] - base);
                        CipherStateE.index += 1;
                    }
                    return new String(decoded);
                }
                // The char and int-array paths subtract offset where the byte path adds it.
                if (useChars) {
                    CipherStateE.length = charCodes.length;
                    char[] decoded = new char[CipherStateE.length];
                    CipherStateE.index = 0;
                    while (CipherStateE.index < CipherStateE.length) {
                        decoded[CipherStateE.index] = (char) (table[
                                charCodes[CipherStateE.length - 1 - CipherStateE.index] - offset] - base);
                        CipherStateE.index += 1;
                    }
                    return new String(decoded);
                }
                CipherStateE.length = codes.length;
                char[] decoded = new char[CipherStateE.length];
                CipherStateE.index = 0;
                while (CipherStateE.index < CipherStateE.length) {
                    decoded[CipherStateE.index] = (char) (table[
                            codes[CipherStateE.length - 1 - CipherStateE.index] - offset] - base);
                    CipherStateE.index += 1;
                }
                result = new String(decoded);
            }
            return result;
        } catch (Throwable t) {
            // Any failure, including the checked UnsupportedEncodingException, is rethrown as the
            // same object without wrapping.
            throw sneakyThrow(t);
        }
    }

    /**
     * Because T is erased, the cast has no effect at run time, so a checked Throwable can escape a
     * method that declares nothing.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
