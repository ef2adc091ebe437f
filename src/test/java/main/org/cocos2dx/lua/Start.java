/*
 * Plays one scripted session: a launch intent built from system properties goes to Host, then each
 * line of the calls file goes either to Host or, by reflection, to a static LuaBridge method.
 * After every step host.settle() runs before the screen is compared with the last one printed.
 */
package main.org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start, run by name only: mvn test -Dtest=Start -Dcalls=FILE [-Dapplink=URL]. Launches
 * GameBase as Android would (with an App Link's target URL when given), then plays FILE a line at
 * a time: "method arg ..." calls LuaBridge ("" is an empty arg), "result requestCode resultCode
 * key=value ..." answers for another app, "choose LABEL" taps a dialog's item or button, "back"
 * presses the Back key. It prints what reaches Lua, each activity started and what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void play() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("applink") != null) {
            // Uses the bundle and key names that InboundLinkHelper.getTargetUri reads back.
            Bundle appLinkData = new Bundle();
            appLinkData.putString("target_url", System.getProperty("applink"));
            launch.putExtra("al_applink_data", appLinkData);
        }
        Host host = new Host();
        host.start(launch);
        String shown = host.screen();
        System.out.println("screen: " + shown);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            // Trimming and splitting a blank line gives one empty word, so a blank line is skipped
            // just like a line starting with #.
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            if (words[0].equals("result")) {
                // Needs both codes. The words after them are the key=value pairs, so "result 64206
                // -1 access_token=t" passes 64206, -1 and one pair.
                String[] pairs = new String[words.length - 3];
                System.arraycopy(words, 3, pairs, 0, pairs.length);
                host.result(Integer.parseInt(words[1]), Integer.parseInt(words[2]), pairs);
            } else if (words[0].equals("choose")) {
                // Seven characters drop "choose " and keep any inner spaces, so "choose Buy now"
                // gives "Buy now".
                host.choose(line.trim().substring(7));
            } else if (words[0].equals("back")) {
                host.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                call(words);
            }
            host.settle();
            if (!host.screen().equals(shown)) System.out.println("screen: " + (shown = host.screen()));
        }
    }

    /**
     * Takes the first public LuaBridge method with that name and one parameter per argument word.
     * Overloads with the same count are picked in getMethods order, which Java leaves unspecified.
     * An int parameter is parsed from its word, every other parameter gets the word as a String,
     * and "" stands for an empty string. The null target means only static methods can run.
     */
    private static void call(String[] words) throws Exception {
        for (Method method : LuaBridge.class.getMethods()) {
            if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    String word = words[i + 1].equals("\"\"") ? "" : words[i + 1];
                    args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(word) : word;
                }
                Object value = method.invoke(null, args);
                if (method.getReturnType() != void.class) System.out.println(words[0] + " = " + value);
                return;
            }
        }
        // Reached only when no method matches both name and count; the script goes on with the
        // next line.
        System.out.println("no LuaBridge." + words[0] + " with " + (words.length - 1) + " args");
    }
}
