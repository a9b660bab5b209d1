/*
 * Persisted account record for the signed-in user, stored through AccountRepository, with profile
 * fields, a signature for server requests, and the pieces of a GSSession saved as three columns so
 * the session can be rebuilt later.
 */
package co.selrania.android.medi.core.gigya.data;

import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.gigya.socialize.android.GSSession;

@Entity(name = "lib_gigya_account", repositoryClass = AccountRepository.class)
public class Account implements BaseEntity {

    @Column
    @PrimaryKey
    public String uid;
    @Column
    public int age;
    @Column
    public String firstName;
    @Column
    public String lastName;
    @Column
    public String email;
    @Column
    public String zipCode;
    @Column
    public String userAvatar;

    @Column
    public String sessionSecret;
    @Column
    public String sessionToken;
    @Column
    long sessionExpiration;

    /**
     * Sent with signatureTimestamp by UserManager.requestToken to exchange the account for an
     * access token.
     */
    @Column
    public String uidSignature;
    @Column
    public String signatureTimestamp;
    @Column
    public String photoUrl;

    @NonNull
    @Override
    public String getId() {
        return uid;
    }

    @NonNull
    public GSSession getSession() {
        // Builds a new GSSession from the stored token, secret and expiration on each call, so
        // changing the returned object does not change this account.
        return new GSSession(sessionToken, sessionSecret, sessionExpiration);
    }

    public void setSession(@NonNull GSSession session) {
        this.sessionToken = session.getToken();
        this.sessionSecret = session.getSecret();
        this.sessionExpiration = session.getExpirationTime();
    }

    @NonNull
    public String getFullUserName() {
        // A null name part appears as the text "null", because of Java string concatenation.
        return firstName + " " + lastName;
    }

}
