/*
 * Each test class extends this to get a fresh Host and game before every test, since JUnit builds
 * a new instance for each test. Tests act on the game through LuaBridge, then read results with
 * lua, run and awaitStarted, which all go through the same Host waits. startServer is optional,
 * and its server is stopped after the test.
 */
package main.org.cocos2dx.lua;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** A started GameBase for each test, Lua's answers, and a server on 127.0.0.1 when a test needs one. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    final Host host = new Host();
    GameBase game;
    private HttpServer server;

    @Before
    public void startGame() throws Exception {
        // Every test starts from a plain ACTION_MAIN launch.
        game = host.start(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /** The value Lua function id was handed, waiting up to 5 s; null if none. */
    String lua(int id) {
        // The trailing space keeps id 1 from matching the call for id 12, and the first call to
        // that id wins.
        return host.await("lua function " + id + " <- ");
    }

    /** Runs what the calls so far posted. */
    void run() {
        // The wait is never done and has no time allowance, so it loops only while a pass still
        // moves something.
        host.settle(() -> false, 0);
    }

    Intent lastStarted() {
        // Throws if nothing has been started yet.
        return host.started.get(host.started.size() - 1);
    }

    /** Waits up to 5 s until the intent last started has this action. */
    void awaitStarted(String action) {
        // Checks only the latest start, so an earlier intent with this action does not count.
        host.settle(() -> !host.started.isEmpty() && action.equals(lastStarted().getAction()), 5000);
    }

    /**
     * Starts a server on 127.0.0.1 and returns its address: GET /file answers "file body", other
     * GETs 404, a POST answers the multipart fields it read ("mid=1 type=0 icon=N bytes").
     */
    String startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "file body".getBytes(StandardCharsets.UTF_8);
            // A GET reply depends only on the path; a POST overrides both the status and the body.
            int status = exchange.getRequestURI().getPath().equals("/file") ? 200 : 404;
            if (exchange.getRequestMethod().equals("POST")) {
                String boundary = exchange.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
                // ISO-8859-1 maps each byte to one char, so a file part's length in chars equals
                // its byte count.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                StringBuilder fields = new StringBuilder();
                // Group 1 is the field name, and group 2 is present only for a file part. Header
                // lines are skipped up to the blank line, and group 3 is the content up to the
                // next boundary; DOTALL lets binary content span lines.
                Pattern part = Pattern.compile("name=\"(\\w+)\"(; filename=\"[^\"]*\")?\r\n(?:.*\r\n)*?\r\n(.*?)\r\n--" + Pattern.quote(boundary), Pattern.DOTALL);
                for (Matcher m = part.matcher(body); m.find(); ) {
                    // A file part is reported by size, so an icon of 1234 bytes gives icon=1234
                    // bytes; a plain field is reported by its value.
                    fields.append(m.group(1)).append('=').append(m.group(2) == null ? m.group(3) : m.group(3).length() + " bytes").append(' ');
                }
                // trim drops the space left after the last field.
                reply = fields.toString().trim().getBytes(StandardCharsets.UTF_8);
                // Any POST answers 200, whatever its path.
                status = 200;
            }
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Tests append a path such as /upload or /file to this base address.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A 640x400 PNG photo. */
    static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // The image is all black, since a new BufferedImage is zero-filled.
        ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
