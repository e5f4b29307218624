/*
 * Pairs a credential with a sign-text object that carries the chosen hash algorithm, and passes
 * both to a new CredentialSignHandler on each createSigner call. The nested builder collects the
 * credential and the algorithm, which defaults to HMAC_SHA256. It validates its own fields and
 * calls UcsLib.a() before it constructs the holder. A ValidationException is rethrown as a
 * RequestException that carries the validator's message.
 */
package app.credential;

import app.errors.ApiException;
import app.errors.RequestException;

import app.exception.ValidationException;
import app.validation2.FieldValidator;

import com.huawei.wisesecurity.ucs.credential.crypto.signer.CredentialSignText;
import com.huawei.wisesecurity.ucs.credential.entity.Credential;
import com.huawei.wisesecurity.ucs.credential.nativelib.UcsLib;

public class CredentialCipher {

    public Credential credential;

    public CredentialSignText signText;

    /**
     * The algorithm is stored only inside signText, and this constructor runs no checks of its
     * own; the builder's validation happens only through build.
     */
    public CredentialCipher(HashAlgorithm algId, Credential credential) {
        this.credential = credential;
        this.signText = new CredentialSignText();
        this.signText.setAlgId(algId);
    }

    public CredentialSignHandler createSigner() {
        return new CredentialSignHandler(credential, signText);
    }

    public static class CredentialCipherBuilder {

        public Credential credential;

        public HashAlgorithm algId = HashAlgorithm.HMAC_SHA256;

        public CredentialCipherBuilder setCredential(Credential credential) {
            this.credential = credential;
            return this;
        }

        public CredentialCipherBuilder setAlgId(
                HashAlgorithm algId) {
            this.algId = algId;
            return this;
        }

        public CredentialCipher build() throws ApiException {
            try {
                FieldValidator.validateFields(this);
                UcsLib.a();

                return new CredentialCipher(algId, credential);
            } catch (ValidationException e) {
                throw new RequestException("CredentialCipher check param error : " + e.getMessage());
            }
        }
    }
}
