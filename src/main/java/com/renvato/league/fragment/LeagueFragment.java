/*
 * Drives a two-tab league screen inside one list: a paged feed of moments (index 0) and a coach
 * list with a letter side bar (index 1). The two radio buttons in the list header set index and
 * call loadData, which either restarts the moments at page 1 or fetches the coaches.
 * Pull-to-refresh goes through the same loadData, and successful delete, focus and unfocus replies
 * reload through the radio buttons' performClick. Every request uses a new manager with its own
 * listener, and replies check index so that a late reply for a tab the user has left is dropped.
 * The moment feed keeps mMomentList, mMomentAdapter and mPageNo across pages, while each coach
 * load builds a new adapter and a new side-bar letter list.
 */
package com.renvato.league.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.PhotoViewActivity;
import com.renvato.league.activity.league.CoachDetailActivity;
import com.renvato.league.activity.league.SearchCoachActivity;
import com.renvato.league.activity.moment.MomentDetailActivity;
import com.renvato.league.adapter.CoachAdapter;
import com.renvato.league.adapter.MomentAdapter;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.entity.MomentEntity;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.CoachManager;
import com.renvato.league.manager.DeleteThemeManager;
import com.renvato.league.manager.FocusManager;
import com.renvato.league.manager.MomentClubManager;
import com.renvato.league.manager.UnFocusManager;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.LoadMoreListView;
import com.renvato.league.views.SideBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the moment adapter's photo and delete callback and the coach adapter's focus
 * callback, so buttons in list rows call back into this fragment.
 */
public class LeagueFragment extends BaseFragment implements View.OnClickListener, MomentAdapter.OnPhotoViewClickListener, CoachAdapter.OnFocusListener {

