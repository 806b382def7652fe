/*
 * Shows the list of courses for one coach, identified by the phone number passed in the starting
 * intent. A pull-to-refresh frame wraps a load-more list, and the frame refreshes itself shortly
 * after creation. Every refresh runs loadCourse, whose callback ends the refresh animation and, on
 * a "0000" result code, hands the courses to setCourseList, which installs a fresh adapter.
 * Tapping a row opens the course detail screen with a payment flag taken from the stored account's
 * role.
 */
package com.renvato.league.activity.league;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.activity.mine.CourseDetailActivity;
import com.renvato.league.adapter.CourseAdapter;
import com.renvato.league.constant.Constant;
import com.renvato.league.entity.CourseEntity;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.manager.AbstractWebLoadManager;
import com.renvato.league.manager.CourseListManager;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.views.LoadMoreListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 文件：com.renvato.league.activity.league.CoachCourseActivity.java
 * 描述：教练预约课程
 */
public class CoachCourseActivity extends BaseActivity {

    /**
     * Coach phone number read in onCreate; it is the only key loadCourse sends, so it must be set
     * before the first refresh fires.
     */
    private String phone;

    private PtrClassicFrameLayout mPtrFrame;           // 刷新上滑列表的空间
    private LoadMoreListView mLoadMoreListView;

    private CourseAdapter mCourseAdapter;
    private List<CourseEntity.Course> mCourseList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_course);
        // Read before initView so that the delayed auto-refresh scheduled there already has the
        // phone to query.
        phone = getIntent().getStringExtra(IntentConfig.INTENT_PHONE);
        initView();
    }

    private void initView() {
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.list_view);
        // down refresh
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrame) {
                loadCourse();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top, so dragging down inside
                // a scrolled list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Resistance 1.7 makes the header move slower than the finger, and with ratio 1.2 the user
        // must drag past 1.2 times the header height before release triggers loadCourse.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release rather than when the threshold
        // is crossed, and the header stays visible until refreshComplete is called.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter installed in setCourseList, so rows map to the
                // list from the last successful load.
                CourseEntity.Course course = (CourseEntity.Course)parent.getAdapter().getItem(position);
                Intent intent = new Intent(sInstance, CourseDetailActivity.class);
                // 角色为 "2" 时需要支付
                UserAccountEntity.UserAccount userAccount = (UserAccountEntity.UserAccount) AppContext.getInstance().readObject(UserAccountEntity.UserAccount.class.getSimpleName());
                boolean isPay = false;
                // The payment flag stays false for every other role; the account is read from
                // AppContext on each tap rather than once at startup.
                if(Constant.USER_ROLE_TRAINEE.equals(userAccount.role)) {
                    isPay = true;
                }
                intent.putExtra(IntentConfig.INTENT_PAY, isPay);
                intent.putExtra(CourseEntity.Course.class.getSimpleName(), course);
                startActivity(intent);
            }
        });

        // 等待100毫秒，自动刷新
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh goes through onRefreshBegin, so the first load takes the same path
                // as a manual pull.
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * 加载课程列表
     */
    private void loadCourse() {
        // A new manager is built for each refresh, each with its own listener.
        CourseListManager manager = new CourseListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CourseEntity>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String msg, int code) {
                if (!TextUtils.isEmpty(msg)) {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(CourseEntity result) {
                // The header is closed before the result is checked, so it closes for bad
                // responses too; a code other than "0000" leaves the previous list on screen.
                mPtrFrame.refreshComplete();
                if (result != null) {
                    if ("0000".equals(result.code)) {
                        setCourseList(result.courses);
                    }
                }
            }
        });
        manager.loadCoachCourseList(phone);
    }

    /**
     * 设置课程列表
     */
    private void setCourseList(List<CourseEntity.Course> courses) {
        // A null list is ignored and whatever adapter was set before stays in place.
        if(courses != null) {
            CourseAdapter adapter = new CourseAdapter(sInstance, courses);
            mLoadMoreListView.setAdapter(adapter);
            // The request carries no page argument, so load-more is switched off and the list
            // holds one whole result.
            mLoadMoreListView.setHasMore(false);
        }
    }
}
