/*
 * Activity that receives WeChat SDK results for a login request and relays them. onCreate builds
 * the API object with the app id from resources and hands the launching intent to handleIntent.
 * onNewIntent does the same for later intents, and the SDK answers through onReq and onResp. A
 * successful response with state wx_login is broadcast locally with its auth code. Every other
 * outcome shows a toast, and the activity finishes after each response.
 */
package com.renvato.league.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.renvato.league.R;
import com.renvato.league.utils.IntentConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录监听通道
 *
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    protected IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String appid = getString(R.string.wx_appid);
        api = WXAPIFactory.createWXAPI(this, appid, true);
        api.registerApp(appid);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the launching
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 0 means no message; each failure branch sets a string resource id, and that id triggers
        // the toast.
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes every successful response handled here is a SendAuth response.
                String code = ((SendAuth.Resp) resp).code;
                String state = ((SendAuth.Resp) resp).state;
                // Only the "wx_login" state is forwarded. Any other state is reported as an
                // unknown error.
                if (state.equals("wx_login")) {
                    Intent intent = new Intent(IntentConfig.ACTION_WX_CODE);
                    intent.setPackage(getPackageName());
                    intent.putExtra(IntentConfig.INTENT_WX_CODE, code);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    result = R.string.errcode_unknown;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        if (result != 0) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }

        // Finishes in every case, including success, so the activity closes after each response.
        finish();
    }
}
