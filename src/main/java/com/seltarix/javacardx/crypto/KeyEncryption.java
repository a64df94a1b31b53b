/*
 * Gets and sets the Cipher that a key object runs incoming key material through.
 */
package com.seltarix.javacardx.crypto;

public interface KeyEncryption {

    javacardx.crypto.Cipher getKeyCipher();

    void setKeyCipher(javacardx.crypto.Cipher keyCipher);
}
