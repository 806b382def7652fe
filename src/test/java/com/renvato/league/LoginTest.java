package com.renvato.league;

import android.content.Intent;
import android.widget.Button;

import com.renvato.league.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTestCase {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvato.league");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.et_account));
        assertNotNull(login.findViewById(R.id.et_pwd));
        for (int id : new int[]{R.id.btn_login, R.id.btn_register, R.id.btn_forget_pwd, R.id.btn_qq, R.id.btn_wx}) {
            assertNotNull(((Button) login.findViewById(id)).getText());
        }
    }
}
