package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Egret Native engine, which renders no game here. It asks Android whether the
 * device has GL ES 2.0, keeps and logs the game's address, shows a plain black root layout, keeps
 * the app's interfaces by name, lets the game's side (a run or a test) call one with
 * callFromGame, and logs what the app sends to the game.
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private static final int GL_ES_2_0 = 0x20000;

    public final Config config = new Config();
    private final Context context;
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private String gameUrl;

    /** The engine's settings, which the stand-in keeps but does not act on. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        rootFrameLayout = new FrameLayout(context);
        rootFrameLayout.setBackgroundColor(Color.BLACK);
    }

    public boolean checkGlEsVersion() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= GL_ES_2_0;
    }

    public boolean initialize(String gameUrl) {
        this.gameUrl = gameUrl;
        Log.i(TAG, "initialize " + gameUrl);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    /** App to game: the stand-in has no game to run it, so it logs it. */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to game " + name + " " + message);
    }

    /** Game to app: calls the interface that the app registered under that name. */
    public void callFromGame(String name, String message) {
        Log.i(TAG, "from game " + name + " " + message);
        externalInterfaces.get(name).callback(message);
    }

    public void exitGame() {
        Log.i(TAG, "exitGame " + gameUrl);
    }
}
