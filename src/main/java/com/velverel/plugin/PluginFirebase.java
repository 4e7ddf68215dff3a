/*
 * Turns game analytics commands into Firebase Analytics events and, at startup, opens any incoming
 * dynamic link and publishes the messaging token. onLifeCycle(Create) creates the analytics
 * instance that every logging path in sendCommand uses, so it must run before any func 3 command.
 * A func 5 call reserves curRequestCode, and a later func 3 call logs its event, then answers that
 * stored code with status 0 and frees it. Generic events copy their params into the bundle as
 * string values, while named cases build bundles with fixed keys.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velverel.lib.VelverelActivity;
import com.velverel.lib.StaticUtil;
import com.velverel.plugin.helper.MoYuLog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginFirebase implements InterfacePlugin {
	private String mRefreshedToken;
	private Activity mContext;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Request code held by a func 5 call until a func 3 command answers it; -1 means the slot is
	 * free.
	 */
	private int curRequestCode = -1;
		
	public PluginFirebase() {
		mContext = PluginUtils.getInstance().getMainActivity();
	}
	
	@Override
	public String getPluginInfo() {
		return "PluginFirebase";
	}

	@Override
	public int getPluginFunc() {
		return 40;
	}

	@Override
	public void changeConfigs(JSONObject configs) {
	}
	

	@Override
	public void sendCommand(int requestCode, int func, JSONObject commandParam) {
		if(func == 3) {
			try {
                String event_name = commandParam.getString("ctype");
                JSONObject params = commandParam.getJSONObject("params");
                Bundle bundle;
				switch(event_name) {
					case "wcregistration":
					case "c47registration":
					case "fbregistration":
					case "ggregistration":
						bundle = new Bundle();
						// Example: ctype fbregistration logs event GP_fbregistration with one
						// parameter named fbregistration that holds params.pf.
						String typeStr = String.format("%s%s", "GP_", event_name);
						bundle.putString(event_name, params.optString("pf"));
						mFirebaseAnalytics.logEvent(typeStr, bundle);
						break;
					case "tutorial":
						bundle = new Bundle();
						bundle.putString("content", params.optString("gid"));
						mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
						break;
					case "baseachieved":
						bundle = new Bundle();
						bundle.putString("level", params.optString("level"));
						mFirebaseAnalytics.logEvent("level_up", bundle);
						break;
					case "overbuy":
						// getInt throws when success is absent, which skips the event through the
						// catch; only a value of 1 records the purchase.
						if(params.getInt("success") == 1) {
							bundle = new Bundle();
							bundle.putString("item_id", params.optString("itemId"));
							bundle.putString("currency", params.optString("currency"));
							bundle.putString("price", params.optString("price"));
							mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
						}
						break;
					case "prebuy":
						bundle = new Bundle();
						bundle.putString("item_id", params.optString("itemId"));
						bundle.putString("currency", params.optString("currency"));
						bundle.putString("price", params.optString("price"));
						mFirebaseAnalytics.logEvent("begin_checkout", bundle);
						break;
					default: {
						// Map generic event names to their Firebase event names
						final String eventNames[] = {"register", "login", "userinfo", "dayretention", "onlinereward", "dailypoints", "goldnums"};
						final String firebaseEventNames[] = {"register", "GP_custom_loginloading", "GP_custom_active", "dayretention", "GP_custom_3onlinereward", "GP_custom_350dailytask", "Kgoldnumber"};

						// The index into eventNames picks the renamed event from the parallel
						// array, and names not listed keep their ctype as the event name. Example:
						// login is index 1, so it becomes GP_custom_loginloading and, having no
						// case of its own, goes to logEvent with all its params.
						int eventType = StaticUtil.indexOfObject(eventNames, event_name);
						if(eventType != -1) {
							event_name = firebaseEventNames[eventType];
						}
						// The switch runs on the index, not the name: register (0) logs nothing,
						// userinfo, dayretention and goldnums build their own events, and -1 or
						// any other index falls to the default.
						switch(eventType) {
							case 0:
								break;
							case 2:
								setUserProperty(params);
								break;
							case 3:
								statRetention(params);
								break;
							case 6:
								statGoldNums(params);
								break;
							default:
								logEvent(params, event_name);
								break;
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Answers the code stored by an earlier func 5 call and frees the slot, so the next
			// func 5 is accepted.
			PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
			curRequestCode = -1;
		}

		if(func == 5) {
			// A second func 5 while one is still waiting gets status 2 on its own code and leaves
			// the stored one in place.
			if(curRequestCode >= 0) {
				PluginUtils.onPluginResultAsync(requestCode, 2, null);
				return;
			}
			curRequestCode = requestCode;
		}
	}

    /**
     * Copies every key of the JSON object into the bundle in its string form through optString, so
     * numbers and nested values arrive as text.
     */
    private void logEvent(JSONObject jsonObject, String eventName) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()) {
            String name = keys.next();
            String value = jsonObject.optString(name);
            bundle.putString(name, value);
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Sets the uid user property and logs the same params as GP_custom_active; without a uid,
     * getString throws and neither happens.
     */
    public void setUserProperty(JSONObject userinfo) {
        try {
            mFirebaseAnalytics.setUserProperty("uid", userinfo.getString("uid"));
            logEvent(userinfo, "GP_custom_active");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void statGoldNums(JSONObject gold) {
		// Example: gold "5" gives event GP_custom_5Kgoldnumber, and a missing gold gives
		// GP_custom_Kgoldnumber.
		logEvent(gold, String.format("%s%s%s", "GP_custom_", gold.optString("gold"), "Kgoldnumber"));
	}

    public void statRetention(JSONObject params) {
        // Example: day "3" gives event GP_custom_3dayretention, which carries all params, day
        // included.
        logEvent(params, String.format("%s%s%s", "GP_custom_", params.optString("day"), "dayretention"));
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void setDebugMode(boolean debug) {
	}

	@Override
	public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle bundle) {
		switch(lifeCycle) {
			case Create: {
				// The only assignment of mFirebaseAnalytics, which every logging path in
				// sendCommand reads.
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				FirebaseDynamicLinks.getInstance()
						.getDynamicLink(mContext.getIntent())
						.addOnSuccessListener(mContext, new OnSuccessListener<PendingDynamicLinkData>() {
							@Override
							public void onSuccess(PendingDynamicLinkData data) {
								// A null result means the launch intent carried no dynamic link.
								if(data == null) {
									MoYuLog.i("getInvitation: no data");
									return;
								}
								// Extract invite
								FirebaseAppInvite invite = FirebaseAppInvite.getInvitation(data);
								if (invite != null) {
									invite.getInvitationId();
								}

								// Handle the deep link
								if(data != null) {
									Uri deepLink = data.getLink();
									// Re-dispatches the deep link as an ACTION_VIEW intent, so
									// whichever activity handles that URI opens it.
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(deepLink);
									mContext.startActivity(intent);
								}
							}
						})
						.addOnFailureListener(mContext, new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								MoYuLog.i("getDynamicLink:onFailure");
							}
						});


				// The token is read once at creation and stored in device info under
				// fireBaseToken.
				mRefreshedToken = FirebaseInstanceId.getInstance().getToken();
				VelverelActivity.setDeviceInfo("fireBaseToken", mRefreshedToken);

				// Enable auto-init
				FirebaseMessaging.getInstance().setAutoInitEnabled(true);
				MoYuLog.i("FCM----" + mRefreshedToken);
			}break;
			default:
				break;
		}
	}

	
}
