package com.huawei.wisesecurity.ucs.credential.crypto.signer;

import app.credential.HashAlgorithm;

/**
 * Stand-in for the Huawei credential kit's signing input: it keeps the hash algorithm that the
 * signature is to use.
 */
public class CredentialSignText {

    public HashAlgorithm algId;

    public void setAlgId(HashAlgorithm algId) {
        this.algId = algId;
    }
}
