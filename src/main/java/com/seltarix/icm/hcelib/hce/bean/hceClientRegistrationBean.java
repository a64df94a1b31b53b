/*
 * Groups the values for one client registration: two strings plus two nested objects whose types
 * come from the same package. Getters return the stored references, and setters replace them
 * without copying or checks. A caller that changes a nested object after setting it therefore
 * changes what this bean holds.
 */
package com.seltarix.icm.hcelib.hce.bean;

public class hceClientRegistrationBean {

    private String hceLibId;
    private String messageKeyEncryptionKey;
    private clientCredentials mClientCredentials;
    private unionpayOfHceClientRegistration mUnionpayOfHceClientRegistration;

    public String getHceLibId() {
        return hceLibId;
    }

    public void setHceLibId(String hceLibId) {
        this.hceLibId = hceLibId;
    }

    public String getMessageKeyEncryptionKey() {
        return messageKeyEncryptionKey;
    }

    public void setMessageKeyEncryptionKey(String messageKeyEncryptionKey) {
        this.messageKeyEncryptionKey = messageKeyEncryptionKey;
    }

    public clientCredentials getmClientCredentials() {
        return mClientCredentials;
    }

    /**
     * The accessor names keep the field's m prefix, giving getmClientCredentials and
     * setmClientCredentials.
     */
    public void setmClientCredentials(clientCredentials mClientCredentials) {
        this.mClientCredentials = mClientCredentials;
    }

    public unionpayOfHceClientRegistration getmUnionpayOfHceClientRegistration() {
        return mUnionpayOfHceClientRegistration;
    }

    public void setmUnionpayOfHceClientRegistration(unionpayOfHceClientRegistration mUnionpayOfHceClientRegistration) {
        this.mUnionpayOfHceClientRegistration = mUnionpayOfHceClientRegistration;
    }
}
