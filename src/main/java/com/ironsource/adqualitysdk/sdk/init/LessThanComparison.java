package com.ironsource.adqualitysdk.sdk.init;

/**
 * An expression that is true when the comparison result is less than zero.
 */
public final class LessThanComparison extends BaseStringDecoder {
    /**
     * Construct a LessThanComparison given left and right expressions to compare.
     * @param left a {@link Operand}
     * @param right another {@link Operand}
     * @param env the {@link Environment}
     */
    public LessThanComparison(Operand left, Operand right, Environment env) {
        super(left, right, env);
    }

    @Override
    final boolean check(int a) {
        if ((a < 0 ? 19 : 72) != 19) {
            int next = counter + 19;
            altCounter = next % 128;
            return false;
        }
        int next = counter + 17;
        altCounter = next % 128;
        return true;
    }

    private static char[] alphabet = {102};
    private static int counter = 1;
    private static int altCounter;

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSymbol() {
        int next = counter + 47;
        altCounter = next % 128;
        String symbol = decodeBytes("\u0001", true, new int[]{0, 1, 145, 1}).intern();
        int after = altCounter + 85;
        counter = after % 128;
        return symbol;
    }

    /**
     * Decodes an obfuscated string taken from the alphabet: bit flags, rotation, reversal and shift.
     */
    private static String decodeBytes(String flags, boolean reverse, int[] params) {
        try {
            byte[] flagBytes = flags != null ? flags.getBytes("ISO-8859-1") : null;
            String result;
            synchronized (CipherStateB.lock) {
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] source = alphabet;
                char[] chars = new char[length];
                System.arraycopy(source, start, chars, 0, length);
                if (flagBytes != null) {
                    char[] decoded = new char[length];
                    CipherStateB.index = 0;
                    char previous = '\0';
                    while (true) {
                        int index = CipherStateB.index;
                        if (index >= length) {
                            break;
                        }
                        if (flagBytes[index] == 1) {
                            decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                        } else {
                            decoded[index] = (char) ((chars[index] << 1) - previous);
                        }
                        previous = decoded[index];
                        index++;
                        CipherStateB.index = index;
                    }
                    chars = decoded;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, copy.length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    CipherStateB.index = 0;
                    while (CipherStateB.index < length) {
                        reversed[CipherStateB.index] = chars[length - CipherStateB.index - 1];
                        CipherStateB.index += 1;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    CipherStateB.index = 0;
                    while (CipherStateB.index < length) {
                        chars[CipherStateB.index] = ((char) (chars[CipherStateB.index] - params[2]));
                        CipherStateB.index += 1;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
