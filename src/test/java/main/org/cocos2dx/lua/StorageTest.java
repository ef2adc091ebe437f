/*
 * Checks two LuaBridge storage calls end to end. Each call is given its own number, and its answer
 * is read back with lua() under that same number.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class StorageTest extends GameCase {
    @Test
    public void passwordIsSavedAndRestoredFromTheBackup() throws Exception {
        LuaBridge.initPasswordPath("/game/", "/game/", "pwd", "pwd.bak");
        LuaBridge.savePassword("secret");
        LuaBridge.getPassword(8);
        assertEquals("secret", lua(8));
        File main = new File(Environment.getExternalStorageDirectory(), "game/pwd");
        // Emptying the main copy makes the next read depend on the second file. The checks then
        // expect both the answer and the main file to hold "secret" again.
        Files.write(main.toPath(), new byte[0]);
        LuaBridge.getPassword(9);
        assertEquals("secret", lua(9));
        assertEquals("secret", new String(Files.readAllBytes(main.toPath())));
    }

    @Test
    public void downLoadImageAnswersOneOrMinusOne() throws Exception {
        String server = startServer();
        File target = new File(Environment.getExternalStorageDirectory(), "image.png");
        LuaBridge.downLoadImage(server + "/file", target.getPath(), 13);
        assertEquals("1", lua(13));
        assertEquals("file body", new String(Files.readAllBytes(target.toPath())));
        LuaBridge.downLoadImage(server + "/missing", target.getPath(), 14);
        assertEquals("-1", lua(14));
    }
}
