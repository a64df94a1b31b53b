package javacard.framework;

/**
 * Marks an object that may be shared between applets.
 */
public interface Shareable {
}
