// Stands in for Firebase's FirebaseApp (firebase-common). No Firebase project can be reached, so
// it only marks Firebase as set up for this process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
