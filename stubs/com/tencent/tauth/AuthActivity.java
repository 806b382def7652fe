// Stand-in for the QQ Open SDK's sign-in screen com.tencent.tauth.AuthActivity (vendor jar, not
// served by any registry). QQ sign-in cannot be had here, so this screen signs in one fixed
// stand-in account at once and returns it to Tencent.login's caller.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {

    public static final String OPENID = "qq_standin_openid";
    public static final String ACCESS_TOKEN = "qq_standin_token";
    /** Seconds. */
    public static final String EXPIRES_IN = "7776000";
    public static final String NICKNAME = "QQ用户";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("openid", OPENID);
        data.putExtra("access_token", ACCESS_TOKEN);
        data.putExtra("expires_in", EXPIRES_IN);
        setResult(RESULT_OK, data);
        finish();
    }
}
