/*
 * Shows the signed-in user's course list in a pull-to-refresh list and opens a course's details
 * when an item is tapped. Shortly after creation the frame starts an automatic refresh. The
 * refresh handler calls loadCourse, which reads the stored user and asks CourseListManager for
 * that user's courses. On a successful reply it passes the courses to setCourseList. The whole
 * list arrives in one request, and the refresh header stays open until OnEnd, or an OnError with a
 * non-empty message, arrives.
 */
package com.renvato.league.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.activity.BaseActivity;
import com.renvato.league.adapter.CourseAdapter;
import com.renvato.league.entity.CourseEntity;
import com.renvato.league.entity.UserEntity;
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
 * 课程列表
 */
public class CourseListActivity extends BaseActivity {

    private LoadMoreListView mLoadMoreListView;
    private PtrClassicFrameLayout mPtrFrame;
    private List<CourseEntity.Course> mCourseList;
    private CourseAdapter mCourseAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initView();
    }

    private void initView() {
        mLoadMoreListView = (LoadMoreListView) findViewById(R.id.list_view);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull calls loadCourse. Pulling is allowed only when the library's default check finds
        // the list content scrolled to its top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCourse();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });
        // With a resistance of 1.7 the header moves less than the finger, so a 170 px drag moves
        // it about 100 px. A refresh needs a pull of 1.2 times the header height. With
        // setPullToRefresh(false) the refresh fires on release rather than on reaching that point,
        // and the header stays visible while loading.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // Both durations are in milliseconds: 200 to slide back to the refreshing position and
        // 1000 to close the header after completion.
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mLoadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped course is taken from the adapter by position. It goes to the detail
                // screen keyed by the course class's simple name, together with INTENT_PAY set to
                // true.
                CourseEntity.Course course = (CourseEntity.Course) parent.getAdapter().getItem(position);
                Intent i = new Intent(sInstance, CourseDetailActivity.class);
                i.putExtra(IntentConfig.INTENT_PAY, true);
                i.putExtra(CourseEntity.Course.class.getSimpleName(), course);
                startActivity(i);
            }
        });
        // autoRefresh runs 100 ms after setup and goes through the same handler as a manual pull,
        // so the first load also starts from onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Each call builds a fresh manager with its own listener, so the callbacks below only ever see
     * the reply to this request.
     */
    private void loadCourse() {
        CourseListManager manager = new CourseListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CourseEntity>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error, int errorCode) {
                // Only an error carrying a message closes the header; an empty message leaves it
                // showing.
                if (!TextUtils.isEmpty(error)) {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(CourseEntity result) {
                mPtrFrame.refreshComplete();
                // A null reply, or any code other than "0000", closes the header but keeps
                // whatever list is already shown.
                if (result != null && "0000".equals(result.code)) {
                    setCourseList(result.courses);
                }
            }
        });
        // The phone number of the user stored under the UserEntity simple name selects whose
        // courses are fetched.
        UserEntity user = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
        manager.loadCourseList(user.phone);
    }

    /**
     * A null list leaves the old adapter in place. Otherwise a new adapter replaces it and
     * load-more is turned off, because this list is not paged.
     */
    private void setCourseList(List<CourseEntity.Course> courses) {
        if (courses != null) {
            CourseAdapter adapter = new CourseAdapter(sInstance, courses);
            mLoadMoreListView.setAdapter(adapter);
            mLoadMoreListView.setHasMore(false);
        }
    }

}
