// Stand-in for the Facebook Android SDK (login.LoginResult), for running the app here.
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
