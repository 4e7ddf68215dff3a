/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        super("login");
        // The password is put as given, while the library's LoginRequest sends it hashed with the
        // session token.
        message.putUtfString("userName", userName);
        message.putUtfString("password", password);
        message.putUtfString("zone", zoneName);
        message.putSFSObject("params", params);
    }
}
