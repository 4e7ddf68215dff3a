/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ExtensionRequest extends BaseRequest {
    public ExtensionRequest(String extCmd, ISFSObject params) {
        super("extension");
        message.putUtfString("cmd", extCmd);
        message.putSFSObject("params", params);
    }
}
