/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library can't be loaded on a
 * desktop JVM. The cursor of this stand-in is the platform's own cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