    private RadioButton rb_dynamic;
    private RadioButton rb_coach;
    /**
     * Selected tab: 0 for moments, 1 for coaches. It is set only in onClick and is read by
     * loadData, the item click handler and every load reply to decide which list a reply belongs
     * to.
     */
    private int index = 0;
    private LoadMoreListView mLoadMoreListView;
    private MomentAdapter mMomentAdapter;
    /**
     * Same list object the moment adapter shows; load-more pages are appended to it in place, so
     * it must stay the adapter's backing list.
     */
    private List<ThemeEntity> mMomentList;
    /**
     * Page of moments last asked for, counted from 1. loadData resets it to 1, load-more adds one
     * before its request, and a failed load-more takes that one back.
     */
    private int mPageNo;
    private PtrClassicFrameLayout mPtrFrame;
    private List<CoachEntity.Coach> mCoachList;
    private CoachAdapter mCoachAdapter;
    private SideBar sideBar;
    private ComTitleView mComTitleView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_league, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mComTitleView = (ComTitleView) view.findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearch();
            }
        });
        // The radio tabs sit in a list header, so they scroll with the list. Because the header is
        // added as not selectable, it gets no item clicks, and the item listener reads rows
        // through parent.getAdapter(), which accounts for the header.
        View head_view = LayoutInflater.from(getActivity()).inflate(R.layout.view_league_head, null);
        rb_dynamic = (RadioButton) head_view.findViewById(R.id.r_dynamic);
        rb_coach = (RadioButton) head_view.findViewById(R.id.r_coach);
        rb_dynamic.setOnClickListener(this);
        rb_coach.setOnClickListener(this);
        mLoadMoreListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        sideBar.setTextView((TextView) view.findViewById(R.id.tv_dialog));
        mLoadMoreListView.addHeaderView(head_view,null,false);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list itself is scrolled to its top, judged on
                // mLoadMoreListView rather than on the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLoadMoreListView, header);
            }
        });
        // Pull tuning: a resistance of 1.7 makes the header move slower than the finger, and a
        // refresh needs a pull of 1.2 times the header height. With pull-to-refresh off, the
        // refresh starts on release, and the header stays shown until refreshComplete is called.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request; loadMoment(true) appends the page
                // on success, and its error path undoes the increment.
                mPageNo++;
                loadMoment(true);
            }
        });

        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are cast by tab: index 0 rows are ThemeEntity from the moment adapter, and
                // other rows are CoachEntity.Coach. The extra key is the entity class's simple
                // name, so the detail activity must read it under that same key.
                if (index == 0) {
                    ThemeEntity themeEntity = (ThemeEntity) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
                    intent.putExtra(ThemeEntity.class.getSimpleName(), themeEntity);
                    startActivity(intent);
                } else {
                    CoachEntity.Coach coach = (CoachEntity.Coach) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity(), CoachDetailActivity.class);
                    intent.putExtra(CoachEntity.Coach.class.getSimpleName(), coach);
                    startActivity(intent);
                }
            }
        });

        // Both this delayed autoRefresh and the performClick below start a moments load.
        // performClick runs now through onClick and loadData, and autoRefresh runs 100 ms later,
        // showing the header and reaching loadData through onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
        // Selects the moments tab, which sets index 0, hides the side bar and search button, and
        // loads page 1.
        rb_dynamic.performClick();
    }

    private void toSearch() {
        Intent intent = new Intent(getActivity(), SearchCoachActivity.class);
        startActivity(intent);
    }

    /**
     * Shared entry for pull-to-refresh and tab clicks. The moment branch always restarts at page 1
     * and replaces the list; the coach list has no paging.
     */
    private void loadData() {
        if (index == 0) {
            mPageNo = 1;
            loadMoment(false);
        } else {
            loadCoach();
        }
    }

    /**
     * Reads the stored user from AppContext and asks for the coaches of that user's phone; a good
     * reply goes to setupView(CoachEntity).
     */
    private void loadCoach() {
        CoachManager manager = new CoachManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CoachEntity>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, int code) {
                // Only an error that carries text closes the header here.
                if (!TextUtils.isEmpty(error)) {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(CoachEntity result) {
                // The header is closed on any result. The list is replaced only when the code is
                // "0000" and the coach tab is still shown.
                mPtrFrame.refreshComplete();
                if (index != 1) {
                    return;
                }
                if (result != null && "0000".equals(result.code)) {
                    setupView(result);
                }
            }
        });
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.loadCoach(userEntity.phone);
    }

    /**
     * Replaces the adapter outright and turns paging off, since all coaches arrive in one reply.
     * The side bar gets one letter for each distinct first letter, in the order the coaches are
     * listed, and touching a letter jumps to the first coach in that section.
     */
    private void setupView(CoachEntity result) {
        mCoachList = result.coaches;
        mCoachAdapter = new CoachAdapter(getActivity(), mCoachList);
        mCoachAdapter.setOnFocusListener(this);
        mLoadMoreListView.setAdapter(mCoachAdapter);
        mLoadMoreListView.setHasMore(false);
        List<String> alphaList = getAlphaList(result.coaches);
        sideBar.setLetters(alphaList);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mCoachAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Adapter positions don't count the list header, so getHeaderViewsCount() is
                    // added. For example, the first "C" coach at adapter position 4, with one
                    // header, is list position 5.
                    mLoadMoreListView.setSelection(position + mLoadMoreListView.getHeaderViewsCount());
                }
            }
        });
    }

    /**
     * Takes the first character of each coach's firstLetter in upper case, keeps first-seen order
     * and drops repeats, so "b", "Bo", "c" give ["B", "C"]. An empty firstLetter stays "" and is
     * added once.
     */
    private List<String> getAlphaList(List<CoachEntity.Coach> coaches) {
        List<String> alphaList = new ArrayList<>();
        for (CoachEntity.Coach coach : coaches) {
            String alpha = coach.firstLetter;
            if (alpha.length() > 0) {
                alpha = alpha.substring(0, 1).toUpperCase();
            }
            if (!alphaList.contains(alpha)) {
                alphaList.add(alpha);
            }
        }
        return alphaList;
    }

    /**
     * With loadMore true, the page in mPageNo is appended; with false, the list is replaced. Both
     * refreshComplete and onLoadMoreComplete run, so whichever spinner started the request is
     * closed.
     */
    private void loadMoment(final boolean loadMore) {
        MomentClubManager manager = new MomentClubManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<MomentEntity>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, int code) {
                if (!TextUtils.isEmpty(error)) {
                    // The failed page is asked for again by the next load-more.
                    if (loadMore) {
                        mPageNo--;
                    }
                    mPtrFrame.refreshComplete();
                    mLoadMoreListView.onLoadMoreComplete();
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(MomentEntity result) {
                mPtrFrame.refreshComplete();
                mLoadMoreListView.onLoadMoreComplete();
                // The reply of a tab the user has left is dropped.
                if (index != 0) {
                    return;
                }
                // A reply whose code isn't "0000" stops paging but keeps whatever list is already
                // shown.
                if (result != null && "0000".equals(result.code)) {
                    setupView(result, loadMore);
                } else {
                    mLoadMoreListView.setHasMore(false);
                }
            }
        });

        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.loadAllianceMoment(mPageNo, userEntity.phone);
    }

    /**
     * The page size is taken as 10, so a page with fewer than 10 moments counts as the last. For
     * example, pages of 10 and 3 give 13 rows and no further loading, while a page of exactly 10
     * allows another request even if that page comes back empty. A load-more appends to
     * mMomentList and notifies the existing adapter, so it relies on a first page having set both.
     * A first page builds a new adapter.
     */
    private void setupView(MomentEntity result, boolean loadMore) {
        if (result != null && result.themes != null) {
            List<ThemeEntity> moments = result.themes.resultList;
            if (moments != null && moments.size() != 0) {
                if (loadMore) {
                    mMomentList.addAll(moments);
                    mMomentAdapter.notifyDataSetChanged();
                } else {
                    mMomentList = moments;
                    mMomentAdapter = new MomentAdapter(getActivity(), mMomentList);
                    mMomentAdapter.setOnPhotoViewClickListener(this);
                    mLoadMoreListView.setAdapter(mMomentAdapter);
                }
                if (moments.size() < 10) {
                    mLoadMoreListView.setHasMore(false);
                } else {
                    mLoadMoreListView.setHasMore(true);
                }
            } else {
                // An empty or missing page stops paging. A first page removes the adapter; a
                // load-more keeps the moments already shown.
                mLoadMoreListView.setHasMore(false);
                if (!loadMore) {
                    mLoadMoreListView.setAdapter(null);
                }
            }
        } else {
            // A reply with no themes object at all clears the list, whichever kind of load it was.
            mLoadMoreListView.setHasMore(false);
            mLoadMoreListView.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Both tab buttons end in loadData, so clicking the tab already shown reloads it; delete,
        // focus and unfocus rely on this for their reloads. The side bar and the title's right
        // (search) view appear only on the coach tab.
        switch (v.getId()) {
            case R.id.r_dynamic:
                index = 0;
                sideBar.setVisibility(View.GONE);
                mComTitleView.getRightView().setVisibility(View.GONE);
                break;
            case R.id.r_coach:
                index = 1;
                sideBar.setVisibility(View.VISIBLE);
                mComTitleView.getRightView().setVisibility(View.VISIBLE);
                break;
        }
        loadData();
    }

    @Override
    public void photoClick(PhotoView photoView, String[] urls) {
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putExtra("urls", urls);
        startActivity(intent);
    }

    @Override
    public void delete(final ThemeEntity themeEntity) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.fl_delete_tips).setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTheme(themeEntity);
            }
        }).setNegativeButton(R.string.fl_cancel, null).create().show();
    }

    /**
     * Shows a progress dialog on start and dismisses it on an error with text or on end. A "0000"
     * reply reloads the moments from page 1 by clicking the moments tab, which also switches to
     * that tab.
     */
    private void deleteTheme(ThemeEntity themeEntity) {
        DeleteThemeManager manager = new DeleteThemeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(getActivity());
            }

            @Override
            public void OnError(String error, int code) {
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(getContext(),error);
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity result) {
                UIHelper.dismissDialog();
                if (result != null && "0000".equals(result.code)) {
                    rb_dynamic.performClick();
                } else {
                    UIHelper.showToast(getActivity(), R.string.fl_delete_fail);
                }
            }
        });
        manager.deleteThemeById(themeEntity.id);
    }

    @Override
    public void focus(CoachEntity.Coach coach) {
        FocusManager manager = new FocusManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(getActivity());
            }

            @Override
            public void OnError(String error, int code) {
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.dismissDialog();
                    UIHelper.showToast(getActivity(),error);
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
                        UIHelper.showToast(getActivity(), R.string.fl_focus_ok);
                        rb_coach.performClick();
                    } else {
                        UIHelper.showToast(getActivity(), result.message);
                    }
                } else {
                    UIHelper.showToast(getActivity(), R.string.fl_focus_fail);
                }
            }
        });

        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.focusCoach(userEntity.phone, coach.phone);
    }

    @Override
    public void unfocus(final CoachEntity.Coach coach) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.fl_unfocus_tips).setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnFocusManager manager = new UnFocusManager();
                manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                    @Override
                    public void OnStart() {
                        UIHelper.showDialog(getActivity());
                    }

                    @Override
                    public void OnError(String error, int code) {
                        if (!TextUtils.isEmpty(error)) {
                            UIHelper.dismissDialog();
                            UIHelper.showToast(getActivity(),error);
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
                                UIHelper.showToast(getActivity(), R.string.fl_unfocus_ok);
                                rb_coach.performClick();
                            } else {
                                UIHelper.showToast(getActivity(), result.message);
                            }
                        } else {
                            UIHelper.showToast(getActivity(), R.string.fl_unfocus_fail);
                        }
                    }
                });

                UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
                manager.unfocusCoach(userEntity.phone, coach.phone);
            }
        }).setNegativeButton(R.string.fl_cancel, null).create().show();

    }
}
