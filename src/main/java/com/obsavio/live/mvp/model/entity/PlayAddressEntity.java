/*
 * Extends BaseEntity, so the result state arrives next to the address and the encryption flag;
 * both of those are plain Strings.
 */
package com.obsavio.live.mvp.model.entity;

/** Play address; encryption "on" plays it through CAProxy. */
public class PlayAddressEntity extends BaseEntity {
    private String playAddress;
    private String encryption;

    public String getPlayAddress() {
        return playAddress;
    }

    public void setPlayAddress(String playAddress) {
        this.playAddress = playAddress;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }
}
