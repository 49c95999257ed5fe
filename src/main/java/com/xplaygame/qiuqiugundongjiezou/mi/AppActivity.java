/*
 * Launch activity that runs the base activity's setup first, then hands itself to the ad manager
 * singleton to start ads.
 */
package com.xplaygame.qiuqiugundongjiezou.mi;

import android.os.Bundle;

import com.sollaza.sdk.MAdsManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MAdsManager.getInstance().initMadsSdk(this);
    }
}
