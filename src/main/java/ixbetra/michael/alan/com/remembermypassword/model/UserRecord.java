/*
 * Firebase Realtime Database model holding only a username; unknown stored keys are ignored on
 * read.
 */
package ixbetra.michael.alan.com.remembermypassword.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class UserRecord {
    public String username;

    public UserRecord() {
    }

    public UserRecord(String username) {
        this.username = username;
    }

}
