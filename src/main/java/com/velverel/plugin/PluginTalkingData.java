/*
 * Forwards game analytics to the TalkingData SDK. The constructor reads the app and channel IDs
 * from string resources, Create starts the SDK once, and Resume and Pause report session
 * boundaries. func 3 commands are routed by ctype: register is dropped, userinfo sets up the
 * player account, and any other ctype is sent as a custom event named after the ctype. No reply is
 * posted for these commands.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velverel.lib.StaticUtil;
import com.velverel.plugin.helper.MoYuLog;
import com.quamenix.projectafk.R;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginTalkingData implements InterfacePlugin {
	/**
	 * Guards PluginTalkingDataInit so that a repeated Create does not initialize the SDK twice.
	 */
	private boolean inited = false;
	private static final String TAG_TALKING_DATA = "PluginTalkingData";
	/**
	 * Account created on the first userinfo and reused after that.
	 */
	private TDGAAccount mAccount = null;
	private int curRequestCode = -1;
	private Activity mContext = null;

	private String appId = "";
	private String channelId = "";

	public PluginTalkingData(){
		mContext = PluginUtils.getInstance().getMainActivity();
		appId = mContext.getResources().getString(R.string.talking_data_app_id);
		channelId = mContext.getResources().getString(R.string.talking_data_channel_id);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle otherParam) {
		switch(lifeCycle){
		case Create:
			PluginTalkingDataInit();
			MoYuLog.i("PluginTalkingDataInit");
			break;
		case Resume:
			TalkingDataGA.onResume(mContext);
			MoYuLog.i("TalkingDataGA.onResume(mContext);");
			break;
		case Pause:
			TalkingDataGA.onPause(mContext);
			MoYuLog.i("TalkingDataGA.onPause(mContext);");
			break;
		default:
			break;
		}
	}

	public void PluginTalkingDataInit(){
		if(inited)
			return;
		inited = true;
		TalkingDataGA.init(mContext, appId, channelId);
	}

	@Override
	public void sendCommand(int requestCode, int func, JSONObject commandParam) {
		if(func == 3) {
			try {
				// A missing ctype or params throws, and the command is dropped without logging.
				String event = commandParam.getString("ctype");
				String events[] = {"register", "userinfo"};
				// indexOfObject gives -1 for names not listed, and those become custom events
				// carrying every param; for example, ctype stage sends an event named stage.
				int eventType = StaticUtil.indexOfObject(events, event);
				JSONObject params = commandParam.getJSONObject("params");
				if(eventType == -1) {
					onEvent(params, event);
				} else {
					switch(eventType) {
						case 0:
							break;
						case 1:
							setUserInfos(params);
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setUserInfos(JSONObject userinfo) {
		String uid = userinfo.optString("uid");
		String sid = userinfo.optString("sid");
		String ltype = userinfo.optString("ltype");
		int level = userinfo.optInt("level");
        // uid, server and account type are applied only on the first call. Later calls, even with
        // a different uid, only change the level, which optInt sets to 0 when it is absent.
        if(mAccount == null) {
            mAccount = TDGAAccount.setAccount(uid);
            mAccount.setGameServer(sid);
            // Example: ltype gamecenter sets TYPE2, and a value not listed leaves the account type
            // unset.
            switch (ltype) {
                case "facebook":
                    mAccount.setAccountType(TDGAAccount.AccountType.TYPE1);
                    break;
                case "gamecenter":
                    mAccount.setAccountType(TDGAAccount.AccountType.TYPE2);
                    break;
                case "Anonymous":
                    mAccount.setAccountType(TDGAAccount.AccountType.TYPE3);
                    break;
                case "type3":
                    mAccount.setAccountType(TDGAAccount.AccountType.TYPE4);
                    break;
                case "type4":
                    mAccount.setAccountType(TDGAAccount.AccountType.TYPE5);
                    break;
                case "type5":
                    mAccount.setAccountType(TDGAAccount.AccountType.TYPE6);
                    break;
                case "type7":
                    mAccount.setAccountType(TDGAAccount.AccountType.TYPE7);
                    break;
                default:
                    break;
            }
        }
		mAccount.setLevel(level);
	}

	public void onReward(JSONObject reward) {
		try {
			// Both number and reason are required; if either is missing, nothing is recorded.
			TDGAVirtualCurrency.onReward(reward.getDouble("number"), reward.getString("reason"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onPurchase(JSONObject event) {
		try {
			// Records nothing unless item, itemNumber and itemPrice are all present.
			TDGAItem.onPurchase(event.getString("item"), event.getInt("itemNumber"), event.getDouble("itemPrice"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onUse(JSONObject use) {
		try {
			TDGAItem.onUse(use.getString("item"), use.getInt("itemNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onGameTask(JSONObject event) {
		try {
			String taskType = event.getString("taskType");
			// A missing taskType throws and an unknown one matches no case, so nothing is
			// recorded; Failed also needs cause.
			switch(taskType) {
				case "Begin":
					TDGAMission.onBegin(event.optString("missionId"));
					break;
				case "Completed":
					TDGAMission.onCompleted(event.optString("missionId"));
					break;
				case "Failed":
					TDGAMission.onFailed(event.optString("missionId"), event.getString("cause"));
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onEvent(JSONObject kv, String label) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			Iterator<String> keys = kv.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values keep their JSON types, such as numbers, strings or nested objects. If a
				// read throws, the keys copied so far are still sent.
				params.put(key, kv.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A null label skips sending.
		if (label != null) {
			TalkingDataGA.onEvent(label, params);
		}
	}

	@Override
	public void setDebugMode(boolean debug) {

	}

	@Override
	public void changeConfigs(JSONObject configs) {

	}

	@Override
	public String getPluginInfo() {
		return TAG_TALKING_DATA;
	}

	@Override
	public int getPluginFunc() {
		return 8;
	}
}
