/*
 * Connects native game code to SmartFoxServer 2X through up to ten controllers, one per slot
 * index, each owning its own SmartFox client. Native callers use the static methods with a slot
 * index. They pass request parameters as a JSON string of flat (key, type, value) triples, which
 * getSFSObject converts to an ISFSObject before a login or extension request is sent. Server
 * events arrive through dispatch and are wrapped in an ISFSObject with a type field. That object
 * is serialized back to JSON and handed to the native onSFSResponse callback on the GL thread. A
 * slot must be connected through doConnect first; until then doLogin and doSend return silently.
 */
package com.velverel.koz;

import com.velverel.plugin.PluginUtils;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/**
 * Each instance is the event listener for its own client, so dispatch reports the slot an event
 * came from through m_idx.
 */
public class NetController implements IEventListener {

	/**
	 * Null before the first connect and again after doDisconnect; the instance methods treat null
	 * as not connected.
	 */
	private SmartFox m_sfsClient;
	/**
	 * Slot index passed back with every native callback.
	 */
	private int m_idx;

	/**
	 * Ten slots indexed 0 to 9; any index outside that range makes every static method throw
	 * ArrayIndexOutOfBoundsException. Entries are created lazily by doConnect and cleared by
	 * destroyInstance.
	 */
	private static NetController[] sInstances = { null, null, null, null, null, null, null, null, null, null };

	private NetController(int idx) {
		m_idx = idx;
		m_sfsClient = null;
	}
	
	/**
	 * Creates the slot's controller on first use and reuses it on later calls.
	 */
	public static void doConnect(int idx, String ip, int port, int httpPort, String zone) {
		if (sInstances[idx] == null) {
			sInstances[idx] = new NetController(idx);
		}
		sInstances[idx].doConnect(ip, port, httpPort, zone);
	}
	
	/**
	 * Leaves the controller in its slot, so a later doConnect reuses it and builds a fresh
	 * SmartFox client for it.
	 */
	public static void doDisconnect(int idx) {
		if (sInstances[idx] != null) {
			sInstances[idx].doDisconnect();
		}
	}
	
	/**
	 * strParam uses the triple format read by getSFSObject; nothing happens if the slot was never
	 * created.
	 */
	public static void doLogin(int idx, String userName, String pw, String zone, String strParam) {
		if (sInstances[idx] != null) {
			sInstances[idx].doLogin(userName, pw, zone, getSFSObject(strParam));
		}
	}
	
	public static void doSend(int idx, String cmdId, String paramData) {
		if (sInstances[idx] != null) {
			sInstances[idx].doSend(cmdId, getSFSObject(paramData));
		}
	}
	
	public static boolean isConnected(int idx) {
		if (sInstances[idx] != null) {
			return sInstances[idx].isConnected();
		}
		return false;
	}
	
	/**
	 * Unlike doDisconnect, this also empties the slot, so the next doConnect builds a new
	 * controller.
	 */
	public static void destroyInstance(int idx) {
		if (sInstances[idx] != null) {
			sInstances[idx].doDisconnect();
			sInstances[idx] = null;
		}
	}
	
	public void doConnect(String ip, int port, int httpPort, String zone) {
		// Create configuration data
		ConfigData cfg = new ConfigData();
		// A nonzero httpPort enables BlueBox on that port; zero leaves the socket-only defaults.
		if (httpPort != 0) {
			cfg.setHttpPort(httpPort);
			cfg.setUseBBox(true);
		}
        cfg.setHost(ip);
        cfg.setZone(zone);
        cfg.setPort(port);
		
		
		// An existing client keeps the listeners it got when it was created, so only connect is
		// called here.
		if (m_sfsClient != null) {
			m_sfsClient.connect(cfg); //先檢測此NEW 而不是重新建立SFS
		} else{
			// Initialize SFS2X client and add listeners
	        m_sfsClient = new SmartFox();
	        // These five event types are the ones routed to dispatch for this client.
	        m_sfsClient.addEventListener("connection", this);
	        m_sfsClient.addEventListener("connectionLost", this);
	        m_sfsClient.addEventListener("login", this);
	        m_sfsClient.addEventListener("loginError", this);
	        m_sfsClient.addEventListener("extensionResponse", this);

	        // Connect
	        m_sfsClient.connect(cfg);
		}
	}
	
