package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads.PhotoLauncher;

public class PhotoTest extends GameCase {
    @Test
    public void localTypeZeroIsPickedCroppedAndUploaded() throws Exception {
        LuaBridge.pickImage(startServer() + "/upload", 42, 0, 5);
        run();
        host.choose("Local");
        run();
        host.result(1002, -1, "data=" + Uri.fromFile(photo()));
        awaitStarted("com.android.camera.action.CROP");
        host.result(1003, -1);
        assertTrue(lua(5).matches("mid=42 type=0 icon=[1-9]\\d* bytes"));
    }

    @Test
    public void cameraTypeOneIsUploadedByAppActivity() throws Exception {
        LuaBridge.pickImage(startServer() + "/upload", 43, 1, 6);
        run();
        host.choose("Camera");
        run();
        host.result(1001, -1, "output=" + photo());
        assertTrue(lua(6).matches("mid=43 type=1 icon=[1-9]\\d* bytes"));
    }

    @Test
    public void busyAnswersTwoWithoutAChooser() {
        PhotoLauncher.isBusy = true;
        try {
            LuaBridge.pickImage("http://127.0.0.1:1/upload", 44, 1, 7);
            assertEquals("2", lua(7));
            assertNull(ShadowAlertDialog.getLatestDialog());
        } finally {
            PhotoLauncher.isBusy = false;
        }
    }

    @Test
    public void cancelReleasesTheLuaFunction() {
        LuaBridge.pickImage("http://127.0.0.1:1/upload", 45, 1, 8);
        run();
        host.choose("Cancel");
        assertNotNull(host.await("lua release 8"));
        assertNull(lua(8));
        assertTrue(host.started.isEmpty());
    }
}
