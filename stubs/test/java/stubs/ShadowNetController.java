/* Part of the native side's stand-in: receives NetController.onSFSResponse. */
package stubs;

import com.velverel.koz.NetController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetController.class)
public class ShadowNetController {
    @Implementation
    protected static void onSFSResponse(int instanceIdx, String eventType, String responseData) {
        NativeGame.record("onSFSResponse", instanceIdx, eventType, responseData);
    }
}
