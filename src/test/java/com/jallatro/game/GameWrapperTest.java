/*
 * Checks two rules of the game side through Robolectric: how PlatformHandler.setRoleData reports a
 * role to analytics, and what JSON the SDK wrapper's login and pay callbacks hand to Lua. Each
 * test starts from reset singletons and a freshly set-up AppActivity. report() isolates the events
 * of one setRoleData call. The second test calls the wrapper's callbacks directly and decodes
 * every text recorded by the Lua bridge, in call order.
 */
package com.jallatro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.Screens;

/** The rules the game's jobs rest on: role reports to analytics, and the JSON the wrapper sends Lua. */
@RunWith(RobolectricTestRunner.class)
public class GameWrapperTest {
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        // Singletons survive between tests in one sandbox, so they are cleared before the activity
        // is built, or it would reuse the previous test's manager.
        Screens.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Drains the work posted during setup before the events are cleared, so nothing logged at
        // startup leaks into a test's list.
        Screens.idle();
        analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        analytics.events.clear();
    }

    /**
     * Only the level and isNew vary; the level is a JSON string, isNew a bare boolean, and every
     * other field is fixed, e.g. roleID r42 and gem 300.
     */
    private static String role(String level, boolean isNew) {
        return "{\"roleLevel\":\"" + level + "\",\"serverID\":\"s9\",\"roleID\":\"r42\",\"roleName\":\"Lan\","
                + "\"isNew\":" + isNew + ",\"gem\":\"300\",\"vip\":\"2\"}";
    }

    /** The events logged by one setRoleData call. */
    private List<Map.Entry<String, Bundle>> report(String roleInfo) {
        // Cleared first so the returned list holds only this call's events.
        analytics.events.clear();
        PlatformHandler.setRoleData(roleInfo);
        // Runs any main-looper work setRoleData posted, before the snapshot is taken.
        Screens.idle();
        // A copy, so a later clear does not empty a list the test still reads.
        return new ArrayList<>(analytics.events);
    }

    private static List<String> names(List<Map.Entry<String, Bundle>> events) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Bundle> event : events) {
            names.add(event.getKey());
        }
        return names;
    }

    @Test
    public void roleReportsLoginUntilTheLevelChanges() {
        // The first report at level 10 counts as a login, and the user properties take the level,
        // the roleID as accountID, and the gem count.
        List<String> first = names(report(role("10", false)));
        assertTrue(first.toString(), first.contains("login") && !first.contains("level_up"));
        assertEquals("10", analytics.userProperties.get("level"));
        assertEquals("r42", analytics.userProperties.get("accountID"));
        assertEquals("300", analytics.userProperties.get("gem"));

        // The same level again is still a login, not a level-up.
        List<String> same = names(report(role("10", false)));
        assertTrue(same.toString(), same.contains("login") && !same.contains("level_up"));

        // Moving from 10 to 11 yields only level_up; its bundle carries the new level and the
        // role's name.
        List<Map.Entry<String, Bundle>> up = report(role("11", false));
        assertEquals("[level_up]", names(up).toString());
        assertEquals("11", up.get(0).getValue().getString("level"));
        assertEquals("Lan", up.get(0).getValue().getString("level_name"));
        assertEquals("11", analytics.userProperties.get("level"));

        // isNew true gives login even though 12 differs from the last level reported, 11.
        assertEquals("a new role never levels up", "[login]", names(report(role("12", true))).toString());
    }

    @Test
    public void loginAndPayResultsCarryTheInfoOnlyWhenThereIsSome() throws Exception {
        // The private mSDKWrapper is read by reflection, so the SDK's callbacks can be driven
        // directly.
        SDKWrapper wrapper = (SDKWrapper) Screens.get(SDKManager.getInstance(), "mSDKWrapper");
        // Handles 3 and 4 mark the answers, so login results must reach Lua under 3 and pay
        // results under 4.
        SDKManager.getInstance().setLoginHandler(3);
        SDKManager.getInstance().setPayHandler(4);

        wrapper.onLoginResult("success", "", "", "{\"uid\":\"u1\",\"cid\":\"Yuenan_NEW\"}");
        wrapper.onLoginResult("fail", "cancelled", "t1", "");
        wrapper.onPayResult("success", "", "", "{\"orderId\":\"A12\"}");
        wrapper.onPayResult("fail", "no money", "t2", "");
        // Lets posted answers reach the bridge's CALLS list before it is read.
        Screens.idle();

        List<JSONObject> answers = new ArrayList<>();
        for (Cocos2dxLuaJavaBridge.Call call : Cocos2dxLuaJavaBridge.CALLS) {
            answers.add(new JSONObject(call.text));
        }
        assertEquals(4, answers.size());
        assertEquals(3, Cocos2dxLuaJavaBridge.CALLS.get(0).handle);
        assertEquals("u1", answers.get(0).getJSONObject("info").getString("uid"));
        assertEquals("success", answers.get(0).getString("result"));
        // An empty info string leaves out the info key rather than sending an empty object.
        assertFalse(answers.get(1).has("info"));
        assertEquals("fail", answers.get(1).getString("result"));
        assertEquals("cancelled", answers.get(1).getString("message"));
        assertEquals("t1", answers.get(1).getString("trace"));

        assertEquals(4, Cocos2dxLuaJavaBridge.CALLS.get(2).handle);
        assertEquals("A12", answers.get(2).getJSONObject("info").getString("orderId"));
        assertFalse(answers.get(3).has("info"));
        assertEquals("no money", answers.get(3).getString("message"));
    }
}
