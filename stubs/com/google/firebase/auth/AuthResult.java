/*
 * Stand-in for Firebase Auth's sign-in result: the app only asks whether the sign-in succeeded.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
