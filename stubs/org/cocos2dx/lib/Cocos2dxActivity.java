// Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity whose "GL thread" is the main thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    /** Runs each Runnable later on the main thread, in the order given. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
