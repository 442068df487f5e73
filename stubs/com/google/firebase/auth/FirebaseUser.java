// Stand-in for Firebase Auth written for this project: a signed-up account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    static final int MIN_PASSWORD_LENGTH = 6;
    static final String WEAK_PASSWORD = "The given password is invalid. [ Password should be at least 6 characters ]";

    private final String mUid;
    String password;

    FirebaseUser(String uid, String password) {
        mUid = uid;
        this.password = password;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Never demands a recent sign-in, which Firebase may require before changing a password.
     */
    public Task<Void> updatePassword(String password) {
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return Tasks.forException(new Exception(WEAK_PASSWORD));
        }
        this.password = password;
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
