package start;

import com.dalrolia.sdk.unity.GOSUSDKActivity;
import com.dalrolia.sdk.unity.GOSUSDKBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import testsupport.Screens;

/**
 * Starts the Unity host: Android launches GOSUSDKActivity, then this does Unity's part and no more
 * (init the SDK service, ask for login), and prints what reached Unity and what the screen shows.
 * Run with: mvn -B -q test -Dtest=UnityMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityMain {

    @Test
    public void run() {
        // Before server(): reset() clears the sdk.server property that server() sets.
        Screens.reset();
        SdkServer server = Screens.server();
        // The activity exists before Unity's calls, as on a device.
        Robolectric.buildActivity(GOSUSDKActivity.class).setup();

        GOSUSDKBridge.InitSdkService("GameObjectName", "OnSdkMessage");
        GOSUSDKBridge.Login();
        // Runs posted work, so MESSAGES and the screen are filled before printing.
        Screens.idle();

        System.out.println("Messages to Unity: " + UnityPlayer.MESSAGES);
        System.out.println("Screen shows: " + Screens.texts());
        server.stop();
    }
}
