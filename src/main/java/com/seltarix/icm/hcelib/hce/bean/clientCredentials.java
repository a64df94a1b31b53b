/*
 * Stores each client credential as a single string with a plain getter and setter; nothing here
 * decodes, checks or clears them, so their encoding is whatever the caller set.
 */
package com.seltarix.icm.hcelib.hce.bean;

/**
 * clientCredentials
 * 客户端证书(clientCertificate)、客户端私钥(clientPrivateKey)、HCE服务器应用证书(hceServerAppCertificate)、
 * 消息加密密钥messageEncryptionKey、消息MAC密钥(messageMacKey)
 */
public class clientCredentials {

    /**
     * 客户端证书
     */
    private String clientCertificate;

    /**
     * 客户端私钥
     */
    private String clientPrivateKey;

    /**
     * HCE服务器应用证书
     */
    private String hceServerAppCertificate;

    /**
     * 消息加密密钥
     */
    private String messageEncryptionKey;

    /**
     * 消息MAC密钥
     */
    private String messageMacKey;

    public String getClientCertificate() {
        return clientCertificate;
    }

    public void setClientCertificate(String clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    /**
     * Returns the private key string as stored, with no copy or masking; being an immutable
     * String, it stays in memory until collected.
     */
    public String getClientPrivateKey() {
        return clientPrivateKey;
    }

    public void setClientPrivateKey(String clientPrivateKey) {
        this.clientPrivateKey = clientPrivateKey;
    }

    public String getHceServerAppCertificate() {
        return hceServerAppCertificate;
    }

    public void setHceServerAppCertificate(String hceServerAppCertificate) {
        this.hceServerAppCertificate = hceServerAppCertificate;
    }

    /**
     * Neither key setter checks length or format; an empty or null value is stored as given.
     */
    public String getMessageEncryptionKey() {
        return messageEncryptionKey;
    }

    public void setMessageEncryptionKey(String messageEncryptionKey) {
        this.messageEncryptionKey = messageEncryptionKey;
    }

    public String getMessageMacKey() {
        return messageMacKey;
    }

    public void setMessageMacKey(String messageMacKey) {
        this.messageMacKey = messageMacKey;
    }
}
