/*
 * Acts as a single shared registry between the main activity, Java plugins and native code.
 * Plugins are created by reflection from a class name and cached by that name. Names registered
 * for the life cycle are instantiated in onCreate and receive later life-cycle events. Request
 * codes route onActivityResult to one plugin. Work bound for the GL thread is queued on the
 * GLSurfaceView, but is buffered while paused and flushed on Resume. onCreate must run before
 * runOnGLThread, notifyDownStack or getMainActivity are relied on, because it stores the activity
 * and the view.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 插件内部 工具类
 */
public class PluginUtils {

    private final static String TAG = "PluginUtils";

    private static PluginUtils sInstance = new PluginUtils();

    private PluginUtils() {}

    public static PluginUtils getInstance() {
        return sInstance;
    }

    /**
     * Maps each handed-out request code to the plugin waiting for its activity result; an entry is
     * removed once its result is delivered.
     */
    private Hashtable<Integer, InterfacePlugin> resultTable =   new Hashtable<>();
    /**
     * Keyed by the exact name string passed in, so the slash form and the dotted form of one class
     * are separate entries.
     */
    private Hashtable<String, InterfacePlugin>  loadedPlugins = new Hashtable<>();

    private List<String>    lifeCyclePlugins = new ArrayList<String>();
    private GLSurfaceView   mGLSurfaceView = null;
    private Activity        mActivity = null;
    private volatile boolean isPaused = false;
    /**
     * Guarded both by the synchronized wrapper and by explicit synchronized blocks on this list,
     * which keep the pause check and the enqueue atomic.
     */
    private List<Runnable>  cacheQueue = Collections.synchronizedList(new ArrayList<Runnable>());

    /**
     * 返回插件的请求码
     * @param instance 插件类的实例
     * @return 插件的请求码
     */
    public int registerRequestCode(InterfacePlugin instance, int requestCodeSuggested) {
        int requestCode = requestCodeSuggested;
        while (resultTable.containsKey(requestCode)) requestCode++;
        resultTable.put(requestCode, instance);
        return requestCode;
    }

    public void registerLifeCycle(String classFullName) {
        // Prevents duplicate names, so each plugin receives each life-cycle event once from
        // onCreate.
        if(lifeCyclePlugins.contains(classFullName)) return;
        lifeCyclePlugins.add(classFullName);
    }

