/*
 * On opening, asks the server whether the logged-in user is a certified coach and shows the answer
 * in tv_approve. The phone number comes from the UserEntity that AppContext keeps under its
 * class's simple name. HasAuthManager runs the request and calls the listener back on the main
 * thread, with a progress dialog shown from OnStart until OnEnd or OnError. A positive answer is
 * also stored as the "fl.isauth" preference, which this screen only ever sets to true.
 */
package com.renvato.league.activity.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.renvato.league.AppContext;
import com.renvato.league.AppPreference;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.entity.AuthEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.HasAuthManager;
import com.renvato.league.utils.UIHelper;

/**
 * 教练认证
 */
public class ApproveActivity extends BaseActivity {

    private TextView tv_approve;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve);
        tv_approve = (TextView) findViewById(R.id.tv_approve);
        loadHasAuth();
    }

    /**
     * 查询认证状态。Like MineFragment, only "0000" with isAuth "yes" caches the flag.
     */
    private void loadHasAuth() {
        HasAuthManager manager = new HasAuthManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AuthEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code) {
                // Errors from AbstractWebLoadManager always carry text, either "HTTP " plus the
                // status or the exception's string, so this branch runs for each of them. It must
                // dismiss the dialog itself because OnEnd is not called after an error.
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(AuthEntity result) {
                UIHelper.dismissDialog();
                // null means the server answered with a 2xx status but the body was empty or could
                // not be parsed.
                if (result == null) {
                    UIHelper.showToast(sInstance, R.string.fl_req_fail);
                } else if (!"0000".equals(result.code)) {
                    UIHelper.showToast(sInstance, result.message);
                } else if ("yes".equals(result.isAuth)) {
                    AppPreference.I().putBoolean("fl.isauth", true);
                    tv_approve.setText(R.string.fl_has_auth);
                } else {
                    tv_approve.setText(R.string.fl_no_auth);
                }
            }
        });
        // The logged-in user is read back from the file AppContext keeps under the key
        // "UserEntity".
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.isAuth(user.phone);
    }
}
