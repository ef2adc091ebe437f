/*
 * Covers Facebook and LINE login and Facebook sharing. Each call starts an activity, Host.result
 * answers it under the request code it waits on with key=value extras, and the test reads the Lua
 * answer. Logouts are checked through each SDK's current token, which login sets and logout
 * clears.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.facebook.AccessToken;
import com.linecorp.linesdk.api.LineApiClient;

import org.junit.Test;

public class SignInTest extends GameCase {
    @Test
    public void facebookLoginGivesIdAndTokenAndLogoutDropsThem() throws Exception {
        LuaBridge.facebookLogin(5);
        run();
        // user_id and access_token come back as fb_id and fb_token in the JSON handed to id 5.
        host.result(64206, Activity.RESULT_OK, "user_id=1001", "access_token=fb-token");
        assertEquals("{\"fb_id\":\"1001\",\"fb_token\":\"fb-token\"}", lua(5));
        assertNotNull(AccessToken.getCurrentAccessToken());
        LuaBridge.facebookLogout();
        run();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookLoginCancelledOrFailed() throws Exception {
        LuaBridge.facebookLogin(6);
        run();
        host.result(64206, Activity.RESULT_CANCELED);
        // A cancelled login answers User Cancel.
        assertEquals("User Cancel", lua(6));
        LuaBridge.facebookLogin(7);
        run();
        host.result(64206, Activity.RESULT_OK, "error=denied");
        // An error extra reaches Lua as the exception's text.
        assertEquals("com.facebook.FacebookException: denied", lua(7));
    }

    @Test
    public void lineLoginGivesTheTokenAndLogoutSignsOut() throws Exception {
        LuaBridge.lineLogin(29);
        run();
        host.result(20181224, Activity.RESULT_OK, "access_token=line-token");
        // The access token alone is the answer, with no JSON around it.
        assertEquals("line-token", lua(29));
        assertNotNull(LineApiClient.currentAccessToken);
        LuaBridge.lineLogout();
        run();
        assertNull(LineApiClient.currentAccessToken);
    }

    @Test
    public void lineLoginCancelledOrFailedGivesMinusOne() throws Exception {
        LuaBridge.lineLogin(30);
        run();
        host.result(20181224, Activity.RESULT_CANCELED);
        // LINE answers -1 both on cancel and on an error.
        assertEquals("-1", lua(30));
        LuaBridge.lineLogin(31);
        run();
        host.result(20181224, Activity.RESULT_OK, "error=server down");
        assertEquals("-1", lua(31));
    }

    @Test
    public void shareFaceBookAnswersSuccessCancelOrError() throws Exception {
        LuaBridge.shareFaceBook("https://game.example", 1, 19);
        run();
        // Type 1 shares a link, passed on as the link extra.
        assertEquals("https://game.example", lastStarted().getStringExtra("link"));
        host.result(10010, Activity.RESULT_OK, "post_id=p1");
        assertEquals("SUCCESS", lua(19));
        LuaBridge.shareFaceBook(photo().getPath(), 2, 20);
        run();
        // Type 2 shares the file at that path as a single photo.
        assertEquals(1, lastStarted().getIntExtra("photos", 0));
        host.result(10010, Activity.RESULT_CANCELED);
        assertEquals("USER CANCEL", lua(20));
        LuaBridge.shareFaceBook("https://game.example", 1, 21);
        run();
        host.result(10010, Activity.RESULT_OK, "error=offline");
        // The error is reported as the exception's text.
        assertEquals("com.facebook.FacebookException: offline", lua(21));
    }
}
