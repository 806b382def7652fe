/*
 * Searches clubs by keyword for the stored user and lets them follow or unfollow the results.
 * Pressing the keyboard's search action calls toSearch, and a successful reply rebuilds the list
 * through setupView and setClubList. Each row's follow or unfollow callback sends the user's phone
 * and the club id, and after a "0000" reply it runs the search again with the current text so the
 * list shows the new state. Tapping a row opens ClubDetailActivity with that club.
 */
package com.renvato.league.activity.club;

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
import com.renvato.league.adapter.ClubAdapter;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ClubEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.ClubManager;
import com.renvato.league.manager.FocusManager;
import com.renvato.league.manager.UnFocusManager;
import com.renvato.league.utils.UIHelper;

import java.util.List;

/**
 * 搜索俱乐部
 */

public class SearchClubActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {


    private EditText et_search;

    private ListView list_view;

    private ClubAdapter mClubAdapter;

    /**
     * Latest search results; replaced on each successful search and handed to a new ClubAdapter.
     */
    private List<ClubEntity.Club> mClubList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_club);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView(){

        et_search = (EditText) findViewById(R.id.et_search);
        // The activity itself receives editor actions, so onEditorAction sees the keyboard's
        // search key.
        et_search.setOnEditorActionListener(this);
        list_view = (ListView) findViewById(R.id.listView);
    }


    /**
     * 取消搜索
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Cancel also returns RESULT_OK before closing, so the caller cannot tell it from another
        // result code.
        switch (v.getId()){
            case R.id.btn_cancel:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 搜索
     * @param v
     * @param actionId
     * @param event
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search IME action is consumed; other actions return false so the default
        // handling goes on.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handled = true;

            String key = et_search.getText().toString();
            // The field text is sent as it is; an empty field still sends a search request.
            toSearch(key);
        }
        return handled;
    }


    /**
     * 搜索俱乐部
     * @param key
     */
    private void toSearch(String key){

        ClubManager manager = new ClubManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClubEntity>() {
            // No progress dialog is shown for searches, though OnError and OnEnd still call
            // dismissDialog.
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String msg, int errorNo) {

                if (!TextUtils.isEmpty(msg)) {


                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(ClubEntity entity) {

                UIHelper.dismissDialog();

                if(entity != null) {

                    // A reply other than "0000", or no reply, clears the list by removing its
                    // adapter instead of leaving old results visible.
                    if("0000".equals(entity.code)) {

                        setupView(entity);
                    }
                    else {
                        list_view.setAdapter(null);
                    }
                }
                else{

                    list_view.setAdapter(null);
                }
            }
        });
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // The search is scoped by the stored user's phone together with the keyword.
        manager.loadAllClub(user.phone,key);
    }


    /**
     * 刷新UI
     * @param entity
     */
    private void setupView(ClubEntity entity){

        mClubList = entity.clubs;

        setClubList();
    }

    /**
     * 设置俱乐部列表
     */
    private void setClubList(){

        // A new adapter is built on each refresh instead of updating the old one, so the follow
        // listeners are attached again every time.
        mClubAdapter = new ClubAdapter(sInstance,mClubList);
        list_view.setAdapter(mClubAdapter);
        mClubAdapter.setOnFocusListener(new ClubAdapter.OnFocusListener() {
            @Override
            public void focus(ClubEntity.Club club) {

                focusClub(club);
            }

            @Override
            public void unfocus(ClubEntity.Club club) {

                unfocusClub(club);
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The club is read back from the adapter at the tapped position.
                ClubEntity.Club club = (ClubEntity.Club)adapterView.getAdapter().getItem(position);

                Intent intent = new Intent(sInstance,ClubDetailActivity.class);
                // The club is passed under the simple name of ClubEntity, the key
                // ClubDetailActivity must read it with.
                intent.putExtra(ClubEntity.class.getSimpleName(),club);
                startActivity(intent);
            }
        });
    }

    /**
     * 关注俱乐部
     * @param club
     */
    private void focusClub(ClubEntity.Club club){

        FocusManager manager = new FocusManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {

            @Override
            public void OnStart() {

                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorNo) {

                if (!TextUtils.isEmpty(msg)) {

                    UIHelper.dismissDialog();

                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity entity) {

                UIHelper.dismissDialog();

                if (entity != null) {

                    if("0000".equals(entity.code)) {
                        UIHelper.showToast(sInstance, R.string.fl_focus_ok);
                        // Searching again with the current field text refreshes the follow state;
                        // if the text was edited since the last search, the list switches to
                        // results for the new keyword.
                        toSearch(et_search.getText().toString());
                    }
                    else{

                        UIHelper.showToast(sInstance, entity.message);
                    }
                }
                else{


                    UIHelper.showToast(sInstance, R.string.fl_focus_fail);
                }
            }
        });
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.focusClub(userEntity.phone,club.id);
    }

    /**
     * 取消关注俱乐部
     * @param club
     */
    private void unfocusClub(final ClubEntity.Club club){

        // Unfollowing asks for confirmation first; the cancel button only closes the dialog and
        // sends no request.
        new AlertDialog.Builder(sInstance)
                .setTitle(R.string.app_name)
                .setMessage(R.string.fl_unfocus_tips)
                .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        UnFocusManager manager = new UnFocusManager();
                        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {

                            @Override
                            public void OnStart() {

                                UIHelper.showDialog(sInstance);
                            }

                            @Override
                            public void OnError(String msg, int errorNo) {

                                if (!TextUtils.isEmpty(msg)) {

                                    UIHelper.dismissDialog();

                                    UIHelper.showToast(sInstance, msg);
                                }
                            }

                            @Override
                            public void OnSucceed() {

                            }

                            @Override
                            public void OnEnd(BaseEntity entity) {

                                UIHelper.dismissDialog();

                                if (entity != null) {

                                    if("0000".equals(entity.code)) {
                                        UIHelper.showToast(sInstance, R.string.fl_unfocus_ok);
                                        // Same refresh as after following: the list is reloaded
                                        // for the current search text.
                                        toSearch(et_search.getText().toString());
                                    }
                                    else{

                                        UIHelper.showToast(sInstance, entity.message);
                                    }
                                }
                                else{

                                    UIHelper.showToast(sInstance, R.string.fl_unfocus_fail);
                                }
                            }
                        });
                        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
                        // Sends the same phone and club id as focusClub does.
                        manager.unfocusClub(userEntity.phone,club.id);
                    }
                }).setNegativeButton(R.string.fl_cancel, null).create().show();
    }
}
