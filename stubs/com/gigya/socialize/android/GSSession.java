// Stand-in for the sign-in SDK's (Gigya) session: a token, a secret and an expiration time (ms since
// the epoch, 0 for none).
package com.gigya.socialize.android;

public class GSSession {
    private final String token;
    private final String secret;
    private final long expirationTime;

    public GSSession(String token, String secret, long expirationTime) {
        this.token = token;
        this.secret = secret;
        this.expirationTime = expirationTime;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Valid with a token and a secret, up to its expiration time.
     */
    public boolean isValid() {
        return token != null && secret != null && (expirationTime == 0 || System.currentTimeMillis() < expirationTime);
    }
}
