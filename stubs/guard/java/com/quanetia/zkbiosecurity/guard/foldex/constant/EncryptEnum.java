/*
 * Stand-in for the core server's guard library (not served by any registry): the one constant
 * of it that this program reads. Written from its callers; see stubs/README.md.
 */
package com.quanetia.zkbiosecurity.guard.foldex.constant;

public enum EncryptEnum {
    /**
     * Marks a column value that is stored AES encrypted.
     */
    ENCRYPT_AES256_PREFIX("AES256:");

    private final String value;

    EncryptEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
