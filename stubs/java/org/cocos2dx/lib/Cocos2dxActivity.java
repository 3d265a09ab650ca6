// Stand-in for the Cocos2d-x engine's activity (not available here): a plain Activity with no GL
// view, so the "GL thread" is the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
