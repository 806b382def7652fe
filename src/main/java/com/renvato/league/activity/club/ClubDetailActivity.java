/*
 * Shows either one club's page or, when the club passed in has an empty id, a list of recommended
 * clubs, inside one pull-to-refresh list. The refresh runs automatically on start and calls
 * loadClub, which picks between the recommended list and the single club. For a single club, a
 * header with logo, name, description, follow button and three radio tabs is added, and the
 * moments tab is then selected. The int field index records what the shared list holds (0
 * recommended clubs, 1 moments, 2 members, 3 sponsors); item clicks, load-more and reply handlers
 * all read it. Each network action builds a new manager, sets a listener whose OnEnd updates the
 * UI, and then starts the request.
 */
package com.renvato.league.activity.club;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.PhotoViewActivity;
import com.renvato.league.activity.league.CoachDetailActivity;
import com.renvato.league.activity.moment.MomentDetailActivity;
import com.renvato.league.adapter.ClubAdapter;
import com.renvato.league.adapter.MomentAdapter;
import com.renvato.league.adapter.SponsorAdapter;
import com.renvato.league.adapter.TeamAdapter;
import com.renvato.league.constant.Constant;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.ClubEntity;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.entity.MomentEntity;
import com.renvato.league.entity.SponsorEntity;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.ApplyClubManager;
import com.renvato.league.manager.ClubManager;
import com.renvato.league.manager.DeleteThemeManager;
import com.renvato.league.manager.FocusManager;
import com.renvato.league.manager.MomentClubManager;
import com.renvato.league.manager.SponsorManager;
import com.renvato.league.manager.TeamUserManager;
import com.renvato.league.manager.UnFocusManager;
import com.renvato.league.manager.UserAccountManager;
import com.renvato.league.utils.Base64;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.LoadMoreListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * Implements View.OnClickListener so that the three tab radio buttons in the header share one
 * onClick, which switches index and reloads the list.
 */
public class ClubDetailActivity extends BaseActivity implements View.OnClickListener {

    private ComTitleView mComTitleView;
    /**
     * Club received through the launching Intent. Requests read only its id; the fuller club
     * fetched by loadClub is shown in the header but never stored back here.
     */
    private ClubEntity.Club mClub;
    /**
     * Header inflated once in initView and added to mListView only after a single club loads
     * successfully, so the recommended-club mode has no header.
     */
    private View head_view;
    private ImageView iv_logo;          // 球队图标
    private Button btn_attention;       // 关注按钮
    private TextView tv_club_name;      // 球队名称
    private TextView tv_club_info;      // 球队介绍
    private RadioButton rb_r_dynamic;   // 动态
    private RadioButton rb_r_team;      // 成员
    private RadioButton rb_r_sponsor;   // 赞助
    private LoadMoreListView mListView;

