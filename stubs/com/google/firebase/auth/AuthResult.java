// Stand-in for Firebase Auth written for this project: the outcome of a sign-up or sign-in.
package com.google.firebase.auth;

public class AuthResult {
}
