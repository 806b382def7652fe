/*
 * Shows the signed-in user's profile page and the actions open to that user's role. On activity
 * creation it takes the account from the AppContext object cache, or fetches it with the phone of
 * the cached UserEntity and caches the answer. setUserAccount then fills the header and switches
 * the coach-only or trainee-only buttons. For coaches it also checks the stored "fl.isauth" flag
 * and, if it is unset, asks the server through loadHasAuth. Returning RESULT_OK from the user info
 * screen reloads the account, and logout clears the caches and preferences before opening the
 * login screen.
 */
package com.renvato.league.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.AppPreference;
import com.renvato.league.R;
import com.renvato.league.activity.club.TeamUserDetailActivity;
import com.renvato.league.activity.login.LoginActivity;
import com.renvato.league.activity.mine.AddCourseActivity;
import com.renvato.league.activity.mine.AddSponsorActivity;
import com.renvato.league.activity.mine.ApproveActivity;
import com.renvato.league.activity.mine.CourseListActivity;
import com.renvato.league.activity.mine.MyMomentActivity;
import com.renvato.league.activity.mine.RadarActivity;
import com.renvato.league.activity.mine.SetMyDataActivity;
import com.renvato.league.activity.mine.TeamActivity;
import com.renvato.league.activity.mine.UserInfoActivity;
import com.renvato.league.constant.Constant;
import com.renvato.league.entity.AuthEntity;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.HasAuthManager;
import com.renvato.league.manager.UserAccountManager;
import com.renvato.league.utils.UIHelper;

