/*
 * Contract between the plugin loader and each plugin: configuration and debug switches flow in,
 * the game issues commands as a request code, a function number and JSON parameters, and activity
 * events are relayed.
 */
package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 插件接口，每个插件都实现它，由 PluginUtils 加载并分发
 */
public interface InterfacePlugin {

    enum ActivityLifeCycle {
        Create,
        Resume,
        Pause,
        Destroy
    }

    int getPluginFunc();

    String getPluginInfo();

    void setDebugMode(boolean debug);

    void changeConfigs(JSONObject configs);

    void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle bundle);

    void sendCommand(int requestCode, int func, JSONObject commandParam);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
