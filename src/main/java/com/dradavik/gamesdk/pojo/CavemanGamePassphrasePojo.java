package com.dradavik.gamesdk.pojo;

/**
 * Answer to a verified recovery code: the passphrase that authorises the password reset.
 */
public class CavemanGamePassphrasePojo {
    /**
     * Starts empty rather than null.
     */
    private String passphrase = "";

    public String getPassphrase() {
        return passphrase;
    }
}
