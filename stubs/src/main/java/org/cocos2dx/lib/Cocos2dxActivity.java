/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity; the engine and its GL thread are not
 * rebuilt here. A plain Activity whose runOnGLThread runs the runnable at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
