package com.jallatro.game;

import static org.junit.Assert.*;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartSmokeTest {
    @Test
    public void starts() {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(a, AppActivity.mInstance);
        assertTrue(PluginManager.getInstance().getPlugin("CrashReport") instanceof com.jallatro.game.plugins.CrashReport);
    }
}