	public void doDisconnect() {

		if (m_sfsClient == null){
			return;
		}

        // Disconnect from SFS2X
        m_sfsClient.disconnect();
        // Dropping the reference makes isConnected false at once and makes the next doConnect
        // build a new client with fresh listeners.
        m_sfsClient = null;
	}
	
	public boolean isConnected() {
		if (m_sfsClient == null){
			return false;
		}
		
		return m_sfsClient.isConnected();
	}

	public void doLogin(String name, String pass, String zone, ISFSObject params) {
		
		// The request is dropped without any callback while the socket is down, so native code has
		// to wait for a successful connection event before logging in.
		if (isConnected() == false) {
			return;
		}

		LoginRequest request = new LoginRequest(name, pass, zone, params);
		
		// Send login request to SFS2X
        m_sfsClient.send(request);
	}
	
	public void doSend(String cmd, ISFSObject params) {
		
		if (isConnected() == false) {
			return;
		}

		// Create the extension request
        ExtensionRequest request = new ExtensionRequest(cmd, params);

        // Send the request
        m_sfsClient.send(request);
	}
	
	//-------------------------------------------------------------------------
	// CPP Type to AS Type
	//-------------------------------------------------------------------------
	
	private static ISFSArray json2array(JSONArray jsonArr) throws JSONException {
		// Maps each parsed JSON element to the matching SFS array entry. Elements of any other
		// type, such as JSONObject.NULL, are skipped, so later elements shift to lower indexes.
		ISFSArray sfsArr = new SFSArray();

		for (int i = 0; i < jsonArr.length(); i++) {
			Object obj = jsonArr.get(i);
			if (obj instanceof Integer) {
				sfsArr.addInt((Integer)obj);
			} else if (obj instanceof Byte) {
				sfsArr.addByte((Byte)obj);
			} else if (obj instanceof Long) {
				sfsArr.addLong((Long)obj);
			} else if (obj instanceof Boolean) {
				sfsArr.addBool((Boolean)obj);
			} else if (obj instanceof Double) {
				sfsArr.addDouble((Double)obj);
			} else if (obj instanceof String) {
				sfsArr.addUtfString((String)obj);
			} else if (obj instanceof JSONObject) {
				sfsArr.addSFSObject(json2object((JSONObject)obj));
			} else if (obj instanceof JSONArray) {
				
				JSONArray arr = (JSONArray)obj;
				// A nested array whose first element is an Integer becomes an int array, with
				// every element read through optInt; for example [3, 4.7, "x"] gives [3, 4, 0].
				if (arr.length() >0 && arr.get(0) instanceof Integer)
				{
					List<Integer> intList = new ArrayList<Integer>();
				    for(int j=0; j<arr.length(); j++){
				    	intList.add(arr.optInt(j));
				    }
				    sfsArr.addIntArray(intList);
				}else {
					// Empty nested arrays, and those starting with any other type, are converted
					// recursively as generic SFS arrays.
					sfsArr.addSFSArray(json2array(arr));
				}
				
			}
		}
		
		return sfsArr;
	}
	
	/**
	 * Uses the same type mapping as json2array, but keyed. Here nested arrays always become SFS
	 * arrays, with no int-array shortcut, and keys holding null or unsupported values are left
	 * out.
	 */
	private static ISFSObject json2object(JSONObject jsonObj) throws JSONException {
		ISFSObject sfsObj = new SFSObject();
		
		Iterator<String> keys = jsonObj.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			Object obj = jsonObj.get(key);

			if (obj instanceof Integer) {
				sfsObj.putInt(key, (Integer)obj);
			} else if (obj instanceof Byte) {
				sfsObj.putByte(key, (Byte)obj);
			} else if (obj instanceof Long) {
				sfsObj.putLong(key, (Long)obj);
			} else if (obj instanceof Boolean) {
				sfsObj.putBool(key, (Boolean)obj);
			} else if (obj instanceof Double) {
				sfsObj.putDouble(key, (Double)obj);
			} else if (obj instanceof String) {
				sfsObj.putUtfString(key, (String)obj);
			} else if (obj instanceof JSONObject) {
				sfsObj.putSFSObject(key, json2object((JSONObject)obj));
			} else if (obj instanceof JSONArray) {
				sfsObj.putSFSArray(key, json2array((JSONArray)obj));
			}
			
		}
		
