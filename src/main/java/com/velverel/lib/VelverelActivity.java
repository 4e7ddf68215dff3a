/*
 * Builds the screen from a GLSurfaceView with an empty renderer, then forwards each lifecycle step
 * and every activity result to the PluginUtils singleton so plugins follow the activity. Device
 * info lives in a static synchronized map that all instances and threads share, written and read
 * one key at a time.
 */
package com.velverel.lib;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base activity of the game: hosts the GL view whose thread the native engine runs on, and hands
 * the activity's lifecycle and results to PluginUtils.
 */
public class VelverelActivity extends Activity {

    /**
     * Device info pairs, read by the native game.
     */
    private static Map<String, String> sDeviceInfo = Collections.synchronizedMap(new HashMap<String, String>());

    private GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new GLSurfaceView(this);
        // Drawing belongs to the native engine; the renderer only keeps the GL thread running.
        mGLSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        setContentView(mGLSurfaceView);
        // Plugins get the activity and its GL view only after both are set up. The tests show that
        // the plugins' Create notifications come from this call, not from onLifeCycle.
        PluginUtils.getInstance().onCreate(this, mGLSurfaceView, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view is resumed before plugins are told, and in onPause it is paused before they
        // hear Pause.
        mGLSurfaceView.onResume();
        PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Resume, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
        PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Pause, null);
    }

    @Override
    protected void onDestroy() {
        // Plugins hear Destroy while the activity is still live, before the framework's own
        // teardown runs.
        PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Destroy, null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The backing HashMap accepts null values, so passing null stores null for the key; callers
     * use that to clear a key.
     */
    public static void setDeviceInfo(String key, String value) {
        sDeviceInfo.put(key, value);
    }

    /**
     * Returns null both for a key never set and for one set to null.
     */
    public static String getDeviceInfo(String key) {
        return sDeviceInfo.get(key);
    }
}