    /**
     * Backs mClubAdapter in recommended mode and is replaced on each recommended load.
     */
    private List<ClubEntity.Club> mClubList;      // 推荐俱乐部列表
    private ClubAdapter mClubAdapter;
    /**
     * Values used: 0 recommended clubs, 1 moments, 2 members, 3 sponsors. onClick sets it before a
     * request starts, and reply handlers compare it again when the reply arrives.
     */
    private int index = 0;                    // 点击相应标签的下标
    private ProgressBar pb;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * One-based. Set to 1 when the moments tab is chosen and raised by one before each load-more
     * request, so the second scroll to the bottom asks for page 3.
     */
    private int mPageNo; // 第N页数据
    private MomentAdapter mMomentAdapter;
    /**
     * Same list object that mMomentAdapter shows, so load-more appends rows here and only needs
     * notifyDataSetChanged.
     */
    private List<ThemeEntity> mMomentList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_detail);
        // Read under the key ClubEntity's simple class name, the same key used when a recommended
        // club opens a new ClubDetailActivity. The extra must be present, because mClub is used
        // without a null check.
        mClub = (ClubEntity.Club) getIntent().getSerializableExtra(ClubEntity.class.getSimpleName());
        initView();
        // Posting delays the first load until after onCreate returns. autoRefresh then shows the
        // refresh header and calls onRefreshBegin, which runs loadClub.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    // 控件初始化
    private void initView() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        // Hidden by default; the check below is the only place that shows it.
        mComTitleView.getRightView().setVisibility(View.GONE);
        // Cached account saved earlier through AppContext. It is null when nothing was saved, and
        // then the join action stays hidden.
        UserAccountEntity.UserAccount mAccount = (UserAccountEntity.UserAccount) AppContext.getInstance().readObject(UserAccountEntity.UserAccount.class.getSimpleName());
        // The join action in the title bar shows only when an account is cached, this is not the
        // user's own club and the stored role is not "3". It needs a non-null mClub.id.
        if (mAccount != null && !mClub.id.equals(mAccount.club) && !Constant.USER_ROLE_FAN.equals(mAccount.role)) {
            mComTitleView.getRightView().setVisibility(View.VISIBLE);
        }
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinClub();
            }
        });
        // Inflated without a parent, so it is not attached here; loadClub adds it to the list as a
        // header.
        head_view = LayoutInflater.from(this).inflate(R.layout.view_club_head, null);
        iv_logo = (ImageView) head_view.findViewById(R.id.iv_logo);
        btn_attention = (Button) head_view.findViewById(R.id.btn_attention);
        tv_club_name = (TextView) head_view.findViewById(R.id.tv_club_name);
        tv_club_info = (TextView) head_view.findViewById(R.id.tv_club_info);
        rb_r_dynamic = (RadioButton) head_view.findViewById(R.id.r_dynamic);
        rb_r_team = (RadioButton) head_view.findViewById(R.id.r_team);
        rb_r_sponsor = (RadioButton) head_view.findViewById(R.id.r_sponsor);
        rb_r_dynamic.setOnClickListener(this);
        rb_r_team.setOnClickListener(this);
        rb_r_sponsor.setOnClickListener(this);

        pb = (ProgressBar) findViewById(R.id.pb);
        mListView = (LoadMoreListView) findViewById(R.id.list_view);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        // 记录上次刷新时间
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Every refresh, including the automatic one at start, reloads the whole page through
        // loadClub.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadClub();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is scrolled to its top, so scrolling up
                // inside the list does not trigger a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // With pull-to-refresh false, the refresh starts on release after the header is dragged
        // 1.2 times its height. With keep-header true, the header stays shown until
        // refreshComplete is called.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only the moments tab pages. Members and sponsors are loaded in one call and set
                // hasMore to false.
                if (index == 1) {
                    mPageNo++;
                    loadDynamic(true);
                }
            }
        });
        // 点击跳转至详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (index == 0) { // 推荐俱乐部
                    // parent.getAdapter() is used instead of an adapter field because, once a
                    // header is added, ListView wraps the adapter and this wrapper shifts position
                    // past the header.
                    ClubEntity.Club club = (ClubEntity.Club) parent.getAdapter().getItem(position);
                    Intent mIntent = new Intent(sInstance, ClubDetailActivity.class);
                    mIntent.putExtra(ClubEntity.class.getSimpleName(), club);
                    startActivity(mIntent);
                } else if (index == 1) { // 动态
                    ThemeEntity themeEntity = (ThemeEntity) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(sInstance, MomentDetailActivity.class);
                    intent.putExtra(ThemeEntity.class.getSimpleName(), themeEntity);
                    startActivity(intent);
                } else if (index == 2) { // 球队成员
                    TeamUserEntity.TeamUser teamUser = (TeamUserEntity.TeamUser) parent.getAdapter().getItem(position);
                    // Role "2" opens the team user page and role "1" the coach page, as in ClubFragment.
                    if (teamUser.role.equals(Constant.USER_ROLE_TRAINEE)) {
                        Intent intent = new Intent(sInstance, TeamUserDetailActivity.class);
                        intent.putExtra(TeamUserEntity.class.getSimpleName(), teamUser);
                        startActivity(intent);
                    } else if (teamUser.role.equals(Constant.USER_ROLE_COACH)) {
                        Intent intent = new Intent(sInstance, CoachDetailActivity.class);
                        // Coach is an inner class, so it needs an enclosing CoachEntity instance.
                        // Only the phone and head picture are carried over to the coach page.
                        CoachEntity.Coach coach = new CoachEntity().new Coach();
                        coach.phone = teamUser.phone;
                        coach.headpicurl = teamUser.headpicurl;
                        intent.putExtra(CoachEntity.Coach.class.getSimpleName(), coach);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Sends a join request for mClub with the cached user's phone. On the success code "0000" the
     * page closes; the server message is toasted either way.
     */
    private void joinClub() {
        ApplyClubManager applyClubManager = new ApplyClubManager();
        applyClubManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String exception, int errorCode) {
                // The dialog is closed and the message toasted only when the message is non-empty;
                // OnEnd also closes the dialog.
                if (!TextUtils.isEmpty(exception)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, exception);
                }
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(BaseEntity baseEntity) {
                UIHelper.dismissDialog();
                if (baseEntity != null) {
                    UIHelper.showToast(sInstance, baseEntity.message);
                    // "0000" is the success code that every handler in this class checks.
                    if ("0000".equals(baseEntity.code)) {
                        finish();
                    }
                } else {
                    // A null reply shows a fixed failure text because there is no server message
                    // to show.
                    UIHelper.showToast(sInstance, R.string.fl_add_club_fail);
                }
            }
        });
        // Assumes a UserEntity is cached, because phone is read without a null check. loadClub,
        // loadRecommendClubs, focus and unfocus read it the same way.
        UserEntity mUser = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        applyClubManager.addApplyClub(mUser.phone, mClub.id);
    }

    /**
     * An empty club id selects recommended mode; any other id loads that club and then the moments
     * tab.
     */
    private void loadClub() {
        if (TextUtils.isEmpty(mClub.id)) { // 推荐俱乐部
            loadRecommendClubs();
        } else {                        // 单个俱乐部加载
            ClubManager clubManager = new ClubManager();
            clubManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClubEntity>() {
                @Override
                public void OnStart() {
                }

                @Override
                public void OnError(String exception, int errorCode) {
                    if (!TextUtils.isEmpty(exception)) {
                        // Ends the pull-to-refresh animation here only when an error message is
                        // present; OnEnd ends it as well.
                        mPtrFrame.refreshComplete();
                    }
                }

                @Override
                public void OnSucceed() {
                }

                @Override
                public void OnEnd(ClubEntity baseEntity) {
                    mPtrFrame.refreshComplete();
                    if (baseEntity != null && "0000".equals(baseEntity.code)) {
                        // The header count check keeps repeated refreshes from stacking the header
                        // more than once.
                        if (mListView.getHeaderViewsCount() < 1) {
                            mListView.addHeaderView(head_view, null, false);
                        }
                        // Clears whatever tab list was shown before, so old rows do not stay under
                        // the refreshed header while moments load.
                        mListView.setAdapter(null);
                        setClub(baseEntity.club);
                        // performClick runs onClick with the dynamic id, which sets index to 1,
                        // resets mPageNo to 1 and loads the first page of moments.
                        rb_r_dynamic.performClick();
                    } else {
                        // On failure the list is emptied, but a header added by an earlier success
                        // stays.
                        mListView.setAdapter(null);
                    }
                }
            });
            UserEntity mUser = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
            clubManager.loadClubById(mUser.phone, mClub.id);
        }
    }

    // 加载推荐俱乐部
    private void loadRecommendClubs() {
        // Set before the request so that item clicks and the focus and unfocus handlers treat the
        // list as clubs.
        index = 0;
        ClubManager clubManager = new ClubManager();
        clubManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClubEntity>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String exception, int errorCode) {
                if (!TextUtils.isEmpty(exception)) {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(ClubEntity baseEntity) {
                mPtrFrame.refreshComplete();
                if (baseEntity != null && "0000".equals(baseEntity.code)) {
                    // The list is replaced only on code "0000"; any other reply empties it.
                    setupView(baseEntity);
                } else {
                    mListView.setAdapter(null);
                }
            }
        });
        UserEntity mUser = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        clubManager.loadRecommendClubs(mUser.phone);
    }

    // 加载完毕显示界面数据
    private void setupView(ClubEntity mClubEntity) {
        mClubList = mClubEntity.clubs;
        setClubList();
    }

    // 设置单个俱乐部数据
    private void setClub(final ClubEntity.Club club) {
        // With an empty logo URL, Glide is not called and the image view keeps its layout default.
        String logourl = club.logourl;
        if (!TextUtils.isEmpty(logourl)) {
            Glide.with(sInstance).load(logourl).into(iv_logo);
        }
        // Name and description arrive Base64-encoded. The decoded bytes become a String in the
        // platform default charset, and an empty description is replaced by a fixed text.
        tv_club_name.setText(new String(Base64.decode(club.name)));
        String description = club.description;
        if (TextUtils.isEmpty(description)) {
            description = getString(R.string.fl_no_description);
        } else {
            description = new String(Base64.decode(description));
        }
        tv_club_info.setText(description);
        UserEntity mUser = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // The creator field is compared with the cached user's phone. For the user's own club the
        // attention button's visibility is not changed here.
        if (!mUser.phone.equals(club.creator)) { // 判断是否是自己创建的俱乐部,不是则显示关注状态
            btn_attention.setVisibility(View.VISIBLE);
            String hasFocus = club.hasFocus;
            // Only the exact string "yes" counts as followed; null or any other value shows the
            // follow state, whose tap calls focus.
            if ("yes".equals(hasFocus)) {
                btn_attention.setText(R.string.fl_attentioned);
                btn_attention.setBackgroundResource(R.drawable.btn_common_selector);
                btn_attention.setTextColor(getResources().getColor(R.color.color_white));
                btn_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unfocus(club);
                    }
                });
            } else {
                btn_attention.setText(R.string.fl_unattention);
                btn_attention.setBackgroundResource(R.drawable.btn_common_empty_selector);
                btn_attention.setTextColor(getResources().getColor(R.color.color_title));
                btn_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        focus(club);
                    }
                });
            }
        }
    }

    // 设置俱乐部list列表
    private void setClubList() {
        // A new adapter is built on each load. Its follow buttons call back into this activity's
        // focus and unfocus, which reload this list when index is 0.
        mClubAdapter = new ClubAdapter(sInstance, mClubList);
        mListView.setAdapter(mClubAdapter);
        mClubAdapter.setOnFocusListener(new ClubAdapter.OnFocusListener() {
            @Override
            public void focus(ClubEntity.Club club) {
                ClubDetailActivity.this.focus(club);
            }

            @Override
            public void unfocus(ClubEntity.Club club) {
                ClubDetailActivity.this.unfocus(club);
            }
        });
    }

    private void loadUserAccount() {
        UserAccountManager userAccountManager = new UserAccountManager();
        userAccountManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserAccountEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String exception, int errorCode) {
                if (!TextUtils.isEmpty(exception)) {
                    UIHelper.dismissDialog();
                }
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(UserAccountEntity baseEntity) {
                UIHelper.dismissDialog();
                if (baseEntity != null) {
                    AppContext.getInstance().saveObject(baseEntity.UserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
                }
            }
        });
        UserEntity mUser = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        userAccountManager.getUserAccount(mUser.phone);
    }

    // 点击事件处理
    @Override
    public void onClick(View v) {
        // Sets index before the request starts, so that a reply from a tab the user has left fails
        // the index check in its OnEnd.
        switch (v.getId()) {
            case R.id.r_dynamic: // 动态
                index = 1;
                // Resets paging, so that choosing the tab again or refreshing starts again from
                // page 1.
                mPageNo = 1;
                loadDynamic(false);
                break;
            case R.id.r_team: // 成员
                index = 2;
                loadTeam();
                break;
            case R.id.r_sponsor: // 赞助商
                index = 3;
                loadSponsor();
                break;
            default:
                break;
        }
    }

    // 动态
    private void loadDynamic(final boolean loadmore) {
        // With loadmore false, the list is cleared and the first page replaces it. With true,
        // mPageNo has already been raised and the rows are appended.
        MomentClubManager momentClubManager = new MomentClubManager();
        momentClubManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<MomentEntity>() {
            @Override
            public void OnStart() {
                // The progress bar is hidden only in OnEnd, after the index check.
                pb.setVisibility(View.VISIBLE);
                // 加载更多时保留已有列表
                if (!loadmore) {
                    mListView.setAdapter(null);
                }
            }

            @Override
            public void OnError(String exception, int errorCode) {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(MomentEntity baseEntity) {
                // The reply of a tab the user has left is dropped.
                if (index != 1) {
                    return;
                }
                pb.setVisibility(View.GONE);
                setupMomentView(baseEntity, loadmore);
            }
        });
        // Sends the current mPageNo, so the value must be set before this call, either by onClick
        // or by the load-more listener.
        momentClubManager.loadMomentByClubId(mPageNo, mClub.id);
    }

    /**
     * Shows one page of moments. It decides whether load-more is still possible from the page
     * size, and with no rows or no reply it stops paging.
     */
    private void setupMomentView(MomentEntity mMomentEntity, boolean loadMore) {
        if (mMomentEntity != null && mMomentEntity.themes != null) {
            // A transparent divider of the divider_height_10 size spaces the moment rows, while
            // members and sponsors use a line-colored divider_height_1.
            mListView.setDivider(new ColorDrawable(0));
            int divideHeight = (int) getResources().getDimension(R.dimen.divider_height_10);
            mListView.setDividerHeight(divideHeight);
            List<ThemeEntity> momentList = mMomentEntity.themes.resultList;
            if (momentList != null) {
                if (loadMore) {
                    // Appending needs mMomentList and mMomentAdapter from an earlier first-page
                    // load; load-more only fires on the moments tab after such a load has started.
                    mMomentList.addAll(momentList);
                    mMomentAdapter.notifyDataSetChanged();
                } else {
                    mMomentList = momentList;
                    // Photo taps open PhotoViewActivity with the image URLs under the "urls" key.
                    // Delete asks for confirmation before deleteTheme runs.
                    mMomentAdapter = new MomentAdapter(sInstance, mMomentList);
                    mMomentAdapter.setOnPhotoViewClickListener(new MomentAdapter.OnPhotoViewClickListener() {
                        @Override
                        public void photoClick(PhotoView photoView, String[] urls) {
                            Intent intent = new Intent(sInstance, PhotoViewActivity.class);
                            intent.putExtra("urls", urls);
                            startActivity(intent);
                        }

                        @Override
                        public void delete(final ThemeEntity themeEntity) {
                            new AlertDialog.Builder(sInstance)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.fl_delete_tips)
                                    .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteTheme(themeEntity);
                                        }
                                    })
                                    .setNegativeButton(R.string.fl_cancel, null)
                                    .create().show();
                        }
                    });
                    mListView.setAdapter(mMomentAdapter);
                }
                // A page with fewer than 10 rows is taken as the last one. For example, a reply of
                // 7 themes ends paging, while 10 themes lets the next scroll request page mPageNo
                // + 1.
                if (momentList.size() < 10) {
                    mListView.setHasMore(false);
                } else {
                    mListView.setHasMore(true);
                }
            } else {
                mListView.setHasMore(false);
            }
        } else {
            mListView.setHasMore(false);
        }
    }

    /**
     * Deletes one moment by its id. On success the moments tab is clicked again, so the list
     * reloads from page 1 instead of removing the row locally.
     */
    private void deleteTheme(ThemeEntity themeEntity) {
        DeleteThemeManager deleteThemeManager = new DeleteThemeManager();
        deleteThemeManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String exception, int errorCode) {
                if (!TextUtils.isEmpty(exception)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, exception);
                }
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(BaseEntity baseEntity) {
                UIHelper.dismissDialog();
                if (baseEntity != null && "0000".equals(baseEntity.code)) {
                    rb_r_dynamic.performClick();
                } else {
                    // A null reply or any code other than "0000" shows the same fixed failure
                    // text; the server message is not used.
                    UIHelper.showToast(sInstance, R.string.fl_delete_fail);
                }
            }
        });
        deleteThemeManager.deleteThemeById(themeEntity.id);
    }

    // 成员
    private void loadTeam() {
        // Loads all members at once by club id; member rows open a trainee or coach page through
        // the item-click handler.
        TeamUserManager teamUserManager = new TeamUserManager();
        teamUserManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<TeamUserEntity>() {
            @Override
            public void OnStart() {
                pb.setVisibility(View.VISIBLE);
                mListView.setAdapter(null);
            }

            @Override
            public void OnError(String exception, int errorCode) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(TeamUserEntity baseEntity) {
                // Drops the reply if the user has already switched away from the members tab.
                if (index != 2) {
                    return;
                }
                pb.setVisibility(View.GONE);
                // Any non-null reply is shown without checking the code, unlike sponsors, which
                // also need "0000".
                if (baseEntity != null) {
                    mListView.setHasMore(false);
                    mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_line)));
                    int divideHeight = (int) getResources().getDimension(R.dimen.divider_height_1);
                    mListView.setDividerHeight(divideHeight);
                    List<TeamUserEntity.TeamUser> teamUsers = baseEntity.users;
                    TeamAdapter teamAdapter = new TeamAdapter(sInstance, teamUsers);
                    mListView.setAdapter(teamAdapter);
                } else {
                    mListView.setHasMore(false);
                }
            }
        });
        // Uses mClub.id, the club passed in, not the club returned by loadClub.
        teamUserManager.loadTeamUser(mClub.id);
    }

    // 赞助商
    private void loadSponsor() {
        // Loads all sponsors at once; there is no paging, and sponsor rows have no click action
        // here.
        SponsorManager sponsorManager = new SponsorManager();
        sponsorManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<SponsorEntity>() {
            @Override
            public void OnStart() {
                pb.setVisibility(View.VISIBLE);
                mListView.setAdapter(null);
            }

            @Override
            public void OnError(String exception, int errorCode) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(SponsorEntity baseEntity) {
                // Same stale-reply check as the other tabs, here for index 3.
                if (index != 3) {
                    return;
                }
                pb.setVisibility(View.GONE);
                if (baseEntity != null && "0000".equals(baseEntity.code)) {
                    mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_line)));
                    int divideHeight = (int) getResources().getDimension(R.dimen.divider_height_1);
                    mListView.setDividerHeight(divideHeight);
                    mListView.setHasMore(false);
                    List<SponsorEntity.Sponsor> sponsors = baseEntity.sponsors;
                    SponsorAdapter sponsorAdapter = new SponsorAdapter(sInstance, sponsors);
                    mListView.setAdapter(sponsorAdapter);
                } else {
                    mListView.setHasMore(false);
                }
            }
        });
        sponsorManager.loadSponsors(mClub.id);
    }


    /**
     * Follows a club with no confirmation, whether called from the header button or from a row in
     * the recommended list.
     */
    private void focus(final ClubEntity.Club club) {
        FocusManager focusManager = new FocusManager();
        focusManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String exception, int errorCode) {
                if (!TextUtils.isEmpty(exception)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(sInstance, exception);
                }
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(BaseEntity baseEntity) {
                UIHelper.dismissDialog();
                if (baseEntity != null) {
                    if ("0000".equals(baseEntity.code)) {
                        UIHelper.showToast(sInstance, R.string.fl_focus_ok);
                        // In recommended mode the whole list is reloaded, so the tapped row shows
                        // its new follow state from the server.
                        if (index == 0) {
                            loadRecommendClubs();
                        }
                        // Switches the header button to the followed look and replaces its
                        // listener, so the next tap unfollows. The header is on screen only in
                        // single-club mode.
                        btn_attention.setText(R.string.fl_attentioned);
                        btn_attention.setBackgroundResource(R.drawable.btn_common_selector);
                        btn_attention.setTextColor(getResources().getColor(R.color.color_white));
                        btn_attention.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unfocus(club);
                            }
                        });
                    } else {
                        // A reply with another code shows the server's message; only a null reply
                        // uses the fixed failure text.
                        UIHelper.showToast(sInstance, baseEntity.message);
                    }
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_focus_fail);
                }
            }
        });
        UserEntity mUser = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        focusManager.focusClub(mUser.phone, club.id);
    }

    // 取消关注
    private void unfocus(final ClubEntity.Club club) {
        // Unfollowing asks for confirmation first. The request is built and sent only on the
        // positive button, and the negative button just closes the dialog.
        new AlertDialog.Builder(sInstance)
                .setTitle(R.string.app_name)
                .setMessage(R.string.fl_unfocus_tips)
                .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnFocusManager unFocusManager = new UnFocusManager();
                        unFocusManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                            @Override
                            public void OnStart() {
                                UIHelper.showDialog(sInstance);
                            }

                            @Override
                            public void OnError(String exception, int errorCode) {
                                if (!TextUtils.isEmpty(exception)) {
                                    UIHelper.dismissDialog();
                                    UIHelper.showToast(sInstance, exception);
                                }
                            }

                            @Override
                            public void OnSucceed() {
                            }

                            @Override
                            public void OnEnd(BaseEntity baseEntity) {
                                UIHelper.dismissDialog();
                                if (baseEntity != null) {
                                    // On success, the recommended list reloads when index is 0,
                                    // and the header button goes back to the follow look with a
                                    // listener that calls focus.
                                    if ("0000".equals(baseEntity.code)) {
                                        UIHelper.showToast(sInstance, R.string.fl_unfocus_ok);
                                        if (index == 0) {
                                            loadRecommendClubs();
                                        }
                                        btn_attention.setText(R.string.fl_unattention);
                                        btn_attention.setBackgroundResource(R.drawable.btn_common_empty_selector);
                                        btn_attention.setTextColor(getResources().getColor(R.color.color_title));
                                        btn_attention.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                focus(club);
                                            }
                                        });
                                    } else {
                                        UIHelper.showToast(sInstance, baseEntity.message);
                                    }
                                } else {
                                    UIHelper.showToast(sInstance, R.string.fl_unfocus_fail);
                                }
                            }
                        });
                        // The cached user is read when OK is tapped, not when the dialog opens.
                        UserEntity mUser = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
                        unFocusManager.unfocusClub(mUser.phone, club.id);
                    }
                })
                .setNegativeButton(R.string.fl_cancel, null)
                .create().show();
    }
}
