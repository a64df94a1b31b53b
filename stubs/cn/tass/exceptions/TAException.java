/*
 * Stand-in for the error type of the Tass HSM client library (cn.tass.exceptions.TAException),
 * which can't be had here: thrown by the stand-in cn.tass.hsmApi.financial.CardIssue.
 */
package cn.tass.exceptions;

public class TAException extends Exception {
    public TAException(String message) {
        super(message);
    }

    public TAException(String message, Throwable cause) {
        super(message, cause);
    }
}
