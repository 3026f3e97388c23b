/*
 * Computes the remainder for an arithmetic node, choosing double, long or int arithmetic from the
 * run-time types of the two numbers. getSymbol gets the operator text from decryptName, a
 * keystream routine that runs under CipherStateC.lock because its index and last char live in
 * CipherStateC's static fields. SubtractOperation's decryptText shares that lock and those fields.
 * The counter and altCounter fields are stepped on each call and kept below 128.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.text.TextUtils;
import android.view.View;

public final class RemainderOperation extends BaseArithmetic {
    /**
     * Build a RemainderOperation given left and right expressions to get remained.
     * @param left a {@link Operand}
     * @param right another {@link Operand} to get remained from first
     * @param env the {@link Environment}
     */
    public RemainderOperation(Operand left, Operand right, Environment env) {
        super(left, right, env);
    }

    @Override
    public final Number calculate(Number a, Number b) {
        // A Double dividend forces the double remainder, which follows Java's % rules: the sign
        // follows the dividend, so -7.5 % 2 gives -1.5, and a zero divisor yields NaN.
        boolean isDouble = a instanceof Double;
        if ((!isDouble ? 1 : 0) == 1) {
            int next = counter + 9;
            int reduced = next % 128;
            altCounter = reduced;
            if (next % 2 != 0) {
                boolean otherIsDouble = b instanceof Double;
                int failure = 54 / 0;
                if ((otherIsDouble ? 48 : 19) != 19) {
                    return a.doubleValue() % b.doubleValue();
                }
            } else if (b instanceof Double) {
                return a.doubleValue() % b.doubleValue();
            }
            // With no Double, a Long on either side gives a long remainder; otherwise both go
            // through intValue, so 7 % 3 gives 1 and -7 % 3 gives -1, and a zero divisor throws
            // ArithmeticException.
            if ((!(a instanceof Long) ? 0 : 1) == 0) {
                reduced += 21;
                counter = reduced % 128;
                if (!(b instanceof Long)) {
                    return a.intValue() % b.intValue();
                }
            }
            return a.longValue() % b.longValue();
        }
        return a.doubleValue() % b.doubleValue();
    }

    /**
     * These masks are XORed into every output char as a long and then cast down to char, so only
     * their low 16 bits affect the result.
     */
    private static char charMask = '\uc17d';
    private static long longMask;
    private static int intMask;
    private static int altCounter;
    private static int counter = 1;

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSymbol() {
        int next = counter + 35;
        altCounter = next % 128;
        // The parity of next picks the seed and shift arguments; the data, state and key strings
        // are the same in both branches.
        String symbol = ((next % 2 != 0 ? 1 : 0) != 0
                ? decryptName("\u010f", (char) (View.combineMeasuredStates(0, 0) + 31022),
                1398973296 >> TextUtils.lastIndexOf("", 'a', 1), "\0\0\0\0", "\u71a8\u62a3\u5e53\u105c")
                : decryptName("\u010f", (char) (View.combineMeasuredStates(0, 0) + 23646),
                1398973296 - TextUtils.lastIndexOf("", '0', 0), "\0\0\0\0", "\u71a8\u62a3\u5e53\u105c")).intern();
        int after = counter + 13;
        altCounter = after % 128;
        if ((after % 2 != 0 ? 81 : 38) != 38) {
            throw null;
        }
        return symbol;
    }

    /**
     * Decodes an obfuscated string with a keystream derived from the given key and state.
     */
    private static String decryptName(String data, char seed, int shift, String state, String key) {
        // A null argument becomes a null array and then fails with NullPointerException at clone
        // or length.
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        synchronized (CipherStateC.lock) {
            char[] keyCopy = keyChars.clone();
            char[] stateCopy = stateChars.clone();
            // The seed is folded into the first key char, and shift is added to state[2] with char
            // wraparound, so only the low 16 bits of shift matter.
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
                // Step i reads key[i % 4] and state[(i + 2) % 4] and writes slot (i + 3) % 4, so
                // key and state need at least four chars; at i = 0 it reads key[0] and state[2]
                // and writes slot 3.
                int source = (index + 2) % 4;
                int target = (index + 3) % 4;
                int product = keyCopy[index % 4] * 32718;
                char stateChar = stateCopy[source];
                // The largest product, 65535 * 32718 + 65535 = 2144239665, stays below
                // Integer.MAX_VALUE, and % 65535 keeps mixed in 0..65534.
                char mixed = (char) ((product + stateChar) % 65535);
                CipherStateC.lastChar = mixed;
                // The quotient is a carry that becomes the next state char for the target slot,
                // while mixed replaces that slot's key char.
                stateCopy[target] = (char) ((keyCopy[target] * 32718 + stateChar) / 65535);
                keyCopy[target] = mixed;
                int position = CipherStateC.index;
                result[position] = (char) (int) (mixed ^ dataChars[position] ^ longMask ^ intMask ^ charMask);
                CipherStateC.index = position + 1;
            }
        }
    }
}
