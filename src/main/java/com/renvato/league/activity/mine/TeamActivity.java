/*
 * Lists the members of the signed-in user's club and opens the matching editor for a tapped
 * member. onCreate wires the views, then loadUserAccount fetches the account for the stored user's
 * phone. It caches the account in AppContext and only then calls loadTeam with the account's club,
 * since loadTeam reads userAccount. A trainee opens SetTeamUserActivity with the member as an
 * extra, a coach opens SetMyDataActivity with the phone, and other roles do nothing. The right
 * title button opens TeamApplyActivity.
 */
package com.renvato.league.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.adapter.TeamAdapter;
import com.renvato.league.constant.Constant;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.TeamUserManager;
import com.renvato.league.manager.UserAccountManager;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;

import java.util.List;

public class TeamActivity extends BaseActivity {

    private ComTitleView mComTitleView;
    /**
     * Filled only in loadUserAccount's OnEnd and null before that, so loadTeam may run only after
     * it is set.
     */
    private UserAccountEntity.UserAccount userAccount;

    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        initView();

        loadUserAccount();
    }

    private void initView()
    {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                teamApply();
            }
        });

        listView = (ListView) findViewById(R.id.list_team);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                TeamUserEntity.TeamUser teamUser;
                // The cast relies on the adapter set in loadTeam, which is built from the TeamUser
                // list.
                teamUser = (TeamUserEntity.TeamUser) adapterView.getAdapter().getItem(i);

                // role is compared with equals, so a member with a null role would throw here;
                // roles other than trainee and coach are ignored.
                if (teamUser.role.equals(Constant.USER_ROLE_TRAINEE)) {
                    Intent intent = new Intent(sInstance, SetTeamUserActivity.class);
                    // This key is the one SetTeamUserActivity reads back with
                    // getSerializableExtra.
                    intent.putExtra(TeamUserEntity.class.getSimpleName(), teamUser);
                    startActivity(intent);
                } else if (teamUser.role.equals(Constant.USER_ROLE_COACH)) {
                    Intent intent = new Intent(sInstance, SetMyDataActivity.class);
                    intent.putExtra(IntentConfig.INTENT_PHONE, teamUser.phone);
                    startActivity(intent);
                }
            }
        });

    }

    private void teamApply()
    {
        Intent intent = new Intent(sInstance, TeamApplyActivity.class);
        startActivity(intent);

    }

    private void loadUserAccount()
    {
        UserAccountManager userAccountManager = new UserAccountManager();
        userAccountManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>() {
            @Override
            public void OnStart()
            {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String message, int error_code)
            {
                // A non-empty message only dismisses the dialog; no toast is shown and loadTeam is
                // not reached.
                if (!TextUtils.isEmpty(message)) {
                    UIHelper.dismissDialog();
                }
            }

            @Override
            public void OnSucceed()
            {

            }

            @Override
            public void OnEnd(UserAccountEntity result)
            {
                UIHelper.dismissDialog();
                if (result != null) {
                    userAccount = result.UserAccount;
                    // Stored under the UserAccount simple class name so other screens can read it
                    // back through readObject.
                    AppContext.getInstance().saveObject(result.UserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
                    // Chained here because loadTeam needs userAccount.club, which exists only
                    // after this response.
                    loadTeam();
                }
            }
        });
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        userAccountManager.getUserAccount(user.phone);
    }

    private void loadTeam()
    {
        TeamUserManager teamUserManager = new TeamUserManager();
        teamUserManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<TeamUserEntity>() {
            @Override
            public void OnStart()
            {

            }

            @Override
            public void OnError(String message, int error_code)
            {

            }

            @Override
            public void OnSucceed()
            {

            }

            @Override
            public void OnEnd(TeamUserEntity result)
            {
                // A null result or null user list leaves the list without an adapter; with every
                // other callback empty, a failed load shows nothing.
                if (result != null) {
                    List<TeamUserEntity.TeamUser> teamUsers = result.users;
                    if (teamUsers != null) {
                        TeamAdapter adapter = new TeamAdapter(sInstance, teamUsers);
                        listView.setAdapter(adapter);
                    }
                }
            }
        });
        teamUserManager.loadTeamUser(userAccount.club);
    }
}
