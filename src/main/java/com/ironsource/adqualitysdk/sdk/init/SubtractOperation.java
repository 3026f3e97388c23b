/*
 * Computes a subtraction for an arithmetic node, widening to double, long or int according to the
 * operand types. getSymbol derives a seed and shift from framework calls and decodes the operator
 * text through decryptText. decryptText is the same keystream routine as RemainderOperation's
 * decryptName and shares CipherStateC.lock and its static fields. The masks XORed into the output
 * are this class's own.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.text.TextUtils;
import android.widget.ExpandableListView;

/**
 * An expression that gets the result of a subtraction expression.
 */
public final class SubtractOperation extends BaseArithmetic {
    /**
     * Construct an SubtractOperation given left and right expressions to subtract.
     * @param left a {@link Operand}
     * @param right another {@link Operand} to subtract from first
     * @param env the {@link Environment}
     */
    public SubtractOperation(Operand left, Operand right, Environment env) {
        super(left, right, env);
    }

    @Override
    public final Number calculate(Number a, Number b) {
        boolean isDouble = a instanceof Double;
        if ((!isDouble ? 1 : 0) != 0) {
            int next = counter + 1;
            altCounter = next % 128;
            if ((next % 2 != 0 ? 1 : 0) != 0) {
                boolean otherIsDouble = b instanceof Double;
                throw null;
            }
            // A Double on either side gives a double difference, so 5 - 0.5 gives 4.5.
            if (!(b instanceof Double)) {
                // With no Double, a Long on either side gives a long difference; otherwise int
                // arithmetic is used, so 5 - 7 gives Integer -2 and Integer.MIN_VALUE - 1 wraps to
                // Integer.MAX_VALUE.
                if (!(a instanceof Long) && (!(b instanceof Long) ? 1 : 0) != 0) {
                    return a.intValue() - b.intValue();
                }
                // The long result is boxed as Long so callers can see its width through the Number
                // type.
                Long l = a.longValue() - b.longValue();
                int after = altCounter + 43;
                counter = after % 128;
                return l;
            }
        }
        return a.doubleValue() - b.doubleValue();
    }

    /**
     * Only the low 16 bits of this mask reach the output, because the XOR result is cast down to
     * char.
     */
    private static long longMask = -441606508799576700L;
    private static int counter = 1;
    private static int altCounter;
    private static int intMask;
    private static char charMask;

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSymbol() {
        int next = altCounter + 117;
        counter = next % 128;
        char seed;
        int shift;
        // The parity of next chooses between two ways of building the seed and shift from
        // framework calls.
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            seed = (char) (TextUtils.getCapsMode("", 0, 0) + 64711);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            // The nested conditional reduces the packed position to its sign, -1, 0 or 1, before
            // it is subtracted.
            shift = 2023338665 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
        } else {
            seed = (char) (64711 - TextUtils.getCapsMode("", 0, 1));
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(1);
            shift = 2023338665 / (packedPositionForGroup < 1L ? -1 : packedPositionForGroup == 1L ? 0 : 1);
        }
        // The data string has one char, so the decoded text is a single char; intern shares it
        // across calls.
        return decryptText("\u826c", seed, shift, "\u3584\u5080\u1938\uf9df", "\ua97a\u99b2\uc778\u1efc").intern();
    }

    /**
     * Decodes an obfuscated string with a keystream derived from the given key and state.
     */
    private static String decryptText(String data, char seed, int shift, String state, String key) {
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        synchronized (CipherStateC.lock) {
            // Key and state must each have at least four chars, since every step indexes them
            // modulo 4.
            char[] keyCopy = keyChars.clone();
            char[] stateCopy = stateChars.clone();
            keyCopy[0] = (char) (seed ^ keyCopy[0]);
            stateCopy[2] += (char) shift;
            int length = dataChars.length;
            char[] result = new char[length];
            CipherStateC.index = 0;
            while (true) {
                int index = CipherStateC.index;
                if (index >= length) {
                    return new String(result);
                }
                int source = (index + 2) % 4;
                int target = (index + 3) % 4;
                int product = keyCopy[index % 4] * 32718;
                char stateChar = stateCopy[source];
                // Each step combines the key char at i % 4 and the state char at (i + 2) % 4 into
                // mixed, which stays in 0..65534 without int overflow.
                char mixed = (char) ((product + stateChar) % 65535);
                CipherStateC.lastChar = mixed;
                stateCopy[target] = (char) ((keyCopy[target] * 32718 + stateChar) / 65535);
                keyCopy[target] = mixed;
                int position = CipherStateC.index;
                // The output char is mixed XOR the input char XOR the masks, so one keystream char
                // decodes exactly one data char.
                result[position] = (char) (int) (mixed ^ dataChars[position] ^ longMask ^ intMask ^ charMask);
                CipherStateC.index = position + 1;
            }
        }
    }
}
