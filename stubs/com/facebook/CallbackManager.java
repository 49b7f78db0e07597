// Stand-in for the Facebook SDK's CallbackManager. The stand-in sign-in and share finish on the main
// thread by themselves, so no activity result is ever theirs.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns whether the result belonged to Facebook: never, here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
