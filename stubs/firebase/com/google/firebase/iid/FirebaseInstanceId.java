/*
 * Stand-in for Firebase's FirebaseInstanceId: Google's push service can't be had here.
 * With no push service, getInstanceId() fails, as the real one does when no token comes;
 * only a test's own call to setToken gives it a token to hand out.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String given = token;
        if (given == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return given;
            }
        });
    }
}
