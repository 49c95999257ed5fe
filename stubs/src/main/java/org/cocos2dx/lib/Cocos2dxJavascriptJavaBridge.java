/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge; there is no JavaScript engine here.
 * evalString writes the script to Android's log, so a run shows what the game's script was asked to do.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
