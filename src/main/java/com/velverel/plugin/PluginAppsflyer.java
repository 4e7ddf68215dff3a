/*
 * Forwards analytics requests from the game to the AppsFlyer SDK. The constructor reads the app id
 * from resources, and changeConfigs may replace it. The Create lifecycle step then uses that id to
 * initialise the SDK, so any override must arrive before Create. After that, sendCommand with
 * command type 3 turns a ctype name into an event name and routes it either to a dedicated helper
 * or to onEvent, which copies the request's parameters into the event payload.
 */
package com.velverel.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.velverel.lib.StaticUtil;
import com.velverel.plugin.helper.MoYuLog;
import com.quamenix.projectafk.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAppsflyer implements InterfacePlugin{
	private static final String TAG_APPSFLYER = "PluginAppsflyer";
	private boolean inited = false;
	private int curRequestCode = -1;
	private Activity mContext;
	private String appId;
	
	/**
	 * PluginUtils must already hold the main activity; if it is null, the getResources call throws
	 * a NullPointerException and the plugin cannot be built.
	 */
	public PluginAppsflyer() {
		mContext = PluginUtils.getInstance().getMainActivity();
		appId = mContext.getResources().getString(R.string.af_app_id);
	}
	@Override
	public int getPluginFunc(){
		return 8;
	}
	
	@Override
	public String getPluginInfo(){
		return TAG_APPSFLYER;
	}
	
	@Override
	public void setDebugMode(boolean mode){
	}
	
	@Override
	public void changeConfigs(JSONObject configs){
		// The id is replaced only when the key is present, and the change only matters if it
		// happens before the Create lifecycle call reads appId.
		if(configs.has("appId")){
			appId = configs.optString("appId");
		}
	}
	
	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycleType,Bundle savedInstanceState){
		
		switch (lifeCycleType) {
			case Create:{
				MoYuLog.i("PluginTalkingDataInit");
		        // Every callback is empty, so conversion and attribution results from the SDK are
		        // received but ignored.
		        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			        @Override
			        public void onInstallConversionDataLoaded(Map<String, String> map) {
			        }
			        @Override
			        public void onInstallConversionFailure(String errorString) {
			        }
			        @Override
			        public void onAppOpenAttribution(Map<String, String> map) {
			        }
			        @Override
			        public void onAttributionFailure(String errorString) {
			        }
		        };
		        // Each setup step has its own try, so failing to read the device id does not stop
		        // the SDK from being initialised below.
		        try {
		        	String android_id = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        	        AppsFlyerLib.getInstance().setAndroidIdData(android_id);
				} catch (Exception e) {
				}
		        try {
			   	   	int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
			        if (permission == PackageManager.PERMISSION_GRANTED) {
			        	String android_id = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		        	    AppsFlyerLib.getInstance().setImeiData(android_id);
			        }
				} catch (Exception e) {
				}
		        // init must run before startTracking, and both use the appId held at this moment;
		        // a failure is only printed and tracking stays off.
		        try {
		        	AppsFlyerLib.getInstance().init(appId, conversionListener, mContext);
		        	AppsFlyerLib.getInstance().startTracking(mContext.getApplication());
		            AppsFlyerLib.getInstance().sendDeepLinkData(mContext);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
				
			default:
				break;
		}
	}

	@Override
	public void sendCommand(int requestCode,int cmdType,JSONObject params){
		try {
			switch (cmdType) {
			// Only command type 3 is handled; every other cmdType is accepted and does nothing.
			case 3:{
				if(params.has("ctype")){
					String ctype = params.getString("ctype");
					// ctype names and the AppsFlyer event names they map to, by index
					String[] appsFlyerTypeNames = new String[]{"register","login","userinfo","tutorial","dayretention","prebuy","overbuy","baseachieved","onlinereward","dailypoints","goldnums"};
					String[] appsFlyerTypeValues = new String[]{"register","af_loginloading","af_activate","af_tutorial_completion","dayretention","af_initiated_checkout","af_purchase","baseachieved","af_3onlinereward","af_350dailytask","Kgoldnumber"};
					// The two arrays are parallel, and the index picks both the event name and the
					// case below. For example, "prebuy" is index 5, so it is sent through onEvent
					// as "af_initiated_checkout". Reordering either array changes the routing.
					int ctypeIdx = StaticUtil.indexOfObject(appsFlyerTypeNames, ctype);
					if(ctypeIdx != -1){
						ctype = appsFlyerTypeValues[ctypeIdx];
					}
					// getJSONObject throws when "params" is missing; the outer catch prints the
					// error and no event is sent.
					JSONObject ctypeParams = params.getJSONObject("params");
					// Index 0 ("register") sends nothing. An unknown ctype gives -1 and reaches
					// the default case with its raw name unchanged.
					switch (ctypeIdx) {
					case 0:
						break;
					case 2:
						setUserInfos(ctypeParams);
						break;
					case 4:
						statRetention(ctypeParams);
						break;
					case 6:
						statPurchase(ctypeParams);
						break;
					case 7:
						statBaseAchieved(ctypeParams);
						break;
					case 10:
						statGoldNums(ctypeParams);
						break;
					default:
						onEvent(ctypeParams,ctype);
						break;
					}
				}
			}
			break;
			default:
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){}
	
	public void setUserInfos(JSONObject params){
		// The customer user id is set before the activation event, so that event is sent after the
		// id is set.
		AppsFlyerLib.getInstance().setCustomerUserId(params.optString("uid"));
		onEvent(params,"af_activate");
	}
	
	public void statPurchase(JSONObject params){
		// optInt returns 0 when "success" is missing, so only a request with an explicit success
		// of 1 is tracked as a purchase.
		if(params.optInt("success") == 1){
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put(AFInAppEventParameterName.REVENUE, params.optDouble("price"));
			eventValue.put(AFInAppEventParameterName.CONTENT_ID, params.optString("itemId"));
			eventValue.put(AFInAppEventParameterName.CURRENCY, params.optString("currency"));
		    AppsFlyerLib.getInstance().trackEvent(mContext, AFInAppEventType.PURCHASE, eventValue);
		}
	}
	
	public void statBaseAchieved(JSONObject params){
		String level = params.optString("level");
		// For example, level "3" produces the event "af_level_3baseachieved".
		onEvent(params, String.format("%s%s%s", "af_level_",level,"baseachieved"));
	}
	
	public void statGoldNums(JSONObject params){
		String num = params.optString("gold");
		// For example, gold "5" produces "af_5Kgoldnumber".
		onEvent(params, String.format("%s%s%s", "af_",num,"Kgoldnumber"));
	}
	
	public void statRetention(JSONObject params){
		String num = params.optString("day");
		// For example, day "7" produces "af_7dayretention".
		onEvent(params, String.format("%s%s%s", "af_",num,"dayretention"));
	}
	
	public void onEvent(JSONObject JsonShowData,String actionKey){
		Map<String, Object> eventValue = new HashMap<String, Object>();
		try {
			// Only top-level keys are copied; nested JSON objects and arrays go into the map as
			// they are.
			Iterator<String> sIterator = JsonShowData.keys();
			while (sIterator.hasNext()) { 
			  String key = sIterator.next();
			  eventValue.put(key, JsonShowData.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(actionKey != null){
			AppsFlyerLib.getInstance().trackEvent(mContext, actionKey, eventValue);
		}
	}
}
