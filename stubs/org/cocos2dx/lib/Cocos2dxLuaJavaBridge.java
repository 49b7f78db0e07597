// Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge: no Lua runs here; each answer meant for Lua
// is printed and kept in CALLS, and handle retain counts are kept in RETAINS.
package org.cocos2dx.lib;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    /** One call of a Lua function: its handle and the text it was given. */
    public static final class Call {
        public final int handle;
        public final String text;

        Call(int handle, String text) {
            this.handle = handle;
            this.text = text;
        }

        @Override
        public String toString() {
            return handle + ": " + text;
        }
    }

    /** Every answer given to Lua, in order. */
    public static final List<Call> CALLS = new CopyOnWriteArrayList<>();
    /** Retain count per Lua function handle (absent = 0). */
    public static final Map<Integer, Integer> RETAINS = new ConcurrentHashMap<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Call call = new Call(luaFunctionId, value);
        System.out.println("Cocos2dxLuaJavaBridge -> Lua " + call);
        CALLS.add(call);
        // Always 0 here, because no Lua runs; the engine gives back what the Lua function
        // returned.
        return 0;
    }

    /** Returns the handle's new retain count. */
    public static int retainLuaFunction(int luaFunctionId) {
        return RETAINS.merge(luaFunctionId, 1, Integer::sum);
    }

    /** Returns the handle's retain count left (never below 0). */
    public static int releaseLuaFunction(int luaFunctionId) {
        Integer left = RETAINS.computeIfPresent(luaFunctionId, (handle, count) -> count > 1 ? count - 1 : null);
        return left == null ? 0 : left;
    }
}
