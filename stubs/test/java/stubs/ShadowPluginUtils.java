/* Part of the native side's stand-in: receives PluginUtils.onPluginResult. */
package stubs;

import com.velverel.plugin.PluginUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginUtils.class)
public class ShadowPluginUtils {
    @Implementation
    protected static void onPluginResult(int requestCode, int resultCode, String json) {
        NativeGame.record("onPluginResult", requestCode, resultCode, json);
    }
}
