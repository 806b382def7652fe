/*
 * Shows trainee applications for the signed-in user's club in a list with pinned section headers,
 * and lets the user accept an applicant. On create it reads the cached account; if there is none,
 * it first fetches the account by the cached user's phone, caches it, and only then loads the
 * applications. The application list is split by status into two headed sections and handed to a
 * new adapter. Accepting an applicant sends a join request and, on success, reloads the whole
 * list, so the shared `mUserAccount` must be set before any load or join call.
 */
package com.renvato.league.activity.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.adapter.TraineeApplyAdapter;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.TraineeApplyEntity;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.JoinTraineeManager;
import com.renvato.league.manager.TraineeApplyManager;
import com.renvato.league.manager.UserAccountManager;
import com.renvato.league.utils.UIHelper;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class TeamApplyActivity extends BaseActivity {

    private PinnedSectionListView mPinnedSectionListView;
    /**
     * Account whose `club` value keys both the application query and the join request; it is null
     * until it is read from the cache or fetched.
     */
    private UserAccountEntity.UserAccount mUserAccount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_apply);
        // The cache key is the class's simple name, the same key used by the save in
        // `loadUserAccount`, so a later visit skips the account request.
        mUserAccount = (UserAccountEntity.UserAccount) AppContext.getInstance()
                .readObject(UserAccountEntity.UserAccount.class.getSimpleName());
        mPinnedSectionListView = (PinnedSectionListView) findViewById(R.id.list);

        // The network fetch is needed only when nothing is cached; both paths end in
        // `loadTraineeApply` once `mUserAccount` is set.
        if (mUserAccount == null) {
            loadUserAccount();
        } else {
            loadTraineeApply();
        }
    }

    /**
     * Fetches the account for the cached user's phone, stores it in the cache, then chains into
     * loading the applications.
     */
    private void loadUserAccount() {
        UserAccountManager manager = new UserAccountManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorCode) {
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(UserAccountEntity result) {
                UIHelper.dismissDialog();
                // A null result only closes the dialog; no list is loaded, because
                // `loadTraineeApply` needs the account's club.
                if (result != null) {
                    mUserAccount = result.UserAccount;
                    AppContext.getInstance().saveObject(mUserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
                    loadTraineeApply();
                }
            }
        });
        // The request is keyed on the phone of the cached `UserEntity`, so this path relies on
        // that object being present.
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.getUserAccount(user.phone);
    }

    /**
     * Requests the applications for the account's club; code "0000" builds the list, any other
     * code shows the server's message, and a null result shows the generic request-failure string.
     */
    private void loadTraineeApply() {
        TraineeApplyManager manager = new TraineeApplyManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<TraineeApplyEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorCode) {
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(TraineeApplyEntity result) {
                UIHelper.dismissDialog();
                if (result != null) {
                    if ("0000".equals(result.code)) {
                        setTraineeApply(result.users);
                    } else {
                        UIHelper.showToast(sInstance, result.message);
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_req_fail);
                }
            }
        });
        manager.traineeApply(mUserAccount.club);
    }

    /**
     * Builds a flat list in which header rows and applicant rows are told apart by `type`: a
     * heading from `fl_has_apply`, every status "1" user, a heading from `fl_has_pass`, then every
     * status "2" user. For example, statuses [1, 2, 1, 3] give header, user 0, user 2, header,
     * user 1; user 3 matches neither status and is left out.
     */
    private void setTraineeApply(List<TraineeApplyEntity.TraineeApply> users) {
        // With a null or empty response the method returns before creating an adapter, so the list
        // view keeps whatever adapter it already had.
        if (users == null || users.size() == 0)
            return;

        List<TraineeApplyEntity.TraineeApply> traineeApplyList = new ArrayList<>();
        // `TraineeApply` is an inner class, so each header row needs an enclosing
        // `TraineeApplyEntity` instance before it can be created.
        TraineeApplyEntity.TraineeApply t1 = new TraineeApplyEntity().new TraineeApply();
        t1.type = TraineeApplyEntity.SECTION;
        t1.name = getString(R.string.fl_has_apply);
        traineeApplyList.add(t1);
        // Each filter pass scans the full response, so the order of users from the server is kept
        // within each section.
        for (TraineeApplyEntity.TraineeApply t : users) {
            if ("1".equals(t.status)) {
                // The `type` is set on the response objects themselves, marking them as item rows
                // for the adapter.
                t.type = TraineeApplyEntity.ITEM;
                traineeApplyList.add(t);
            }
        }
        TraineeApplyEntity.TraineeApply t2 = new TraineeApplyEntity().new TraineeApply();
        t2.type = TraineeApplyEntity.SECTION;
        t2.name = getString(R.string.fl_has_pass);
        traineeApplyList.add(t2);
        for (TraineeApplyEntity.TraineeApply t : users) {
            if ("2".equals(t.status)) {
                t.type = TraineeApplyEntity.ITEM;
                traineeApplyList.add(t);
            }
        }

        // A new adapter is created on every load, so the reload after an accept replaces the whole
        // list.
        TraineeApplyAdapter adapter = new TraineeApplyAdapter(sInstance, traineeApplyList);
        mPinnedSectionListView.setAdapter(adapter);
        // The agree listener is attached after the adapter is set on the list; tapping agree on a
        // row passes that row's entry to `joinTrainee`.
        adapter.setOnAgreeClickListener(new TraineeApplyAdapter.OnAgreeClickListener() {
            @Override
            public void onAgree(TraineeApplyEntity.TraineeApply traineeApply) {
                joinTrainee(traineeApply);
            }
        });

    }

    /**
     * Sends the join request for one applicant; on "0000" it shows a confirmation and refetches
     * the list so the rows reflect the server's updated statuses.
     */
    private void joinTrainee(TraineeApplyEntity.TraineeApply traineeApply) {
        JoinTraineeManager mananger = new JoinTraineeManager();
        mananger.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String msg, int errorCode) {
                if (!TextUtils.isEmpty(msg)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, msg);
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
                        UIHelper.showToast(sInstance, R.string.fl_agree_ok);
                        loadTraineeApply();
                    } else {
                        UIHelper.showToast(sInstance, result.message);
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_req_fail);
                }
            }
        });
        // The request pairs the club from the cached account with the applicant's phone.
        mananger.joinTrainee(mUserAccount.club, traineeApply.phone);

    }
}