    /**
     * 根据类名字符串，新建插件类的实例
     * @param classFullName 类名字符串
     * @return 插件类的实例
     */
    public InterfacePlugin getPluginByName(String classFullName) {
        if(loadedPlugins.containsKey(classFullName)) {
            return loadedPlugins.get(classFullName);
        }

        Log.i(TAG, "class name : ----" + classFullName + "----");

        Class  pluginClass = null;
        try {
            // Slashes become dots for class lookup, so "a/b/C" loads class a.b.C while the cache
            // key stays "a/b/C".
            pluginClass = Class.forName(classFullName.replace('/', '.'));

            Log.e("getPluginByName","Class.forName(fullName) success");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class " + classFullName + " not found.");
            return null;
        }
        try {
            Log.e("getPluginByName", "cin");
            // Requires a public no-argument constructor; any failure here returns null and nothing
            // is cached, so a later call retries.
            InterfacePlugin plugin = (InterfacePlugin) pluginClass.getDeclaredConstructor().newInstance();
            if(plugin != null) {
                Log.e("getPluginByName","success");
                loadedPlugins.put(classFullName, plugin);
            }
            return plugin;
        } catch (Exception e) {
            Log.e("getPluginByName","defult");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据类名字符串，删除已缓存的插件类的实例
     * @param classFullName 类名字符串
     */
    public void removePluginByName(String classFullName) {
        // Plugins registered for the life cycle stay cached; only others get Destroy with a null
        // bundle and are evicted.
        if(loadedPlugins.containsKey(classFullName) &&
                (!lifeCyclePlugins.contains(classFullName))) {
            loadedPlugins.get(classFullName).onLifeCycle
                    (InterfacePlugin.ActivityLifeCycle.Destroy, null);
            loadedPlugins.remove(classFullName);
        }
    }

    /**
     * 返回主Activity的实例，供插件回调
     * @return 主Activity的实例
     */
    public Activity getMainActivity() {
        return mActivity;
    }

    /**
     * 放到 GL 线程执行，暂停期间先缓存
     */
    public void runOnGLThread(Runnable runnable) {
        synchronized (cacheQueue) {
            if (isPaused) {
                cacheQueue.add(runnable);
            } else {
                // mGLSurfaceView is only set in onCreate, so this path needs onCreate to have run
                // first.
                mGLSurfaceView.queueEvent(runnable);
            }
        }
    }

    /**
     * 供主Activity在onCreate中回调
     * @param activity 主Activity的实例
     * @param bundle 主Activity的其他参数
     */
    public void onCreate(Activity activity, GLSurfaceView glSurfaceView, Bundle bundle) {
        mActivity = activity;
        mGLSurfaceView = glSurfaceView;

        //Note: must traversal the list like this, or will throw an 'ConcurrentModificationException'
        Iterator<String> iterator = lifeCyclePlugins.iterator();
        while (iterator.hasNext()) {
            InterfacePlugin plugin = getPluginByName(iterator.next());
            if (plugin != null) {
                try {
                    Log.e("plugin.onLifeCycle","ActivityLifeCycle.Create");
                    plugin.onLifeCycle(InterfacePlugin.ActivityLifeCycle.Create, bundle);
                } catch (Exception e) {
                    // A plugin whose Create handler throws is dropped from the life-cycle list but
                    // remains cached in loadedPlugins.
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }

        // Cleared after plugins are created, so runnables posted during creation are still
        // buffered rather than queued.
        isPaused = false;
    }

    /**
     * 分发onActivityResult，通知插件处理结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回结果
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultTable.containsKey(requestCode)) {
            // A direct match goes only to the plugin that claimed the code, and the code is freed
            // for reuse.
            resultTable.get(requestCode).onActivityResult(requestCode, resultCode, data);
            resultTable.remove(requestCode);
            return true;
        }

        //Note: must traversal the list like this, or will throw an 'ConcurrentModificationException'
        Iterator<String> iterator = lifeCyclePlugins.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            InterfacePlugin plugin = loadedPlugins.get(name);
            if (plugin != null) {
                plugin.onActivityResult(requestCode, resultCode, data);
            } else {
                // Names with no cached instance are pruned; otherwise every cached life-cycle
                // plugin sees the result and false is still returned.
                iterator.remove();
            }
        }

        return false;
    }

    /**
     * 供主Activity生命周期分发，通知插件对应的周期（具体周期详见ActivityLifeCycle）
     * @param lifeCycle 生命周期（具体周期详见ActivityLifeCycle）
     * @param bundle 生命周期附带的参数
     */
    public void onLifeCycle(InterfacePlugin.ActivityLifeCycle lifeCycle, Bundle bundle) {

        if(lifeCycle.equals(InterfacePlugin.ActivityLifeCycle.Pause))
        {
            // From here until Resume, runOnGLThread buffers runnables instead of queuing them.
            isPaused = true;
        }
        else
        if(lifeCycle.equals(InterfacePlugin.ActivityLifeCycle.Resume))
        {
            synchronized (cacheQueue) {
                // Flag reset and draining happen under the same lock, so no runnable can be
                // buffered after the flush and left behind.
                isPaused = false;
                for(Runnable runnable : cacheQueue)
                {
                    mGLSurfaceView.queueEvent(runnable);
                }
                cacheQueue.clear();
            }
        }

        for (String pluginKey : loadedPlugins.keySet()) {
            // The key is already cached, so this returns the stored instance; every cached plugin
            // gets the event, not only life-cycle ones.
            getPluginByName(pluginKey).onLifeCycle(lifeCycle, bundle);
        }

        if(lifeCycle == InterfacePlugin.ActivityLifeCycle.Destroy) {
            // Both tables are emptied after Destroy is dispatched; resultTable keeps any
            // outstanding request codes.
            loadedPlugins.clear();
            lifeCyclePlugins.clear();
        }
    }

    /**
     * 插件结果回调（native 实现）
     */
    public static native void onPluginResult(int requestCode, int resultCode, String json);

    /**
     * 把 onPluginResult 放到 gl thread 中执行
     */
    public static void onPluginResultAsync(final int requestCode, final int resultCode, final String json) {
        sInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Runs the native callback on the GL thread, or later after Resume if posted while
                // paused.
                onPluginResult(requestCode, resultCode, json);
            }
        });
    }

    /**
     * 给主Activity设置带 isDownStack 标记的 Intent
     */
    public static void notifyDownStack() {
        Intent intent = new Intent();
        intent.putExtra("plugin", true);
        intent.putExtra("isDownStack", true);
        // Replaces the main activity's intent with one carrying plugin and isDownStack set to
        // true; needs onCreate to have stored the activity.
        sInstance.getMainActivity().setIntent(intent);
    }

    /**
     * 卸载插件
     */
    public static void unloadPlugin(InterfacePlugin plugin) {
        // Converts the dotted class name to the slash form, so it only matches plugins loaded
        // under that slash-form key.
        sInstance.removePluginByName(plugin.getClass().getName().replace(".", "/"));
    }

    /**
     * 加载插件
     */
    public static InterfacePlugin loadPlugin(String classNameSlash) {
        return sInstance.getPluginByName(classNameSlash);
    }

}
