/*
 * Stack of at most 16 chars kept in push order with a count. push throws a checked Exception once
 * all 16 slots are used, and contents() reads them back newest first without removing any, so
 * pushing 'a' then 'b' gives "ba".
 */
package com.seltarix.crypto;

/**
 * Fixed-size character stack: contents() gives the pushed characters last first.
 */
final class ReverseBuffer {
    private final char[] chars = new char[16];
    private int count;

    void push(char c) throws Exception {
        if (isFull()) {
            throw new Exception("ReverseBuffer full");
        }
        chars[count++] = c;
    }

    boolean isFull() {
        return count == chars.length;
    }

    String contents() {
        StringBuilder sb = new StringBuilder(count);
        for (int i = count - 1; i >= 0; i--) {
            sb.append(chars[i]);
        }
        return sb.toString();
    }
}
