// Stand-in for Firebase Instance ID (FirebaseInstanceIdService), for running the app here: the
// token never changes, so onTokenRefresh runs only when a run calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
