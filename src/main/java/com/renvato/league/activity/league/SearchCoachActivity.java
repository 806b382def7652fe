/*
 * Lets the user search coaches by keyword and follow or unfollow them from the result list. The
 * keyboard's search action runs toSearch, which rejects an empty keyword and otherwise requests
 * matches with the signed-in user's phone; a "0000" result is shown through a new CoachAdapter.
 * The adapter reports follow and unfollow taps back through the OnFocusListener methods, which
 * both lead into one private focus method, and a successful change re-runs the search so the list
 * shows the new follow state. Tapping a row opens the coach detail screen.
 */
package com.renvato.league.activity.league;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.adapter.CoachAdapter;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.FocusManager;
import com.renvato.league.manager.SearchCoachManager;
import com.renvato.league.manager.UnFocusManager;
import com.renvato.league.utils.UIHelper;

import java.util.List;

/**
 * 文件：com.renvato.league.activity.league.SearchCoachActivity.java
 * 描述：搜索教练
 */
public class SearchCoachActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, CoachAdapter.OnFocusListener {

    private EditText et_search;

    private ListView list_view;

    private CoachAdapter mCoachAdapter;
    /**
     * Replaced on each successful search; the adapter is built over this same list.
     */
    private List<CoachEntity.Coach> mCoachList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coach);
        initView();
    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(this);

        list_view = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.btn_cancel: {
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handle = false;
        // Only the search action is consumed; returning false for other actions leaves them to the
        // editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handle = true;
            String key = et_search.getText().toString();
            toSearch(key);
        }
        return handle;
    }

    private void toSearch(String key) {
        // Only a zero-length keyword is stopped locally; otherwise the text is sent exactly as
        // typed, spaces included.
        if (TextUtils.isEmpty(key)) {
            UIHelper.showToast(sInstance, R.string.fl_search_empty);
        } else {
            SearchCoachManager manager = new SearchCoachManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CoachEntity>() {
                @Override
                public void OnStart() {
                    UIHelper.showDialog(sInstance);
                }

                @Override
                public void OnError(String msg, int code) {
                    if (!TextUtils.isEmpty(msg)) {
                        UIHelper.dismissDialog();
                        UIHelper.showToast(sInstance, msg);
                    }
                }

                @Override
                public void OnSucceed() {

                }

                @Override
                public void OnEnd(CoachEntity result) {
                    UIHelper.dismissDialog();
                    if (result != null) {
                        // A result with any other code leaves the previous list in place.
                        if ("0000".equals(result.code)) {
                            setupView(result);
                        }
                    }
                }
            });
            UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
            manager.loadCoach(user.phone, key);
        }
    }

    /**
     * 显示搜索结果
     */
    private void setupView(CoachEntity result) {
        // Each search installs a new adapter and item listener, replacing the old ones.
        mCoachList = result.coaches;
        mCoachAdapter = new CoachAdapter(sInstance, mCoachList);
        mCoachAdapter.setOnFocusListener(this);
        list_view.setAdapter(mCoachAdapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoachEntity.Coach coach = (CoachEntity.Coach) parent.getAdapter().getItem(position);
                Intent intent = new Intent(sInstance, CoachDetailActivity.class);
                intent.putExtra(CoachEntity.Coach.class.getSimpleName(), coach);
                startActivity(intent);
            }
        });
    }

    @Override
    public void focus(CoachEntity.Coach coach) {
        // Following needs no confirmation, unlike unfollowing below.
        focus(coach, true);
    }

    @Override
    public void unfocus(final CoachEntity.Coach coach) {
        // The unfollow request runs only after the user confirms; cancel dismisses the dialog
        // without a request.
        new AlertDialog.Builder(sInstance).setTitle(R.string.app_name).setMessage(R.string.fl_unfocus_tips).setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                focus(coach, false);
            }
        }).setNegativeButton(R.string.fl_cancel, null).create().show();
    }

    /**
     * 关注或取消关注教练，成功后重新搜索以显示新的关注状态
     */
    private void focus(CoachEntity.Coach coach, final boolean follow) {
        // One listener serves both directions; follow picks which success and failure strings are
        // shown.
        AbstractWebLoadManager.OnWebLoadListener<BaseEntity> listener = new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int code) {
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    if ("0000".equals(result.code)) {
                        UIHelper.showToast(sInstance, follow ? R.string.fl_focus_ok : R.string.fl_unfocus_ok);
                        // Re-running the search with the field's current text refreshes each row's
                        // follow state; if the field was cleared meanwhile, toSearch shows the
                        // empty-keyword toast instead.
                        toSearch(et_search.getText().toString());
                    } else {
                        UIHelper.showToast(sInstance, result.message);
                    }
                } else {
                    UIHelper.showToast(sInstance, follow ? R.string.fl_focus_fail : R.string.fl_unfocus_fail);
                }
            }
        };
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // true sends a follow request and false an unfollow, both keyed by the viewer's phone and
        // the coach's phone.
        if (follow) {
            FocusManager manager = new FocusManager();
            manager.setOnWebLoadListener(listener);
            manager.focusCoach(user.phone, coach.phone);
        } else {
            UnFocusManager manager = new UnFocusManager();
            manager.setOnWebLoadListener(listener);
            manager.unfocusCoach(user.phone, coach.phone);
        }
    }
}