		return sfsObj;
	}
	
	// Flat array of (key, type, value) triples
	private static ISFSObject json2object2(JSONArray jsonArr) throws JSONException {
		// Reads three elements per entry: the key, a type code (1 int, 2 long, 3 string, 4 bool, 5
		// object, 6 array), then the value. For example ["hp",1,30,"name",3,"ab"] gives {hp:30,
		// name:"ab"}.
		ISFSObject sfsObj = new SFSObject();
		
		int i=0;

		int iLen = jsonArr.length();

		while (i < iLen) {
			
			String key = jsonArr.getString(i);
			++i;
			
			// If the array ends early or a type code is not numeric, a JSONException is thrown,
			// and getSFSObject turns it into an empty object.
			int dataType = jsonArr.getInt(i);
			++i;
			
			// An unknown type code stores nothing but still uses up its value slot, so the triples
			// that follow stay aligned.
			if (dataType == 1) {
				
				sfsObj.putInt(key, jsonArr.getInt(i));
				
			} else if (dataType == 2) {
				sfsObj.putLong(key, jsonArr.getLong(i));
			} else if (dataType == 3) {

				sfsObj.putUtfString(key, jsonArr.getString(i));
			} else if (dataType == 4) {
				sfsObj.putBool(key, jsonArr.getBoolean(i));
			} else if (dataType == 5) {
				
				// A type-5 value is either a JSON object, handled by json2object, or another
				// triple array, converted recursively.
				Object obj = jsonArr.get(i);
				if (obj instanceof JSONObject) {
					sfsObj.putSFSObject(key, json2object((JSONObject)obj));
				} else {
					//MultiType Daul object , 因此有沒array格式
					sfsObj.putSFSObject(key, json2object2(jsonArr.getJSONArray(i)));
				}
				
				
			} else if (dataType == 6) {
				JSONArray arr = jsonArr.getJSONArray(i);
				
				// Uses the same first-element Integer test and optInt reading as json2array.
				if (arr.length() >0 && arr.get(0) instanceof Integer)
				{
					List<Integer> intList = new ArrayList<Integer>();
				    for(int j=0; j<arr.length(); j++){
				    	intList.add(arr.optInt(j));
				    }
				    sfsObj.putIntArray(key, intList);
				}else {
					sfsObj.putSFSArray(key, json2array(arr));
				}
			}

			// Steps past the value so that i points at the next key.
			++i;
		}
		
		return sfsObj;
	}
	
	/**
	 * Never returns null: null input and any JSON error both give an empty object, so a malformed
	 * parameter string sends a request with no parameters.
	 */
	public static ISFSObject getSFSObject(String paramData) {
		if (paramData == null) {
			return SFSObject.newInstance();
		}
		
		ISFSObject sfsParams = null;
		
		try {
			JSONArray jsonParams = new JSONArray(paramData);
			sfsParams = json2object2(jsonParams);
		} catch (JSONException e){
			e.printStackTrace();
			sfsParams = SFSObject.newInstance();
		}
		
		return sfsParams;
	}
	
	//-------------------------------------------------------------------------
	// AS Type to CPP Type
	//-------------------------------------------------------------------------
	
	private static JSONObject object2json(ISFSObject obj) throws JSONException {
		// Maps server data back to JSON, with BYTE widened to int. Types without a branch here,
		// such as SHORT or INT_ARRAY, are left out of the result.
		JSONObject jsonObj = new JSONObject();
		
		for (String key : obj.getKeys()) {
			SFSDataWrapper wrapper = obj.get(key);

			if (wrapper.getTypeId().equals(SFSDataType.BOOL )) {
				jsonObj.put(key, ((Boolean)wrapper.getObject()).booleanValue());
			} else if (wrapper.getTypeId().equals(SFSDataType.BYTE )) {
				jsonObj.put(key,(int)(Byte)wrapper.getObject());
	        } else if (wrapper.getTypeId().equals(SFSDataType.INT )) {
				jsonObj.put(key, ((Integer)wrapper.getObject()).intValue());
			} else if (wrapper.getTypeId().equals(SFSDataType.LONG )) {
				jsonObj.put(key, ((Long)wrapper.getObject()).longValue());
	        } else if (wrapper.getTypeId().equals(SFSDataType.DOUBLE )) {
				jsonObj.put(key, ((Double)wrapper.getObject()).doubleValue());
	        } else if (wrapper.getTypeId().equals(SFSDataType.FLOAT )) {
				// JSONObject.put widens the float to double, so 0.1f appears in the text as
				// 0.10000000149011612.
				jsonObj.put(key, ((Float)wrapper.getObject()).floatValue());
			} else if (wrapper.getTypeId().equals(SFSDataType.UTF_STRING )) {
				jsonObj.put(key, (String)wrapper.getObject());
			} else if (wrapper.getTypeId().equals(SFSDataType.SFS_OBJECT )) {
				jsonObj.put(key, object2json((ISFSObject)wrapper.getObject()));
			} else if (wrapper.getTypeId().equals(SFSDataType.SFS_ARRAY )) {
				jsonObj.put(key, array2json((ISFSArray)wrapper.getObject()));
			}
		}
		
		return jsonObj;
	}
	
	
	private static JSONArray array2json(ISFSArray arr) throws JSONException {
		// Mirrors object2json element by element; unmatched types are skipped, so the JSON array
		// can be shorter than the SFS array.
		JSONArray jsonArr = new JSONArray();
		
		for (int i=0; i<arr.size(); ++i) {
			SFSDataWrapper wrapper = arr.get(i);
			if (wrapper.getTypeId().equals(SFSDataType.BOOL )) {
				jsonArr.put(((Boolean)wrapper.getObject()).booleanValue());
			} else if (wrapper.getTypeId().equals(SFSDataType.BYTE )) {
				jsonArr.put((int)(Byte)wrapper.getObject());
			} else if (wrapper.getTypeId().equals(SFSDataType.INT )) {
				jsonArr.put(((Integer)wrapper.getObject()).intValue());
			} else if (wrapper.getTypeId().equals(SFSDataType.LONG )) {
				jsonArr.put(((Long)wrapper.getObject()).longValue());
	        } else if (wrapper.getTypeId().equals(SFSDataType.DOUBLE )) {
	        	jsonArr.put(((Double)wrapper.getObject()).doubleValue());
	        } else if (wrapper.getTypeId().equals(SFSDataType.FLOAT )) {
	        	jsonArr.put(((Float)wrapper.getObject()).floatValue());	
			} else if (wrapper.getTypeId().equals(SFSDataType.UTF_STRING )) {
				jsonArr.put((String)wrapper.getObject());
			} else if (wrapper.getTypeId().equals(SFSDataType.SFS_OBJECT )) {
				jsonArr.put(object2json((ISFSObject)wrapper.getObject()));
			} else if (wrapper.getTypeId().equals(SFSDataType.SFS_ARRAY )) {
				jsonArr.put(array2json((ISFSArray)wrapper.getObject()));
			}
		}
		
		return jsonArr;
	}
	
	// ISFSObject to JSON string
	public static String getJsonFromSFS(ISFSObject sfsData) {
		// JSONObject.put rejects NaN and infinite doubles, and that failure, like any other
		// JSONException, yields an empty string instead of an exception.
		try {
			return object2json(sfsData).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	// utils
	
	// Serializes the data now, then delivers it to native code on the GL thread
	static private void onSFSResponseAsync(final int instanceIdx, final String eventType, final ISFSObject responseData) {
		// retData is an immutable string, so the GL-thread task cannot see later changes to
		// responseData.
		final String retData = getJsonFromSFS(responseData);
		
		PluginUtils.getInstance().runOnGLThread(new Runnable(){
			@Override
			public void run() {
				onSFSResponse(instanceIdx, eventType, retData);
			}
        });
	}
	
	/**
	 * eventType is the raw SmartFox event name, while the JSON's type field carries the renamed
	 * values such as connection_lost.
	 */
	private static native void onSFSResponse(int instanceIdx, String eventType, String responseData);
	
	//-------------------------------------------------------------------------
    // IEventListener interface implementation
    //-------------------------------------------------------------------------

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
    	
    	// Each event builds one response object whose type field tells native code how to read the
    	// other keys.
    	ISFSObject sfsResponseData = SFSObject.newInstance();
    	
		if (event.getType().equals("connection")) { // When we connect to the server
			sfsResponseData.putUtfString("type", "connection");
			
			// A missing success argument counts as a failed connection.
			boolean success = event.getArguments().containsKey("success")?(Boolean)event.getArguments().get("success"):false;
			 
			sfsResponseData.putBool("success", success);
        } else if (event.getType().equals("connectionLost")) { // When we disconnect from the server
        	sfsResponseData.putUtfString("type", "connection_lost");

			String reason = (String)event.getArguments().get("reason");

			// Only a manual disconnect, while the client still reports connected, releases the
			// client here. Other reasons leave m_sfsClient set, so the next doConnect reconnects
			// that same client.
			if (isConnected() && reason != null && reason.equals("manual")) {
				doDisconnect();
        	}
			sfsResponseData.putUtfString("reason", reason);
			
        } else if (event.getType().equals("login")) { // When we successfully log in
        	
        	if ( event.getArguments().containsKey("data") == false) {
        		//For tricky, login錯誤通知可能沒有loginError事件, 會跟login在一起通知
        		sfsResponseData.putUtfString("type", "login_error");
        		sfsResponseData.putUtfString("cmd", "login");
        		
        		ISFSObject params = SFSObject.newInstance();
            	params.putUtfString("errorMessage", "loginFail");
            	sfsResponseData.putSFSObject("params", params);
        		
        		//使用onSFSResponseAsync將
        		//retData放在runonGLthread之外, 捕捉到的資料是before event data
        		onSFSResponseAsync(m_idx, "login_error", sfsResponseData);
        	
        		// Returning here keeps the shared callback at the end from sending a second
        		// notification.
        		return;
        	}
        	
        	sfsResponseData.putUtfString("type", "login");
        	sfsResponseData.putUtfString("cmd", "login");
            
            ISFSObject data = (ISFSObject)event.getArguments().get("data");
            // A data argument that is present but null is replaced by an empty object, so params
            // is always set.
            if (data == null) {
            	data = SFSObject.newInstance();
            }
            
            sfsResponseData.putSFSObject("params", data);
        	
        } else if (event.getType().equals("loginError")) { // When there is a login failure
        	
        	sfsResponseData.putUtfString("type", "login_error");
			sfsResponseData.putUtfString("cmd", "login");

			String fMsg = (String)event.getArguments().get("errorMessage");

         	// With no message, no callback is sent and the connection stays as it is.
         	if (fMsg == null) {
         		return;
         	}

			// Error codes 4, 5 and 6 keep the connection open
			if (fMsg.equals("5") == true || fMsg.equals("6") == true
					 || fMsg.equals("4") == true) {
			} else {
				// Any other error code drops the client before native code is notified.
				doDisconnect();
			}
   
		    ISFSObject params = SFSObject.newInstance();
		    params.putUtfString("errorMessage", fMsg);
		    
		    sfsResponseData.putSFSObject("params", params);
        	
        } else if (event.getType().equals("extensionResponse")) { // When the server sends us some client data
        	sfsResponseData.putUtfString("type", "extension");
            // cmd and params are forwarded exactly as the server sent them, and params becomes a
            // nested object in the JSON.
            sfsResponseData.putUtfString("cmd", (String)event.getArguments().get("cmd"));
            sfsResponseData.putSFSObject("params", (ISFSObject)event.getArguments().get("params"));
        } else {
        	// Handles any other event type by storing each argument as its toString text. The type
        	// key is written last, so it overrides an argument also named type.
        	Map args = event.getArguments();
	    	Set<String> keys = args.keySet();
	    	for (String key : keys) {
	    		sfsResponseData.putUtfString(key, args.get(key).toString());
	    	}
	    	sfsResponseData.putUtfString("type", event.getType());
        }
        
        // Common exit for every branch that did not return early.
        onSFSResponseAsync(m_idx, event.getType(), sfsResponseData);
    }
}
