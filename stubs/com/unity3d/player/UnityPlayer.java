// Stand-in for the Unity engine's UnityPlayer: an empty view; messages meant for Unity's C# are printed
// and kept in MESSAGES.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The last Activity constructing a player becomes currentActivity; quit, pause, resume,
 * configuration and focus calls do nothing, and injectEvent always returns false.
 */
public class UnityPlayer extends FrameLayout {

    /** One UnitySendMessage call. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    public static Activity currentActivity;

    /** Every message sent to Unity, in order. */
    public static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Message sent = new Message(gameObject, method, message);
        System.out.println("UnityPlayer -> Unity " + sent);
        MESSAGES.add(sent);
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
