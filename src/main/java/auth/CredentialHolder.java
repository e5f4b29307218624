/*
 * Holds one set of credentials in mutable public fields, with timestamp starting at 0; clear puts
 * every field back into that empty state.
 */
package auth;

import android.text.TextUtils;

public class CredentialHolder {

    public String id;
    public String key;
    public String secret;
    public String token;
    public String url;

    public Long timestamp;
    public CredentialHolder(){
    this.timestamp = Long.valueOf(0 * 1000);
    }
    public void clear(){
        this.id = null;
        this.url = null;
        this.token = null;
        this.secret = null;
        this.timestamp = Long.valueOf(0 * 1000);
        this.key = null;
    }

    public  String getId() {
        return id;
    }
    public String getKey() {
        return key;
    }
    public  Long getTimestamp() {
        return timestamp;
    }
    public String getUrl() {
        return url;
    }

    public  String getToken() {
        return token;
    }

    public  String getSecret() {
        return secret;
    }

    /**
     * True only when url, key and secret are all non-empty; id and token are not checked here, and
     * hasToken looks at the token alone.
     */
    public  boolean hasCredentials() {
        return !TextUtils.isEmpty(getUrl())  && !TextUtils.isEmpty(getKey()) &&
                !TextUtils.isEmpty(getSecret());
    }

    public  boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }


}
