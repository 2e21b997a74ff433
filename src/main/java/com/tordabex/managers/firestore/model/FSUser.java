/*
 * Holds two string stamp values for a user, both set by the constructor and publicly mutable
 * afterwards.
 */
package com.tordabex.managers.firestore.model;

public class FSUser {

    public String changePasswordStamp;
    public String changeEmailStamp;

    public FSUser(String changePasswordStamp, String changeEmailStamp) {
        this.changePasswordStamp = changePasswordStamp;
        this.changeEmailStamp = changeEmailStamp;
    }
}
