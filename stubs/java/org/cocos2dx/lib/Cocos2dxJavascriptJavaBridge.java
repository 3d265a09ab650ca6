// Stand-in for the Cocos2d-x engine's JavaScript bridge (not available here): there is no JS
// interpreter, so each script is only logged (tag Cocos2dxJavascriptJavaBridge), not evaluated.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
