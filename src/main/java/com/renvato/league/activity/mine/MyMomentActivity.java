/*
 * Lists the signed-in user's own posts in pages and lets the user open a post, view its photos or
 * delete it. A pull-to-refresh, or the delayed auto refresh, sets mPageNo to 1 and calls
 * loadMoment(false). Scrolling to the end increments mPageNo and calls loadMoment(true). Both
 * fetch the stored user's page from MyMomentManager, and setupView either builds a new adapter
 * over the first page or appends to mMomentList. The adapter reports photo taps and delete
 * requests through photoClick and delete. A confirmed delete calls DeleteThemeManager and, on
 * success, reloads from page 1.
 */
package com.renvato.league.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.bm.library.PhotoView;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.PhotoViewActivity;
import com.renvato.league.activity.moment.MomentDetailActivity;
import com.renvato.league.adapter.MomentAdapter;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.MyMomentEntity;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.DeleteThemeManager;
import com.renvato.league.manager.MyMomentManager;
import com.renvato.league.utils.UIHelper;
import com.renvato.league.views.LoadMoreListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 我的话题
 */
public class MyMomentActivity extends BaseActivity implements MomentAdapter.OnPhotoViewClickListener {

    private LoadMoreListView mLoadMoreListView;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Backing list shared with mMomentAdapter. Later pages are added to it in place and the
     * adapter is then notified.
     */
    private List<ThemeEntity> mMomentList;
    private MomentAdapter mMomentAdapter;
    /**
     * Page number of the latest request: 1 on refresh, raised by each load-more and lowered again
     * if that load fails.
     */
    private int mPageNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_moment);
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.list_view);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 makes a refresh restart paging and makes setupView replace
                // the list instead of appending.
                mPageNo = 1;
                loadMoment(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mLoadMoreListView
                .setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // The page number rises before the request, and loadMore=true makes the
                        // reply be appended to the current list.
                        mPageNo++;
                        loadMoment(true);
                    }
                });
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeEntity themeEntity = (ThemeEntity) parent.getAdapter().getItem(position);
                Intent i = new Intent(sInstance, MomentDetailActivity.class);
                i.putExtra(ThemeEntity.class.getSimpleName(), themeEntity);
                startActivity(i);
            }
        });
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * loadMore tells both callbacks whether this request fetched a further page. It decides
     * whether a failed page number is rolled back and whether setupView appends or replaces.
     */
    private void loadMoment(final boolean loadMore) {
        MyMomentManager manager = new MyMomentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<MyMomentEntity>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, int errorCode) {
                if (!TextUtils.isEmpty(error)) {
                    // The failed page is asked for again by the next load-more.
                    if (loadMore) {
                        mPageNo--;
                    }
                    // Both the refresh header and the load-more footer are closed, since either of
                    // them may have started this request.
                    mPtrFrame.refreshComplete();
                    mLoadMoreListView.onLoadMoreComplete();
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(MyMomentEntity result) {
                mPtrFrame.refreshComplete();
                mLoadMoreListView.onLoadMoreComplete();
                if (result != null && "0000".equals(result.code)) {
                    setupView(result, loadMore);
                } else {
                    // A null reply or a code other than "0000" turns load-more off until a later
                    // successful load turns it back on.
                    mLoadMoreListView.setHasMore(false);
                }
            }
        });
        UserEntity userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.loadMoment(mPageNo, userEntity.phone);
    }

    /**
     * A refresh replaces the adapter and a load-more appends to the existing list. In both cases
     * the size of the returned page decides whether more pages are offered.
     */
    private void setupView(MyMomentEntity result, boolean loadMore) {
        if (result != null && result.themes != null) {
            List<ThemeEntity> moments = result.themes;
            if (moments != null) {
                if (loadMore) {
                    mMomentList.addAll(moments);
                    mMomentAdapter.notifyDataSetChanged();
                } else {
                    mMomentList = moments;
                    mMomentAdapter = new MomentAdapter(sInstance, mMomentList);
                    mMomentAdapter.setOnPhotoViewClickListener(this);
                    mLoadMoreListView.setAdapter(mMomentAdapter);
                }
                // A page shorter than 10 items counts as the last one: 7 results turn load-more
                // off, while exactly 10 leave it on. When the total is a multiple of 10, one extra
                // request is therefore made, and it returns fewer items.
                if (moments.size() < 10) {
                    mLoadMoreListView.setHasMore(false);
                } else {
                    mLoadMoreListView.setHasMore(true);
                }
            } else {
                mLoadMoreListView.setHasMore(false);
            }
        } else {
            mLoadMoreListView.setHasMore(false);
        }
    }

    @Override
    public void photoClick(PhotoView photoView, String[] urls) {
        Intent i = new Intent(sInstance, PhotoViewActivity.class);
        i.putExtra("urls", urls);
        startActivity(i);
    }

    @Override
    public void delete(final ThemeEntity themeEntity) {
        new AlertDialog.Builder(sInstance)
                .setTitle(R.string.app_name).setMessage(R.string.fl_delete_tips)
                .setPositiveButton(R.string.fl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTheme(themeEntity);
                    }
                }).setNegativeButton(R.string.fl_cancel, null).create().show();
    }

    private void deleteTheme(ThemeEntity themeEntity) {
        DeleteThemeManager manager = new DeleteThemeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                UIHelper.showDialog(sInstance);
            }

            @Override
            public void OnError(String error, int errorCode) {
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
                // The progress dialog opened in OnStart is closed on every OnEnd, but in OnError
                // only when a message is present.
                UIHelper.dismissDialog();
                if (result != null && "0000".equals(result.code)) {
                    // After a successful delete the list reloads from page 1 through the same
                    // delayed auto refresh used at start. The deleted post disappears without
                    // mMomentList being edited locally.
                    mPtrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.autoRefresh();
                        }
                    }, 100);
                } else {
                    UIHelper.showToast(sInstance, R.string.fl_delete_fail);
                }
            }
        });
        // The post to delete is identified by its id alone.
        manager.deleteThemeById(themeEntity.id);
    }

}
