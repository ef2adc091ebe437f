/*
 * Walks pickImage end to end: Lua asks, the chooser is tapped through Host.choose, and the
 * gallery, camera and crop answers come from Host.result. The upload reaches the local server from
 * startServer, whose echo of the multipart fields becomes the Lua answer. Type 0 passes through a
 * crop before uploading, while type 1 uploads directly. A failure answers -1, a busy launcher
 * answers 2, and a cancel releases the function without answering.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.ads.PhotoLauncher;

public class PhotoTest extends GameCase {
    @Test
    public void localTypeZeroIsPickedCroppedAndUploaded() throws Exception {
        pickImageAndChoose(startServer() + "/upload", 42, 0, 5, "Local");
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastStarted().getData());
        // Answers the gallery request parked under 1002 with the photo's file URI.
        host.result(1002, -1, "data=" + Uri.fromFile(photo()));
        awaitStarted("com.android.camera.action.CROP");
        // The crop is answered OK with no data=URI, so Host supplies the scaled picture if the
        // crop asked to return its data.
        host.result(1003, -1);
        // Matches the server's echo, such as mid=42 type=0 icon=5321 bytes; a size of zero fails.
        assertTrue(lua(5).matches("mid=42 type=0 icon=[1-9]\\d* bytes"));
    }

    @Test
    public void cameraTypeZeroIsCroppedThroughAContentUriAndUploaded() throws Exception {
        pickImageAndChoose(startServer() + "/upload", 46, 0, 9, "Camera");
        // output= copies the photo into the URI the camera request gave as its output.
        host.result(1001, -1, "output=" + photo());
        awaitStarted("com.android.camera.action.CROP");
        // The crop receives the camera picture through a content URI, not a file URI.
        assertEquals("content", lastStarted().getData().getScheme());
        host.result(1003, -1);
        assertTrue(lua(9).matches("mid=46 type=0 icon=[1-9]\\d* bytes"));
    }

    @Test
    public void cameraTypeOneIsUploadedByAppActivity() throws Exception {
        pickImageAndChoose(startServer() + "/upload", 43, 1, 6, "Camera");
        host.result(1001, -1, "output=" + photo());
        assertTrue(lua(6).matches("mid=43 type=1 icon=[1-9]\\d* bytes"));
    }

    @Test
    public void localOpensTheGalleryOnceStorageIsAllowed() {
        // Storage is denied first; Host grants it when the activity asks, and only then does the
        // gallery open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickImageAndChoose("http://127.0.0.1:1/upload", 47, 1, 10, "Local");
        awaitStarted("android.intent.action.PICK");
        assertEquals("android.intent.action.PICK", lastStarted().getAction());
    }

    @Test
    public void failedUploadsAnswerMinusOne() throws Exception {
        String noServer = "http://127.0.0.1:1/upload";
        // Nothing is expected to answer on port 1, so this upload fails.
        pickLocal(noServer, 48, 1, 11, photo());
        assertEquals("-1", lua(11));
        // The server is reachable, but the file is not a picture, and the answer is still -1.
        pickLocal(startServer() + "/upload", 49, 1, 12, File.createTempFile("notes", ".txt"));
        assertEquals("-1", lua(12));
        pickLocal(noServer, 50, 0, 13, photo());
        awaitStarted("com.android.camera.action.CROP");
        host.result(1003, -1);
        assertEquals("-1", lua(13));
        pickLocal(noServer, 51, 0, 14, photo());
        awaitStarted("com.android.camera.action.CROP");
        // A crop answered with a data URI also answers -1 when the upload cannot connect.
        host.result(1003, -1, "data=" + Uri.fromFile(photo()));
        assertEquals("-1", lua(14));
    }

    /** Lua asks for a photo, the user taps Local, and the gallery answers with this file. */
    private void pickLocal(String url, int uid, int type, int luaFunctionId, File file) throws Exception {
        pickImageAndChoose(url, uid, type, luaFunctionId, "Local");
        host.result(1002, -1, "data=" + Uri.fromFile(file));
    }

    /** Lua asks for a photo, and the user taps label in the chooser. */
    private void pickImageAndChoose(String url, int uid, int type, int luaFunctionId, String label) {
        LuaBridge.pickImage(url, uid, type, luaFunctionId);
        // The first run() puts the chooser on screen; the second lets the choice start its
        // activity.
        run();
        host.choose(label);
        run();
    }

    @Test
    public void busyAnswersTwoWithoutAChooser() {
        // isBusy is static, so the finally below resets it for the other tests.
        PhotoLauncher.isBusy = true;
        try {
            LuaBridge.pickImage("http://127.0.0.1:1/upload", 44, 1, 7);
            // A busy launcher answers 2 at once, without showing a chooser.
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
        // After the release, function 8 is never answered: the await runs out and gives null.
        assertNull(lua(8));
        assertTrue(host.started.isEmpty());
    }
}
