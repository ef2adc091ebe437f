/*
 * Tests drive everything through settle: each pass runs the main looper, then step moves the
 * activity stack on. step answers permission requests and returns finished activities' results.
 * Intents to other apps are parked in waiting until a test calls result for their request code.
 * The static Cocos2dxLuaJavaBridge.calls list records everything sent to Lua: start clears it, and
 * await, find and the no-argument settle read it, so every Host in a test sees the same list.
 * choose and screen act on the latest AlertDialog.
 */
package main.org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Android's part, for the start and the tests: launches GameBase under Robolectric with mounted
 * storage and the manifest's permissions granted, starts this app's own activities, hands a
 * finished one's result to the activity that started it, hands other apps' answers to the activity
 * waiting for them, allows the permissions an activity asks for, and waits for the work a call sets
 * off.
 */
public class Host {
    /** Every activity intent started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * The order in which choose taps and screen lists a dialog's buttons.
     */
    private static final int[] DIALOG_BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
    /**
     * Activities in start order: game sits at index 0 and is never removed, and the top is the
     * last entry.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * Maps a child activity to the activity on top when it started and its request code, so its
     * result can be delivered when it finishes.
     */
    private final Map<Activity, Object[]> startedFor = new HashMap<>();
    /**
     * Maps a request code to the activity that started it and the request intent; a second request
     * with the same code replaces the first.
     */
    private final Map<Integer, Object[]> waiting = new HashMap<>();
    /**
     * Holds the permission requests already answered, so each is granted only once even though
     * getLastRequestedPermission keeps returning it.
     */
    private final Set<PermissionsRequest> answered = new HashSet<>();
    GameBase game;

    public GameBase start(Intent launch) throws Exception {
        // Mounted storage and the granted permissions are set before the activity is built,
        // because setup runs its creation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        // A device answers "" where Robolectric's telephony answers null.
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperatorName("");
        shadowOf(telephony).setSimCountryIso("");
        // A device decodes no picture from data that is none.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // FileProvider keeps its roots while its class lives, and each test has new storage folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The call list is static and outlives each test, so it is emptied before the game can
        // make calls.
        Cocos2dxLuaJavaBridge.calls.clear();
        // setup() takes the activity from create through resume.
        game = Robolectric.buildActivity(GameBase.class, launch).setup().get();
        stack.add(game);
        // Lets the work posted during start, and any activities it launches, settle before
        // returning.
        settle(() -> false, 0);
        return game;
    }

