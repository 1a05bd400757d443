package com.belremex.bdood;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in Robolectric as Android would: starts the launcher activity that the manifest
 * names, starts every activity a screen starts, hands results back to the screen that asked for
 * them, and lets the clock, the main looper and the network run.
 */
public class App {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Intents for screens outside the app (browser, camera, settings), in the order sent. */
    public final List<Intent> external = new ArrayList<>();

    /** A fresh start from the launcher, with the install-time permissions granted. */
    public static App launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        App device = new App();
        device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return device;
    }

    /** Opens one screen directly, as another screen would with this intent. */
    public static App open(Intent intent) {
        App device = new App();
        device.start(intent, -1);
        return device;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity below = stack.isEmpty() ? null : top();
        if (below != null && !below.isFinishing())
            stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        if (below != null && !below.isFinishing())
            stack.get(stack.size() - 2).stop();
    }

    /** The user leaves with the home button and comes back to the top screen. */
    public void homeAndBack() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** One turn: what screens started, what finished, what the main looper holds. */
    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ShadowActivity.IntentForResult next = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
            if (next == null)
                continue;
            String target = next.intent.getComponent() == null ? null : next.intent.getComponent().getPackageName();
            if (stack.get(0).get().getPackageName().equals(target)) {
                start(next.intent, next.requestCode);
            } else {
                external.add(next.intent);
            }
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing())
                continue;
            ActivityController<? extends Activity> controller = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            boolean wasTop = i == stack.size();
            if (wasTop)
                controller.pause();
            if (i > 0 && requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !stack.isEmpty() && !top().isFinishing())
                stack.get(stack.size() - 1).restart().resume();
            controller.stop().destroy();
            return;
        }
    }

    /** Runs the app for up to ms, its clock and real time (threads, timers, the network) alike, until done holds. */
    public boolean runUntil(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms; t += 20) {
            step();
            if (done.getAsBoolean())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        step();
        return done.getAsBoolean();
    }

    /** Runs until cls is the screen on top; returns it. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        if (!runUntil(() -> !stack.isEmpty() && cls.isInstance(top()) && !top().isFinishing(), 15000))
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + (stack.isEmpty() ? "none" : top().getClass().getSimpleName()));
        return cls.cast(top());
    }

    /** The texts the top screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown())
            return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null)
                text = ((EditText) view).getHint();
            if (text.length() > 0)
                out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
