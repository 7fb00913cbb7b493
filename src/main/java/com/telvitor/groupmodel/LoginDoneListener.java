/*
 * Clears the gateway's loginPending flag when a background login finishes, whether it succeeded or
 * failed, so a later refresh can start.
 */
package com.telvitor.groupmodel;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

class LoginDoneListener implements LogInCallback {
    final CloudGateway service;

    LoginDoneListener(CloudGateway service) {
        this.service = service;
    }

    @Override
    public void done(ParseUser parseUser, ParseException e) {
        // Done logging in
        service.loginPending = false;
    }
}
