/*
 * Bridges game commands to Google sign-in. sendCommand records the wanted operation in
 * curRequestType and claims a request slot, checks Play services availability, and then doRequest
 * dispatches on that type. When services are missing, the request fails at once; a func 4 request
 * with click set and a resolvable error shows a resolution dialog first. Interactive results come
 * back through onActivityResult, matched against request codes registered with PluginUtils.
 * Replies use onPluginResultAsync with status 0 for success, 2 for busy or cancelled, 4 for
 * failure and 1 for a token command with no action, and each reply frees its slot.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in plugin with two independent request slots, each serving one request at a time.
 * curRequestCode serves func 4 (sign-in, revoke, sign-out) and curTokenRequestCode serves func 3
 * (token init and delete).
 */
public class PluginGooglePlus implements InterfacePlugin {
	
    private Activity mContext;
	private final static String LOG_TAG = "GooglePlus";
    private int curRequestCode = -1;
    private int curTokenRequestCode = -1;
    /**
     * Codes registered with PluginUtils for the sign-in activity and for the resolution dialog; -1
     * when none is outstanding. onActivityResult handles only these two codes.
     */
    private int signInRequestCode = -1;
    private int recoverRequestCode = -1;
    /**
     * Operation chosen by sendCommand: 1 sign-in, 2 revoke access, 3 sign out, 4 token init, 5
     * token delete, 6 token command with neither flag. Both slots share this one field.
     */
    private int curRequestType = 0;
    private boolean bDebug = true;
    private String mGoogleSenderId;
    private String mGooglePushToken = null;
    /**
     * ConnectionResult code from the last availability check, refreshed in the constructor, on
     * Resume and after a resolution dialog returns.
     */
    private int googleAvailable;
    private boolean mIntentInProgress = false;
    /**
     * Built only by initGoogle, so sign-in, sign-out and revoke need an earlier changeConfigs that
     * carries SenderId.
     */
    private GoogleSignInClient mGoogleSignInClient;

    public PluginGooglePlus() {
        mContext = PluginUtils.getInstance().getMainActivity();
        googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
    }

    @Override
    public String getPluginInfo() {
        return "Brief:Android Google+ Plugin; PluginVersion:0.1; Google Play Service SDK Version:7.5+; Platform:Android; Programmer:jdoe";
    }

    @Override
    public int getPluginFunc() {
        return 24;
    }

