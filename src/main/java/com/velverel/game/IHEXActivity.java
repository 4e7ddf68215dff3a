/*
 * Clears any network controller left in slot 0, registers the plugin lifecycle handlers, then runs
 * the base activity's onCreate.
 */
package com.velverel.game;

import android.os.Bundle;

import com.velverel.koz.NetController;
import com.velverel.lib.VelverelActivity;
import com.velverel.plugin.PluginUtils;

public class IHEXActivity extends VelverelActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controller array is static, so this stops a recreated activity from inheriting a
		// live connection in slot 0.
		NetController.destroyInstance(0);
		
		// These registrations come before super.onCreate, so they are already in place when the
		// base class's onCreate runs.
		PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginTalkingData");
		PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginFacebook");
		PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginAppsflyer");
		PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginFirebase");
		PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginGoogleAnalytics");
		PluginUtils.getInstance().registerLifeCycle("com/velverel/plugin/PluginApkObb");
		
		super.onCreate(savedInstanceState);
	}
}
