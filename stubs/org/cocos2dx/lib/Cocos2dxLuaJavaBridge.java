// Stand-in for the engine's Lua bridge: it stands for Lua itself. Each call is printed and kept,
// in order, for tests to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static int record(String call) {
        System.out.println(call);
        calls.add(call);
        // Always 0 and no Lua runs; the engine's versions are native calls into Lua.
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("lua function " + luaFunctionId + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("lua release " + luaFunctionId);
    }

    public static int callLuaGlobalFunctionWithString(String name, String value) {
        return record("lua global " + name + " <- " + value);
    }
}
