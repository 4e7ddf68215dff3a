/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/** A request is sent as one SFSObject whose "request" names its kind (the stand-in's own format). */
public abstract class BaseRequest {
    protected final ISFSObject message = SFSObject.newInstance();

    protected BaseRequest(String kind) {
        message.putUtfString("request", kind);
    }

    public ISFSObject getMessage() {
        return message;
    }
}
