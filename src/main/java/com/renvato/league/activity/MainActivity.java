/*
 * Builds the main screen as a tab host with four fragment tabs, then starts a background fetch of
 * the signed-in user's account. onCreate binds the FragmentTabHost to the container view, adds one
 * tab per index from four parallel arrays, and calls loadUserAccount last. That request takes the
 * phone number from the stored user and, when a reply arrives, caches the returned account in
 * AppContext for other screens to read.
 */
package com.renvato.league.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.fragment.ClubFragment;
import com.renvato.league.fragment.LeagueFragment;
import com.renvato.league.fragment.MineFragment;
import com.renvato.league.fragment.MomentFragment;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.UserAccountManager;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.FragmentTabHost;

public class MainActivity extends BaseActivity {

    public static final String TAG_LEAGUE = "1";
    public static final String TAG_MOMENT = "2";
    public static final String TAG_CLUB = "3";
    public static final String TAG_MINE = "4";

    private FragmentTabHost mTabHost;

    /**
     * The four arrays are read by the same index i, so tab i takes fragmentArray[i], iconArray[i],
     * tagArray[i] and titleArray[i]; a new tab must be added at the same position in all four.
     */
    private Class<?> fragmentArray[] = {LeagueFragment.class, MomentFragment.class, ClubFragment.class, MineFragment.class};
    private int iconArray[] = {R.drawable.ic_tab_league_selector, R.drawable.ic_tab_moment_selector, R.drawable.ic_tab_club_selector, R.drawable.ic_tab_mine_selector};
    private String tagArray[] = {TAG_LEAGUE, TAG_MOMENT, TAG_CLUB, TAG_MINE};
    private int titleArray[] = {R.string.fl_tab_league, R.string.fl_tab_moment, R.string.fl_tab_club, R.string.fl_tab_mine};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, because it ties the host to the fragment manager
        // and to the R.id.container view where tab fragments are placed.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
        mTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < fragmentArray.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagArray[i]);
            tabSpec.setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        loadUserAccount();
    }

    private View getTabItemView(int i) {
        // sInstance is already set here because super.onCreate ran first; the icon goes in the top
        // drawable slot, so it sits above the title.
        View view = LayoutInflater.from(sInstance).inflate(R.layout.main_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_item);
        textView.setText(titleArray[i]);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[i], 0, 0);
        return view;
    }

    /**
     * 加载用户帐户信息
     */
    private void loadUserAccount(){
        UserAccountManager manager = new UserAccountManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorNo) {
                // The progress dialog is dismissed only when an error message is present; an empty
                // message leaves it showing.
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                }
            }

            @Override
            public void OnEnd(UserAccountEntity account) {
                UIHelper.dismissDialog();
                if (account != null) {
                    // The account is cached under the simple class name of
                    // UserAccountEntity.UserAccount, and readers must use that same key.
                    AppContext.getInstance().saveObject(account.UserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
                }
            }

            @Override
            public void OnSucceed() {

            }
        });
        // Expects a UserEntity saved earlier under its simple class name; its phone field tells
        // the server whose account to load.
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.getUserAccount(user.phone);
    }
}
