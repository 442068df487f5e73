// Stand-in for Firebase Auth written for this project: email and password accounts kept in memory
// per application, one signed-in user at a time.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts live only in memory, and each call answers with a Task that is already complete when
 * returned, whereas Firebase Auth asks its servers and completes the Task later.
 */
public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    private final Object mApplication;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, FirebaseUser> mAccounts = new HashMap<>();
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth(Object application) {
        mApplication = application;
    }

    /** One account store per application: Robolectric makes a new Application for every test. */
    public static synchronized FirebaseAuth getInstance() {
        Object application;
        try {
            application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new FirebaseAuth(application);
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // The email's format isn't checked here, unlike Firebase, which rejects a malformed
        // address; failures here are plain Exceptions rather than Firebase's typed auth
        // exceptions.
        if (mAccounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        if (password.length() < FirebaseUser.MIN_PASSWORD_LENGTH) {
            return Tasks.forException(new Exception(FirebaseUser.WEAK_PASSWORD));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), password);
        mAccounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = mAccounts.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this email."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid."));
        }
        return signIn(user);
    }

    public void signOut() {
        mCurrentUser = null;
        notifyListeners();
    }

    /** Removes the account; a deleted signed-in user is signed out. */
    void delete(FirebaseUser user) {
        mAccounts.values().remove(user);
        if (mCurrentUser == user) {
            signOut();
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        mCurrentUser = user;
        notifyListeners();
        return Tasks.forResult(new AuthResult());
    }

    private void notifyListeners() {
        for (AuthStateListener listener : mListeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        mHandler.post(() -> listener.onAuthStateChanged(this));
    }
}
