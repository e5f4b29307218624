package app.credential;

import com.huawei.wisesecurity.ucs.credential.crypto.signer.CredentialSignText;
import com.huawei.wisesecurity.ucs.credential.entity.Credential;

/**
 * A signer made by {@link CredentialCipher#createSigner()}: the credential to sign with and the
 * signing input (its hash algorithm).
 */
public class CredentialSignHandler {

    public final Credential credential;

    public final CredentialSignText signText;

    public CredentialSignHandler(Credential credential, CredentialSignText signText) {
        this.credential = credential;
        this.signText = signText;
    }
}