    /** Runs the main looper and the activities' comings and goings until done() or maxMillis. */
    public void settle(BooleanSupplier done, long maxMillis) {
        // With maxMillis 0 the deadline has already arrived, so the loop ends at the first idle
        // pass after it.
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = step();
            // A pass that moved something always loops again, even past the deadline. For example,
            // start's settle(() -> false, 0) keeps looping while activities start or finish, then
            // returns on the first idle pass.
            if (done.getAsBoolean() || (!moved && System.currentTimeMillis() > end)) return;
            if (!moved) try {
                // An idle pass sleeps 20 ms, so work on other threads, such as uploads, can
                // progress before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait early.
                return;
            }
        }
    }

    /** Waits for the work of a Lua call: until Lua has heard nothing new for a second. */
    public void settle() {
        // Starting at -1 makes the first check record the size and start the quiet timer.
        int[] seen = {-1};
        long[] quietSince = {0};
        settle(() -> {
            if (Cocos2dxLuaJavaBridge.calls.size() != seen[0]) {
                seen[0] = Cocos2dxLuaJavaBridge.calls.size();
                quietSince[0] = System.currentTimeMillis();
            }
            // If the last call arrives at time t, the wait returns just after t + 1000 ms; the
            // 5000 ms cap only ends the wait on an idle pass.
            return System.currentTimeMillis() - quietSince[0] > 1000;
        }, 5000);
    }

    /** Waits up to 5 s for a Lua call that starts with prefix, and returns the rest of it, or null. */
    public String await(String prefix) {
        settle(() -> find(prefix) != null, 5000);
        // Looked up again because settle may have returned on its deadline, in which case this
        // gives null.
        return find(prefix);
    }

    private static String find(String prefix) {
        // Iterates while holding the list's monitor, so code that adds under the same lock cannot
        // change the list mid-scan.
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (String call : Cocos2dxLuaJavaBridge.calls) {
                // The earliest matching call wins, and only the text after the prefix is returned.
                if (call.startsWith(prefix)) return call.substring(prefix.length());
            }
        }
        return null;
    }

    private boolean step() {
        List<IntentForResult> news = new ArrayList<>();
        // Only intents started by game are read. Each is inserted at the front, so news holds them
        // in the reverse of the order they are handed out.
        for (IntentForResult next; (next = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            news.add(0, next);
        }
        for (IntentForResult next : news) {
            started.add(next.intent);
            System.out.println("activity started: " + next.intent.toUri(0));
            // The top is read before this intent's own activity is pushed, so it becomes the
            // parent.
            Activity top = stack.get(stack.size() - 1);
            ComponentName component = next.intent.getComponent();
            // Activities of this app are built and pushed onto the stack; a class name that cannot
            // be loaded is turned into an IllegalStateException.
            if (component != null && component.getPackageName().equals(game.getPackageName())) {
                try {
                    Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                    Activity child = Robolectric.buildActivity(type, next.intent).setup().get();
                    stack.add(child);
                    startedFor.put(child, new Object[]{top, next.requestCode});
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (next.requestCode >= 0) {
                waiting.put(next.requestCode, new Object[]{top, next.intent});
            }
        }
        boolean moved = !news.isEmpty();
        // The user allows what an activity asks for: each answer is PERMISSION_GRANTED, 0.
        for (Activity asking : new ArrayList<>(stack)) {
            PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
            // add returns false for a request seen before, so repeats are skipped.
            if (asked != null && answered.add(asked)) {
                // Granted in the application first, so later permission checks agree with the
                // answer.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                moved = true;
            }
        }
        for (Activity child : new ArrayList<>(stack)) {
            // game is never popped. Any other finishing activity is removed, and its result goes
            // to the parent recorded when it started, under that request code.
            if (child != game && child.isFinishing()) {
                stack.remove(child);
                Object[] parent = startedFor.remove(child);
                shadowOf((Activity) parent[0]).callOnActivityResult((Integer) parent[1],
                        shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                moved = true;
            }
        }
        // True when anything started, was answered or finished during this pass.
        return moved;
    }

    /**
     * Another app's answer to the request waiting under requestCode: key=value string extras,
     * data=URI the data, output=FILE the file it wrote where the request asked. A crop that was to
     * return its data, and is given no data=URI, returns the requested picture scaled to the size
     * asked.
     */
    public void result(int requestCode, int resultCode, String... pairs) throws Exception {
        // Removed so each request is answered at most once; a code that nothing waits for is only
        // printed.
        Object[] waiter = waiting.remove(requestCode);
        if (waiter == null) {
            System.out.println("nothing waits for request " + requestCode);
            return;
        }
        Intent request = (Intent) waiter[1];
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Intent answer = new Intent();
        for (String pair : pairs) {
            // The key ends at the first '=', so the value may contain more: error=server down
            // gives key error and value server down.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(key.length() + 1);
            if (key.equals("data")) {
                answer.setData(Uri.parse(value));
            } else if (key.equals("output")) {
                // Writes the given file into the URI that the request passed as its output extra.
                try (OutputStream output = resolver.openOutputStream(request.getParcelableExtra("output"))) {
                    Files.copy(Paths.get(value), output);
                }
            } else {
                // Any other pair becomes a string extra.
                answer.putExtra(key, value);
            }
        }
        // Applies only to an OK answer, for a request with return-data true, when no data=URI was
        // given.
        if (resultCode == Activity.RESULT_OK && request.getBooleanExtra("return-data", false)
                && answer.getData() == null) {
            Bitmap picture = BitmapFactory.decodeStream(resolver.openInputStream(request.getData()));
            // A missing outputX or outputY is read as 0.
            answer.putExtra("data", Bitmap.createScaledBitmap(picture,
                    request.getIntExtra("outputX", 0), request.getIntExtra("outputY", 0), true));
        }
        // Delivered to the activity that made the request, which may no longer be the top.
        shadowOf((Activity) waiter[0]).callOnActivityResult(requestCode, resultCode, answer);
    }

    /** Taps the item or button labelled so in the dialog on screen. */
    public void choose(String label) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // A dialog without a list has null items, so only its buttons are tried.
        for (int i = 0; items != null && i < items.length; i++) {
            if (label.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Buttons are tried in DIALOG_BUTTONS order; a label that matches nothing taps nothing.
        for (int which : DIALOG_BUTTONS) {
            if (dialog.getButton(which) != null && label.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                return;
            }
        }
    }

    /** The views shown on the top activity, and the dialog over it. */
    public String screen() {
        StringBuilder shown = new StringBuilder();
        // Only the top activity's content is described.
        describe(stack.get(stack.size() - 1).findViewById(android.R.id.content), shown);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A dialog is added only while it is showing, giving something like FrameLayout ImageView
        // | dialog: Camera Local [Cancel].
        if (dialog != null && dialog.isShowing()) {
            shown.append("| dialog:");
            CharSequence[] items = shadowOf(dialog).getItems();
            for (int i = 0; items != null && i < items.length; i++) shown.append(' ').append(items[i]);
            for (int which : DIALOG_BUTTONS) {
                // Hidden buttons are left out.
                if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE) {
                    shown.append(" [").append(dialog.getButton(which).getText()).append(']');
                }
            }
        }
        return shown.toString();
    }

    private static void describe(View view, StringBuilder shown) {
        // A hidden view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        shown.append(view.getClass().getSimpleName()).append(' ');
        // Walks depth first, with children in index order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
