/*
 * Drives a libGDX game inside a Robolectric activity by acting as its GL thread. The constructor
 * feeds the surface callbacks a proxy GL10. Each step advances the shadowed system clock by 100
 * ms, renders one frame and drains the main looper. Tests read the game screen's private fields by
 * reflection, wait on conditions frame by frame, and inject touches that the next frame handles.
 * Everything runs on the test thread, and the activity, its AndroidGraphics and the virtual clock
 * are the state shared across calls.
 */
package com.sylanix.apps.ludov2.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs a PlayActivity (or a subclass) under Robolectric with its real game: the test plays the GL
 * thread, giving the surface and drawing frames of 0.1 s on the virtual clock, and touches the
 * view as a finger would.
 */
public class GameDriver<T extends PlayActivity> {

    /**
     * Surface size in pixels passed to onSurfaceChanged; HEIGHT also flips touch y from game
     * coordinates, with the origin at bottom-left, to view coordinates, with the origin at
     * top-left.
     */
    public static final int WIDTH = 480, HEIGHT = 800;

    /**
     * Every GL call on this proxy does nothing and returns null, except glGetString, which returns
     * an ES 2.0 version string whatever name is asked for.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);

    public final T activity;
    private final AndroidGraphics graphics;

    /**
     * Starts the activity with the intent (resumed and visible) and creates the game.
     */
    public GameDriver(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the game view exists
        // before the surface callbacks below.
        activity = Robolectric.buildActivity(type, intent).setup().get();
        graphics = (AndroidGraphics) activity.getGraphics();
        // Created, then changed, the order a real GL thread uses, so the game is sized to WIDTH x
        // HEIGHT before its first frame; idle() then runs whatever those callbacks posted to the
        // main looper.
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
        idle();
    }

    /**
     * Per frame: clock first, then draw, then idle, so the frame sees 0.1 s elapsed and anything
     * it posts to the UI thread (dialogs, activity starts) runs before the next frame; zero or a
     * negative count draws nothing.
     */
    public void step(int frames) {
        for (int i = 0; i < frames; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            graphics.onDrawFrame(GL);
            idle();
        }
    }

    /**
     * Steps until the condition holds; false if it still fails after maxFrames.
     */
    public boolean stepUntil(Callable<Boolean> condition, int maxFrames) throws Exception {
        // The condition is checked before each frame, so one that already holds costs no frame;
        // with maxFrames 3 it draws at most 3 frames and checks 4 times.
        for (int i = 0; i < maxFrames; i++) {
            if (condition.call())
                return true;
            step(1);
        }
        return condition.call();
    }

    /**
     * Draws frames (the network answering meanwhile) until the condition holds, for a minute at most.
     */
    public void until(Callable<Boolean> condition) throws Exception {
        // The limit is real time, 60 s by System.currentTimeMillis, not frames, so background
        // network replies can arrive while frames keep drawing; the 1 ms sleep lets those threads
        // run, and on expiry the test fails with "timed out" instead of returning false.
        for (long end = System.currentTimeMillis() + 60000; !condition.call(); step(1)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    /**
     * A finger down and up at a point in the game's coordinates (y up), handled in the next frame.
     */
    public void touch(float x, float y) {
        // Down and up share one timestamp, and y is flipped, e.g. game y 100 becomes 700 on the
        // 800-pixel view; each event is recycled after dispatch because obtain takes it from a
        // pool.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, HEIGHT - y, 0);
            graphics.getView().dispatchTouchEvent(event);
            event.recycle();
        }
        // The backend queues touches and handles them in its render loop, so one frame is drawn to
        // deliver them.
        step(1);
    }

    public void touch(Actor actor) {
        // Touches the centre of the actor's bounds, e.g. x 40 and width 100 give x 90; getX and
        // getY are used as given, relative to the actor's parent.
        touch(actor.getX() + actor.getWidth() / 2, actor.getY() + actor.getHeight() / 2);
    }

    /**
     * A field of the game screen, e.g. "gameDice", "realDices", "closeButton" or "gameStatus".
     */
    @SuppressWarnings("unchecked")
    public <F> F screen(String field) throws Exception {
        // getDeclaredField finds only fields declared on the screen's own runtime class, not
        // inherited ones, and an unknown name throws NoSuchFieldException; the cast to F is
        // unchecked, so a wrong type fails at the caller.
        Object screen = activity.snlGame.screen;
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (F) f.get(screen);
    }

    /**
     * The game screen's state, e.g. "WAITING_OFFLINE_THROW_DICE".
     */
    public String state() throws Exception {
        // toString of the status value, which for an enum is its constant name.
        return screen("gameStatus").toString();
    }

    /**
     * Leaves by the close button, through the exit popup's YES while the match runs.
     */
    public void exitByCloseButton() throws Exception {
        // When the close button ends the activity directly, the popup step is skipped; otherwise
        // the latest dialog is taken as the exit popup, its YES is clicked, and one frame lets the
        // game react.
        touch((Actor) screen("closeButton"));
        if (!activity.isFinishing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_yes).performClick();
            step(1);
        }
    }

    public static void idle() {
        // Runs every task now due on the paused main looper; without this, posted UI work never
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
