package com.huawei.wisesecurity.ucs.credential.entity;

/**
 * Stand-in for the Huawei credential kit's credential. The app only stores and hands it on
 * (app.credential.CredentialCipher), so it needs no members.
 */
public class Credential {
}
