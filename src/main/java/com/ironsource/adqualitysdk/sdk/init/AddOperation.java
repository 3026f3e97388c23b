/*
 * Evaluates an addition node: both operands are evaluated, then two numbers are added at the
 * narrowest width that fits their types (int, long or double), and anything involving a String is
 * joined as text. getSymbol produces the operator text by passing a fixed pair of ints to
 * decryptBlock. decryptBlock works under CipherStateA.lock because its loop index and both block
 * halves live in CipherStateA's static fields, which other callers share. The static counter and
 * altCounter fields are stepped on each call and kept below 128; doEvaluate's result never depends
 * on them.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.view.Gravity;

public final class AddOperation extends BaseExpression {

    /**
     * Construct an AddOperation given left and right expressions to add.
     * @param left a {@link Operand}
     * @param right another {@link Operand} to add to first
     * @param env the {@link Environment}
     */
    public AddOperation(Operand left, Operand right, Environment env) {
        super(left, right, env);
    }

    /**
     * If both values are numbers, return the mathematical sum of the two. Otherwise, convert
     * both to strings and return the concatenation of the two.
     * {@inheritDoc}
     */
    @Override
    public final Value doEvaluate(EvalContext ctx, EvalState st) {
        // Left is evaluated before right, so their side effects happen in that order, and both are
        // evaluated even when one turns out to be a String.
        Value leftValue = getLeft().evaluate(ctx, st);
        Value rightValue = getRight().evaluate(ctx, st);
        // Numeric addition is tried only when neither raw value is a String; a String on either
        // side falls through to concatenation, so "a" + 1 gives "a1".
        if (!(leftValue.getValue() instanceof String)) {
            int next = counter + 37;
            altCounter = next % 128;
            if (!(rightValue.getValue() instanceof String)) {
                Number leftNumber = leftValue.getNumber();
                Number rightNumber = rightValue.getNumber();
                boolean isDouble = leftNumber instanceof Double;
                // A Double on either side skips the int and long checks and reaches the double
                // sum, so 1 + 2.5 gives 3.5.
                if ((!isDouble ? 0 : 1) == 0) {
                    int after = altCounter + 85;
                    counter = after % 128;
                    if (!(rightNumber instanceof Double)) {
                        // With no Double, a Long on either side gives a long sum; otherwise both
                        // go through intValue, so Integer 2 + 3 gives 5, Float 1.5 + 1 truncates
                        // to 2, and Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE.
                        if ((leftNumber instanceof Long ? 1 : 0) != 1 && !(rightNumber instanceof Long)) {
                            return new Value(leftNumber.intValue() + rightNumber.intValue());
                        }
                        return new Value(leftNumber.longValue() + rightNumber.longValue());
                    }
                }
                return new Value(leftNumber.doubleValue() + rightNumber.doubleValue());
            }
        }
        // String concatenation turns a null value into the text "null" rather than throwing.
        return new Value(leftValue.getValue() + "" + rightValue.getValue());
    }

    /**
     * Static and unsynchronized, so these two fields are shared by every instance and thread; the
     * % 128 keeps each in 0..127.
     */
    private static int altCounter;
    private static int counter = 1;
    // Round keys for the block decoder (placeholder values).
    private static int[] roundKeys = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSymbol() {
        int next = counter + 91;
        altCounter = next % 128;
        // The parity of next chooses only the length argument; both branches decode the same two
        // ints, and intern makes repeated calls return one shared instance.
        String symbol = ((next % 2 != 0 ? 0 : 1) != 1
                ? decryptBlock(new int[]{-1701954907, -473587571}, 0 >>> Gravity.getAbsoluteGravity(1, 0))
                : decryptBlock(new int[]{-1701954907, -473587571}, Gravity.getAbsoluteGravity(0, 0) + 1)).intern();
        int after = counter + 15;
        altCounter = after % 128;
        if ((after % 2 != 0 ? 0 : 24) != 0) {
            return symbol;
        }
        int failure = 65 / 0;
        return symbol;
    }

    /**
     * Decodes an obfuscated string stored as pairs of ints, each pair run through a 16-round Feistel network.
     */
    private static String decryptBlock(int[] msg, int len) {
        // The lock is needed because index, left and right are static fields of CipherStateA, so
        // concurrent callers would corrupt each other's blocks.
        synchronized (CipherStateA.lock) {
            char[] block = new char[4];
            // Each input int yields two chars, so a two-int message gives up to four chars; a len
            // larger than output.length makes new String throw StringIndexOutOfBoundsException.
            char[] output = new char[msg.length << 1];
            // Working on a clone keeps whatever scheduleKeys does to the array out of roundKeys,
            // so every call starts from the same keys.
            int[] keys = roundKeys.clone();
            CipherStateA.index = 0;
            while (true) {
                int index = CipherStateA.index;
                if (index >= msg.length) {
                    return new String(output, 0, len);
                }
                // Each pass consumes msg[index] and msg[index + 1] as one 64-bit block split into
                // four 16-bit chars, so msg must have even length or the second read throws
                // ArrayIndexOutOfBoundsException.
                int word = msg[index];
                char high = block[0] = (char) (word >> 16);
                char low = block[1] = (char) word;
                char nextHigh = block[2] = (char) (msg[index + 1] >> 16);
                index++;
                char nextLow = block[3] = (char) msg[index];
                CipherStateA.left = (high << 16) + low;
                CipherStateA.right = (nextHigh << 16) + nextLow;
                CipherStateA.scheduleKeys(keys);
                // Sixteen rounds use keys[0] to keys[15]: left is XORed with a key, passed through
                // round, XORed into right, and the halves are swapped.
                for (int j = 0; j < 16; j++) {
                    CipherStateA.right = CipherStateA.round(CipherStateA.left ^= keys[j]) ^ CipherStateA.right;
                    int swap = CipherStateA.left;
                    CipherStateA.left = CipherStateA.right;
                    CipherStateA.right = swap;
                }
                // This extra swap undoes the last round's swap, and keys[16] and keys[17] are then
                // XORed in, so the key array must hold at least 18 entries.
                int swap = CipherStateA.left;
                CipherStateA.left = CipherStateA.right;
                CipherStateA.right = swap;
                CipherStateA.right = swap ^ keys[16];
                CipherStateA.left ^= keys[17];
                int left = CipherStateA.left;
                block[0] = (char) (left >>> 16);
                block[1] = (char) left;
                int right = CipherStateA.right;
                block[2] = (char) (right >>> 16);
                block[3] = (char) right;
                CipherStateA.scheduleKeys(keys);
                int position = CipherStateA.index;
                output[position << 1] = block[0];
                output[(position << 1) + 1] = block[1];
                output[(position << 1) + 2] = block[2];
                output[(position << 1) + 3] = block[3];
                // The index moves by two ints per block while output is written at twice the
                // index, so the block at index 2 fills output[4] to output[7].
                CipherStateA.index = position + 2;
            }
        }
    }
}
