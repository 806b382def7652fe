/*
 * Shows a paged list of moment themes with pull-to-refresh and load-more. A refresh sets mPageNo
 * to 1 and replaces the list and adapter, while load-more increments mPageNo and appends to the
 * list the adapter already holds. Both go through loadMoment, which sends the page and the cached
 * user's phone, and setupView uses the page size to decide whether more pages exist. The title's
 * right button opens a send sheet whose buttons start the compose screen. Adapter callbacks open
 * the photo viewer or confirm a delete, and a refresh follows any successful delete.
 */
package com.renvato.league.fragment;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageButton;

import com.bm.library.PhotoView;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.PhotoViewActivity;
import com.renvato.league.activity.moment.AddMomentActivity;
import com.renvato.league.activity.moment.MomentDetailActivity;
import com.renvato.league.adapter.MomentAdapter;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.MomentEntity;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.DeleteThemeManager;
import com.renvato.league.manager.MomentManager;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.ActionSheet;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.LoadMoreListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 时刻界面
 */
public class MomentFragment extends BaseFragment implements MomentAdapter.OnPhotoViewClickListener{

    private ComTitleView mComTitleView;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListView mLoadMoreListView;

    /**
     * Page to request, 1 after a refresh. It is incremented before each load-more and decremented
     * again when that load fails.
     */
    private int mPageNo;
    /**
     * Created on each refresh. Load-more appends to mMomentList, the same list the adapter holds,
     * so a notify shows the new rows.
     */
    private MomentAdapter mMomentAdapter;
    private List<ThemeEntity> mMomentList;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mComTitleView = (ComTitleView) view.findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMoment();
            }
        });
        mLoadMoreListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The page is reset before loading, and loadMore false makes setupView replace the
                // list rather than append to it.
                mPageNo = 1;
                loadMoment(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the list content can be pulled down, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Tuning: pull resistance 1.7, refresh once pulled to 1.2 times the header height, and
        // refresh on release rather than during the pull. The header stays visible while loading.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mLoadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced first; OnError rolls it back if the load fails.
                mPageNo++;
                loadMoment(true);
            }
        });
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole item is passed to the detail screen under its class's simple name.
                ThemeEntity themeEntity = (ThemeEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
                intent.putExtra(ThemeEntity.class.getSimpleName(), themeEntity);
                startActivity(intent);

            }
        });

        //自动触发下拉刷新
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh runs onRefreshBegin, so the first load takes the same page-1 path as
                // a manual pull.
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Builds the send sheet. Its three send buttons each get their own OnSendClickListener holding
     * the same dialog, and the close button only dismisses it.
     */
    private void addMoment() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.action_sheet_send, null);
        Button btn_union = (Button) view.findViewById(R.id.btn_union);
        Button btn_club = (Button) view.findViewById(R.id.btn_club);
        Button btn_all = (Button) view.findViewById(R.id.btn_all);
        ImageButton btn_close = (ImageButton) view.findViewById(R.id.btn_close);
        final Dialog dialog = ActionSheet.showActionSheet(getActivity(), view);

        btn_union.setOnClickListener(new OnSendClickListener(dialog));
        btn_club.setOnClickListener(new OnSendClickListener(dialog));
        btn_all.setOnClickListener(new OnSendClickListener(dialog));

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( dialog != null && dialog.isShowing() ) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * loadMore selects append or replace in setupView and whether a failed page is rolled back.
     */
    private void loadMoment(final boolean loadMore) {
        MomentManager manager = new MomentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<MomentEntity>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error, int code) {
                if ( TextUtils.isEmpty(error) ) {
                    return;
                }
                // The failed page is asked for again by the next load-more.
                if ( loadMore ) {
                    mPageNo--;
                }
                // Both indicators are ended because the listener does not record which gesture
                // started the load.
                mPtrFrame.refreshComplete();
                mLoadMoreListView.onLoadMoreComplete();
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(MomentEntity result) {
                mPtrFrame.refreshComplete();
                mLoadMoreListView.onLoadMoreComplete();
                // A null result or a code other than "0000" stops further load-more but keeps the
                // rows already shown.
                if ( result != null && "0000".equals(result.code) ) {
                    setupView(result, loadMore);
                } else {
                    mLoadMoreListView.setHasMore(false);
                }
            }
        });
        UserEntity userEntity =  (UserEntity)AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        // The current mPageNo is read here when the request is sent, so it must already be updated
        // by the caller.
        manager.loadMoment(mPageNo, userEntity.phone);
    }

    private void setupView(MomentEntity result, boolean loadMore) {
        // A missing themes block ends paging without touching the current list.
        if ( result == null || result.themes == null ) {
            mLoadMoreListView.setHasMore(false);
            return;
        }
        List<ThemeEntity> moments = result.themes.resultList;
        if ( moments != null ) {
            if ( loadMore ) {
                // Appends to the list the current adapter holds; this requires an earlier refresh
                // to have created mMomentList and mMomentAdapter.
                mMomentList.addAll(moments);
                mMomentAdapter.notifyDataSetChanged();
            } else {
                // A refresh replaces the list and builds a new adapter, registering this fragment
                // for its photo and delete callbacks.
                mMomentList = moments;
                mMomentAdapter = new MomentAdapter(getActivity(), mMomentList);
                mMomentAdapter.setOnPhotoViewClickListener(this);
                mLoadMoreListView.setAdapter(mMomentAdapter);
            }
            // Ten rows is the threshold for another page. For example, 7 rows disables load-more,
            // while exactly 10 allows it. If the next page then comes back empty, it takes this
            // branch with size 0 and disables load-more.
            if ( moments.size() < 10 ) {
                mLoadMoreListView.setHasMore(false);
            } else {
                mLoadMoreListView.setHasMore(true);
            }
        } else {
            mLoadMoreListView.setHasMore(false);
        }
    }

    /**
     * One instance per send button; each closes the shared sheet before leaving.
     */
    class OnSendClickListener implements View.OnClickListener {
        Dialog mDialog;

        OnSendClickListener(Dialog dialog) {
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if ( mDialog != null && mDialog.isShowing() ) {
                mDialog.dismiss();
            }
            // The tag is cast to String and sent as the IntentConfig.INTENT_TARGET extra.
            String tag = (String) v.getTag();
            Intent intent = new Intent(getActivity(), AddMomentActivity.class);
            intent.putExtra(IntentConfig.INTENT_TARGET, tag);
            startActivity(intent);
        }
    }

    @Override
    public void photoClick(PhotoView p, String[] urls) {
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putExtra("urls", urls);
        startActivity(intent);
    }

    @Override
    public void delete(final ThemeEntity themeEntity) {
        //询问用户是否删除
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.fl_delete_tips)
                .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTheme(themeEntity);
                    }
                })
                .setNegativeButton(R.string.fl_cancel, null)
                .create()
                .show();
    }

    /**
     * Deletes by the theme's id. On success the list is refreshed from page 1 instead of the row
     * being removed locally.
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
            public void OnEnd(BaseEntity result) {
                UIHelper.dismissDialog();
                // A null result or a code other than "0000" shows the delete-failed toast and
                // leaves the list unchanged.
                if ( result == null || !"0000".equals(result.code) ) {
                    UIHelper.showToast(getActivity(), R.string.fl_delete_fail);
                    return;
                }
                //自动触发下拉刷新
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Triggers onRefreshBegin, which reloads page 1 and replaces the adapter
                        // so the deleted theme is gone.
                        mPtrFrame.autoRefresh();
                    }
                }, 100);
            }
        });
        manager.deleteThemeById(themeEntity.id);
    }
}