/**
 * 我的页面fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the user info screen; onActivityResult compares against it to decide
     * whether to refetch the account.
     */
    static int CODE_UPDATE = 256;

    /**
     * Header views and buttons are bound in onViewCreated; setUserAccount changes the visibility
     * of most buttons by role.
     */
    private ImageView iv_user;
    private TextView tv_name;
    private TextView tv_info;
    private TextView tv_approve;
    private TextView tv_level;
    private Button btn_logout;
    private Button btn_moment;
    private Button btn_approve;
    private Button btn_my_data;
    private Button btn_team_data;
    private Button btn_add_course;
    private Button btn_sponsor;

    /**
     * btn_ability and btn_course appear only for trainees; btn_radar is not touched by
     * setUserAccount and keeps its layout visibility.
     */
    private Button btn_ability;
    private Button btn_course;
    private Button btn_radar;

    /**
     * Account on display, taken from the cache or the server and written back to the cache under
     * its class's simple name.
     */
    private UserAccountEntity.UserAccount mUserAccount;

    private boolean hasAuth = false;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserAccount = (UserAccountEntity.UserAccount) AppContext.getInstance().readObject(UserAccountEntity.UserAccount.class.getSimpleName());
        if ( mUserAccount == null ) {
            loadUserAccount();
        } else {
            setUserAccount();
        }
    }

    /**
     * A new manager and listener are built for each call, and the answer comes back through OnEnd.
     * The request is keyed by the phone of the cached UserEntity, which must be present.
     */
    private void loadUserAccount() {
        UserAccountManager manager = new UserAccountManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(getActivity());
            }

            @Override
            public void OnError(String error, int code) {
                if ( TextUtils.isEmpty(error) ) {
                    return;
                }
                UIHelper.dismissDialog();
                UIHelper.showToast(getContext(), error);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(UserAccountEntity result) {
                // The dialog is dismissed on every completion; a null result leaves the header as
                // it was.
                UIHelper.dismissDialog();
                if ( result != null ) {
                    mUserAccount = result.UserAccount;
                    // The cache key matches the one read in onActivityCreated and deleted in
                    // toLogout, so later screens reuse this account without a request.
                    AppContext.getInstance().saveObject(mUserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
                    setUserAccount();
                }
            }
        });
        UserEntity user =  (UserEntity)AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.getUserAccount(user.phone);
    }

    /**
     * Requires a non-null mUserAccount and bound views. An empty head picture URL keeps the
     * layout's image, and Glide shows ic_user_default while loading or on failure. A role that is
     * neither coach nor trainee changes no visibility.
     */
    private void setUserAccount() {
        String headpicurl = mUserAccount.headpicurl;
        if (!TextUtils.isEmpty(headpicurl)) {
            Glide.with(getActivity()).load(headpicurl).error(R.mipmap.ic_user_default).placeholder(R.mipmap.ic_user_default).into(iv_user);
        }

        tv_name.setText(mUserAccount.realname);
        tv_info.setText(mUserAccount.description);
        if (Constant.USER_ROLE_COACH.equals(mUserAccount.role) ) {
            btn_approve.setVisibility(View.VISIBLE);
            btn_my_data.setVisibility(View.VISIBLE);
            btn_team_data.setVisibility(View.VISIBLE);
            btn_add_course.setVisibility(View.VISIBLE);
            btn_sponsor.setVisibility(View.VISIBLE);
            btn_ability.setVisibility(View.GONE);
            btn_course.setVisibility(View.GONE);
            tv_level.setVisibility(View.VISIBLE);
            // The level shows as "C" plus the level, for example "3" gives "C3", and a null or
            // empty level gives "C0".
            String level = mUserAccount.level;
            if ( TextUtils.isEmpty(mUserAccount.level) ) {
                level = "0";
            }
            tv_level.setText(String.format("C%s", level));
            // This flag is shared with loadHasAuth, which sets it, and with the approve button,
            // which reads it again at click time.
            boolean isAuth = AppPreference.I().getBoolean("fl.isauth", false);
            tv_approve.setVisibility(isAuth ? View.VISIBLE : View.GONE);
            if ( !isAuth ) {
                //如果请求失败，即使能认证成功，但却没有认证标志，那么就需要再请求可是否认证
                loadHasAuth();
            }
        } else if ( Constant.USER_ROLE_TRAINEE.equals(mUserAccount.role) ) {
            btn_ability.setVisibility(View.VISIBLE);
            btn_course.setVisibility(View.VISIBLE);
            btn_approve.setVisibility(View.GONE);
            btn_my_data.setVisibility(View.GONE);
            btn_team_data.setVisibility(View.GONE);
            btn_add_course.setVisibility(View.GONE);
            btn_sponsor.setVisibility(View.GONE);
            tv_level.setVisibility(View.GONE);
        }
    }

    /**
     * Runs silently, with no dialog and no toast. Only a result with code "0000" and isAuth "yes"
     * stores the flag and shows the approved label. Any other answer leaves the label hidden, so
     * the check repeats each time a coach account is displayed.
     */
    private void loadHasAuth() {
        HasAuthManager manager = new HasAuthManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AuthEntity>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error, int code) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(AuthEntity result) {
                if ( result != null && "0000".equals(result.code) && "yes".equals(result.isAuth) ) {
                    AppPreference.I().putBoolean("fl.isauth", true);
                    tv_approve.setVisibility(View.VISIBLE);
                }
            }
        });
        manager.isAuth(mUserAccount.phone);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to its
        // container.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fields must be bound here because onActivityCreated, which runs next, may call
        // setUserAccount at once.
        iv_user = (ImageView) view.findViewById(R.id.iv_user);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_approve = (TextView) view.findViewById(R.id.tv_approve);
        tv_level = (TextView) view.findViewById(R.id.tv_level);
        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        // Every bound button and the avatar share this fragment's onClick; the text views get no
        // listener.
        btn_logout.setOnClickListener(this);
        btn_moment = (Button) view.findViewById(R.id.btn_moment);
        btn_moment.setOnClickListener(this);
        btn_approve = (Button) view.findViewById(R.id.btn_approve);
        btn_my_data = (Button) view.findViewById(R.id.btn_my_data);
        btn_team_data = (Button) view.findViewById(R.id.btn_team_data);
        btn_add_course = (Button) view.findViewById(R.id.btn_add_course);
        btn_sponsor = (Button) view.findViewById(R.id.btn_sponsor);

        btn_ability = (Button) view.findViewById(R.id.btn_ability);
        btn_course = (Button) view.findViewById(R.id.btn_course);
        btn_radar = (Button) view.findViewById(R.id.btn_radar);

        iv_user.setOnClickListener(this);
        btn_approve.setOnClickListener(this);
        btn_my_data.setOnClickListener(this);
        btn_team_data.setOnClickListener(this);
        btn_add_course.setOnClickListener(this);
        btn_sponsor.setOnClickListener(this);
        btn_ability.setOnClickListener(this);
        btn_course.setOnClickListener(this);
        btn_radar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user:
                toUserInfo();
                break;

            case R.id.btn_course:
                toClass(CourseListActivity.class);
                break;

            case R.id.btn_logout:
                toLogout();
                break;

            case R.id.btn_moment:
                toClass(MyMomentActivity.class);
                break;

            case R.id.btn_approve:
                // The flag is read again at click time, so an approval stored by loadHasAuth after
                // the page was drawn is honored. Approved users get a toast instead of the
                // approval screen.
                boolean isAuth = AppPreference.I().getBoolean("fl.isauth", false);
                if ( !isAuth ) {
                    toClass(ApproveActivity.class);
                } else {
                    UIHelper.showToast(getActivity(), R.string.fl_has_auth);
                }
                break;

            case R.id.btn_my_data:
                toClass(SetMyDataActivity.class);
                break;

            case R.id.btn_team_data:
                toClass(TeamActivity.class);
                break;

            case R.id.btn_add_course:
                toClass(AddCourseActivity.class);
                break;

            case R.id.btn_ability:
                toClass(TeamUserDetailActivity.class);
                break;

            case R.id.btn_sponsor:
                toClass(AddSponsorActivity.class);
                break;

            case R.id.btn_radar:
                toClass(RadarActivity.class);
                break;

            default:break;
        }
    }

    /**
     * Started for a result from this fragment, so the result reaches this fragment's
     * onActivityResult with CODE_UPDATE.
     */
    private void toUserInfo() {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        startActivityForResult(intent, CODE_UPDATE);
    }

    /**
     * Starts the screen with no extras and no result expected.
     */
    private void toClass(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    /**
     * Asks for confirmation first; the cancel button has no listener and only closes the dialog.
     */
    private void toLogout() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fl_alert)
                .setMessage(R.string.fl_logout_tips)
                .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes both cached objects under the keys used at startup. It then
                        // clears every preference, including "fl.isauth", and writes "isfirstuse"
                        // back as false after the clear. Finishing the host activity keeps Back
                        // from returning to the logged-out page.
                        AppContext.getInstance().delCache(UserEntity.class.getSimpleName());
                        AppContext.getInstance().delCache(UserAccountEntity.UserAccount.class.getSimpleName());
                        AppPreference.I().clear();
                        AppPreference.I().putBoolean("isfirstuse", false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.fl_cancel, null)
                .create()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for CODE_UPDATE triggers a reload; a cancelled info screen keeps the
        // account on display.
        if ( resultCode == Activity.RESULT_OK ) {
            if ( requestCode == CODE_UPDATE ) {
                loadUserAccount();
            }
        }
    }
}