    @Override
    public void changeConfigs(JSONObject configs) {
        try {
        	// Configs without SenderId are ignored, and the sign-in client stays unbuilt.
        	if(configs.has("SenderId")) {
        		mGoogleSenderId = configs.getString("SenderId");
        		Log.e("PluginGooglePlus", "changeConfigs" + mGoogleSenderId);
        		initGoogle();
        	}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initGoogle() {
        // The sender ID only gates creation; the options ask for the default sign-in plus email
        // and do not use the ID.
        if(mGoogleSenderId != null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
            LogD("initGoogle" + mGoogleSenderId);
        }
    }

    private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    private void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Enable or disable debug logging
     * @param debug
     */
    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    @Override
    public void sendCommand(int requestCode, int functionId, final JSONObject commandParam) {
        boolean showErrorDialog = false;
        LogD("params"+commandParam);
        // func 4: a busy slot answers the new code with status 2 and keeps the pending request.
        // The flags pick the type with logout checked before signout, so logout and signout both
        // true gives revoke (2), and neither gives sign-in (1).
        if (functionId == 4) {
            if (curRequestCode >= 0) {
                PluginUtils.onPluginResultAsync(requestCode, 2, null);
                return;
            }
            curRequestCode = requestCode;
            curRequestType = 1;
            if(commandParam != null) {
                try {
                    if(commandParam.has("click")) {
                    	// click only decides whether a resolvable services error may show a
                    	// dialog, and it is read only for func 4.
                    	showErrorDialog = commandParam.getBoolean("click");
                    }
                    if(commandParam.has("logout") && commandParam.getBoolean("logout")) {
                    	curRequestType = 2;
                    } else if(commandParam.has("signout") && commandParam.getBoolean("signout")){
                        curRequestType = 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if(functionId == 3) {
        	if (curTokenRequestCode >= 0) {
                PluginUtils.onPluginResultAsync(requestCode, 2, null);
                return;
            }
        	curTokenRequestCode = requestCode;
        	// The default type 6 answers with status 1 and {"code":2}; init selects 4 and delete
        	// selects 5, and init wins when both are true.
        	curRequestType = 6;
        	if(commandParam != null) {
                try {
                	 if(commandParam.has("init") && commandParam.getBoolean("init")) {
                		 curRequestType = 4;
                	 } else if(commandParam.has("delete") && commandParam.getBoolean("delete")) {
                 		curRequestType = 5;
                 	}
                } catch (JSONException e) {
                	LogE("JSON Error", e);
                }
        	}
        }
        // Every request type, token ones included, stops here when services are unavailable.
        if (googleAvailable != ConnectionResult.SUCCESS) {
            LogD("googleAvailable != ConnectionResult.SUCCESS");
            if(showErrorDialog) {
            	mContext.runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			// The dialog is shown on the UI thread, and its outcome reaches
            			// onActivityResult through recoverRequestCode, which retries doRequest on
            			// RESULT_OK.
            			if (GoogleApiAvailability.getInstance().isUserResolvableError(googleAvailable)) {
                            recoverRequestCode = PluginUtils.getInstance().registerRequestCode(PluginGooglePlus.this, 10);
                            GoogleApiAvailability.getInstance().getErrorDialog(mContext, googleAvailable, recoverRequestCode).show();
                            mIntentInProgress = true;
                        } else {
                            onNormalFail();
                        }
            		}
            	});
            } else {
            	onNormalFail();
            }
            return;
        }
        doRequest();
    }
    /**
     * Dispatches on curRequestType. Case 6 answers at once, the sign-in answer comes from
     * onActivityResult, and the other cases answer from their own methods.
     */
    private void doRequest() {
    	switch (curRequestType) {
    	case 1:
    		login();
    		break;
    	case 2:
            revokeAccess();
    		break;
        case 3:
            signOut();
            break;
    	case 4:
    		requestToken();
    		break;
    	case 5:
    		deleteToken();
    		break;
    	case 6:
    		PluginUtils.onPluginResultAsync(curTokenRequestCode, 1, "{\"code\":2}");
    		curTokenRequestCode = -1;
    		break;
    	default:
    		break;
    	}
    	
    }
    
    private void onNormalFail() {
        // Answers one slot per call, and the func 4 slot takes priority when both hold a code.
        if (curRequestCode >= 0) {
            PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"code\":1}");
            curRequestCode = -1;
        } else if (curTokenRequestCode >= 0) {
            PluginUtils.onPluginResultAsync(curTokenRequestCode, 4, "{\"code\":1}");
            curTokenRequestCode = -1;
        }
    }

    private void login() {
        // Start the interactive Google sign-in flow
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh code is registered for each sign-in and the intent is started on the UI
                // thread; the result arrives in onActivityResult.
                signInRequestCode = PluginUtils.getInstance().registerRequestCode(PluginGooglePlus.this, 20);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                mContext.startActivityForResult(signInIntent, signInRequestCode);
            }
        });
    }

    private void signOut() {
        // onComplete runs whether the task succeeded or failed, and both outcomes reply status 0
        // and free the func 4 slot.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
                        curRequestCode = -1;
                        LogD("sign out success");
                    }
                });
    }

    private void revokeAccess() {
        // As with signOut, any completion replies status 0 and frees the func 4 slot.
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
                        curRequestCode = -1;
                        LogD("revoke access success");
                    }
                });
    }

    private void requestToken() {
        if(mGoogleSenderId == null) {
            // Without a SenderId the request still gets its answer, so the func 3 slot is freed.
            if(curTokenRequestCode >= 0) {
                PluginUtils.onPluginResultAsync(curTokenRequestCode, 4, null);
                curTokenRequestCode = -1;
            }
        	return;
        }
        // Replies status 4 with mGooglePushToken as the payload and frees the func 3 slot.
        if(curTokenRequestCode >= 0) {
        	PluginUtils.onPluginResultAsync(curTokenRequestCode, 4, mGooglePushToken);
        	curTokenRequestCode = -1;
            LogD("request token fail");
        }
    }
    
    /**
     * Takes the same steps and sends the same replies as requestToken.
     */
    private void deleteToken() {
    	if(mGoogleSenderId == null) {
            // Without a SenderId the request still gets its answer, so the func 3 slot is freed.
            if(curTokenRequestCode >= 0) {
                PluginUtils.onPluginResultAsync(curTokenRequestCode, 4, null);
                curTokenRequestCode = -1;
            }
        	return;
        }
        if(curTokenRequestCode >= 0) {
        	PluginUtils.onPluginResultAsync(curTokenRequestCode, 4, mGooglePushToken);
        	curTokenRequestCode = -1;
            LogD("request token fail");
        }
    }
    
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, which sends status 4 with
            // {"code":2} instead.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // JSONObject.quote escapes and wraps each value, so an id of 42 with display name x
            // yields {"id":"42","name":"x"}.
            String params = String.format("{\"id\":%s,\"name\":%s}", JSONObject.quote(account.getId()), JSONObject.quote(account.getDisplayName()));

            PluginUtils.onPluginResultAsync(curRequestCode, 0, params);
            curRequestCode = -1;
            LogD("success:"+ account.getId() +"-" + account.getIdToken()+ "-" );
        } catch (ApiException e) {
            PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"code\":2}");
            curRequestCode = -1;
            LogE("signInResult:failed code=" + e.getStatusCode() + e.getMessage(), e);
        }
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogD("onActivityResult" + requestCode + resultCode + data);

        // Handles only the two codes this plugin registered, and answers only if the func 4 slot
        // is still held.
        if(requestCode == signInRequestCode || requestCode == recoverRequestCode) {
            mIntentInProgress = false;
            if (curRequestCode >= 0) {
                if (resultCode == Activity.RESULT_OK) {
                	if(requestCode == signInRequestCode) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        LogD("task:" + task);
                        handleSignInResult(task);
                    } else {
                        // Retries the pending operation directly, since doRequest does not check
                        // availability itself.
                        doRequest();
                    }
                } else {
                    // A cancelled dialog or sign-in replies status 2, and any other non-OK result
                    // replies status 4.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        LogD("Cancel during resolving recoverable error.");
                        PluginUtils.onPluginResultAsync(curRequestCode, 2, null);
                    } else {
                        LogD("Error during resolving recoverable error.");
                        PluginUtils.onPluginResultAsync(curRequestCode, 4, null);
                    }
                    curRequestCode = -1;
                }
            }

            // The matched code is cleared in every case, so a repeated result with the same code
            // is not handled again.
            if(requestCode == signInRequestCode) {
                signInRequestCode = -1;
            } else {
                recoverRequestCode = -1;
                googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            }
        }
    }


    @Override
    public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle bundle) {
        switch (lifeCycle) {
        case Resume:
            // Rechecks on every resume, so a later command sees services that were installed or
            // updated while the app was in the background.
            googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            break;
        default:
            break;
        }
    }
}
