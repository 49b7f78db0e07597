package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.jallatro.game.PlatformHandler;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;
import testsupport.Screens;

/**
 * Starts the game: launches AppActivity and does what the Lua engine would (ask the channel, init
 * the SDK, log in), then prints each answer sent to Lua and the texts on the screen.
 * Run: mvn -B -q test -Dtest=GameMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameMain {
    @Test
    public void run() {
        // reset() clears the sdk.server property, so it must come before Screens.server(), which
        // sets it.
        Screens.reset();
        SdkServer server = Screens.server();
        // Granted before the activity is built, so its start already finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(AppActivity.class).setup();
        // Handles 1 to 3 come back printed with each answer, telling the three replies apart.
        PlatformHandler.getChannel(1);
        PlatformHandler.initSDK(2);
        PlatformHandler.login(3);
        // Answers posted to the main looper reach CALLS only after this.
        Screens.idle();

        System.out.println("== answers to Lua (handle: text)");
        for (Cocos2dxLuaJavaBridge.Call call : Cocos2dxLuaJavaBridge.CALLS) {
            System.out.println(call);
        }
        System.out.println("== on the screen");
        System.out.println(Screens.texts());
        server.stop();
    }
}
