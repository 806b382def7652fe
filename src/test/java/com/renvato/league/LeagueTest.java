/*
 * Robolectric tests of the league tab, tab tag "1" of MainActivity, against the live backend:
 * alliance moments paged ten at a time with pull-to-refresh, the coach list with its letter side
 * bar, coach search and following, and a coach's profile with its radar chart, share and course
 * screens. Each test signs in through openLeague, which sets main, then waits on list row counts
 * and visibility, because all loads are asynchronous. List positions count one header, so the
 * first data row is position 1 and child index 1.
 */
package com.renvato.league;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.renvato.league.activity.MainActivity;
import com.renvato.league.activity.league.CoachCourseActivity;
import com.renvato.league.activity.league.CoachDetailActivity;
import com.renvato.league.activity.league.SearchCoachActivity;
import com.renvato.league.activity.mine.CourseDetailActivity;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeagueTest extends AppTestCase {

    /**
     * Set by openLeague and used as the parent of screens opened from the tab.
     */
    private MainActivity main;

    @Test
    public void allianceMomentsLoadByPagesOfTenAndRefreshOnPull() {
        String me = register("2", "Lily");
        // Starts from the number of moments the backend already holds for this user.
        int total = api("theme/getThemesOfAlliance", "phone", me).getAsJsonObject("themes").get("recordCount").getAsInt();
        do {
            addMoment(me, "union", "moment " + total++);
        } while (total % 10 != 2 || total < 12);
        View tab = openLeague(me);
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        PtrFrameLayout ptr = (PtrFrameLayout) tab.findViewById(R.id.ptr_frame);
        settle(ptr, () -> rows(list) == 10);
        // Child 0 is the header, so child 1 is the newest moment, numbered total - 1.
        assertEquals("moment " + (total - 1), text(list.getChildAt(1), R.id.tv_content));

        failLoadMore(list);
        pageThrough(list, total);
        scrollToEnd(list);
        // After the last page the loading footer is hidden.
        assertEquals(View.GONE, loading(list).getVisibility());
        assertEquals(total, rows(list));

        // A moment posted with target "all" still shows in this list.
        addMoment(me, "all", "latest");
        scrollToTop(list);
        settle(ptr, () -> true);
        pull(ptr);
        // A pull reloads from the first page, so the list drops back to ten rows with the new
        // moment on top.
        waitFor(() -> !ptr.isRefreshing() && rows(list) == 10);
        assertEquals("latest", text(list.getChildAt(1), R.id.tv_content));

        // After a full last page, the empty page asked for next keeps the moments shown.
        for (total++; total % 10 != 0; total++) {
            addMoment(me, "union", "moment " + total);
        }
        settle(ptr, () -> true);
        pull(ptr);
        waitFor(() -> !ptr.isRefreshing() && rows(list) == 10);
        pageThrough(list, total);
        scrollToEnd(list);
        View footer = loading(list);
        waitFor(() -> footer.getVisibility() == View.GONE);
        // No rows are lost after the empty page.
        assertEquals(total, rows(list));
    }

    @Test
    public void sideBarLetterSelectsThatCoachAndCoachesAreFollowedAndUnfollowed() {
        // The uptime suffix keeps names unique across runs.
        String me = register("1", "Mia " + SystemClock.uptimeMillis());
        String kay = "Kay " + System.nanoTime();
        api("user/updateUserInfo", "phone", register("1", kay), "headPicUrl", uploadedPicture());
        // A name starting with Q makes sure a Q section exists.
        register("1", "Quinn " + System.nanoTime());
        View tab = openLeague(me);
        ListView list = coachList(tab);
        assertEquals(View.VISIBLE, ((ComTitleView) tab.findViewById(R.id.main_title)).getRightView().getVisibility());

        SideBar sideBar = (SideBar) tab.findViewById(R.id.sidebar);
        List<String> letters = new ArrayList<>();
        // Collects first letters in list order, which the side bar is taken to follow, one slot
        // per letter.
        for (int i = 0; i < rows(list); i++) {
            String letter = coach(list, i + 1).firstLetter.substring(0, 1).toUpperCase();
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        // Touches the middle of Q's slot; with letters K, M, Q and a 300 px bar, (2 + 0.5) × 300 /
        // 3 = 250.
        float y = (letters.indexOf("Q") + 0.5f) * sideBar.getHeight() / letters.size();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        waitFor(() -> list.getSelectedItemPosition() > 0);
        assertEquals("Q", ((CoachEntity.Coach) list.getSelectedItem()).firstLetter);
        // Without a head picture, the expected image is the default user icon.
        assertRecycledRowDropsPicture(list, positionOf(list, kay), positionOf(list, me), R.id.iv_logo, R.mipmap.ic_user_default);

        // The signed-in coach's own row has no follow button.
        assertEquals(View.GONE, rowOf(list, me).findViewById(R.id.btn_attention).getVisibility());
        rowOf(list, kay).findViewById(R.id.btn_attention).performClick();
        waitFor(() -> string(R.string.fl_focus_ok).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> string(R.string.fl_attentioned).equals(text(rowOf(list, kay), R.id.btn_attention)));

        rowOf(list, kay).findViewById(R.id.btn_attention).performClick();
        confirm(R.string.fl_unfocus_tips);
        waitFor(() -> string(R.string.fl_unfocus_ok).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> string(R.string.fl_unattention).equals(text(rowOf(list, kay), R.id.btn_attention)));
    }

    @Test
    public void searchFindsCoachesAndFollowsFromTheResults() {
        String me = register("3", "Fan");
        String coach = "Searched " + System.nanoTime();
        register("1", coach);
        View tab = openLeague(me);
        coachList(tab);
        ((ComTitleView) tab.findViewById(R.id.main_title)).getRightView().performClick();
        SearchCoachActivity search = next(main, SearchCoachActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_search);
        // An empty key only shows a toast and does not search.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(string(R.string.fl_search_empty), ShadowToast.getTextOfLatestToast());

        key.setText(coach);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.listView);
        // The unique name gives exactly one result, and the row must also be laid out.
        waitFor(() -> results.getCount() == 1 && results.getChildCount() == 1);
        assertEquals(coach, text(results.getChildAt(0), R.id.tv_name));
        results.getChildAt(0).findViewById(R.id.btn_attention).performClick();
        waitFor(() -> string(R.string.fl_focus_ok).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> results.getChildCount() == 1
                && string(R.string.fl_attentioned).equals(text(results.getChildAt(0), R.id.btn_attention)));

        // The results list has no header, so the first result is at position 0.
        results.performItemClick(results.getChildAt(0), 0, 0);
        CoachDetailActivity detail = next(search, CoachDetailActivity.class);
        waitFor(() -> coach.equals(text(detail, R.id.tv_name)));
        search.findViewById(R.id.btn_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void coachProfileShowsSkillsAndRadarAndOpensHisCourses() {
        String me = register("2", "Trainee");
        String name = "Coach " + System.nanoTime();
        String coach = register("1", name);
        // Type "1" scores in this order feed the profile rows and the radar axis labels at indices
        // 0 to 5.
        api("user/setSkill", "phone", coach, "type", "1", "skill", "70", "control", "60", "counterattack", "50",
                "stronghand", "40", "compete", "30", "stimulate", "20");
        api("course/addCourse", "phone", coach, "name", "Dribbling", "cyceltype", "1", "coursefee", "100",
                "coursecount", "10", "trainplace", "Field");
        ListView list = coachList(openLeague(me));
        list.performItemClick(rowOf(list, name), positionOf(list, name), 0);
        CoachDetailActivity detail = next(main, CoachDetailActivity.class);
        waitFor(() -> name.equals(text(detail, R.id.tv_name)));
        assertEquals("C1", text(detail, R.id.tv_level));
        assertEquals(string(R.string.fl_coach_name, name), text(detail, R.id.tv_name_1));
        assertEquals("50", text(detail.findViewById(R.id.sv_counterattack), R.id.tv_skill_value));
        assertEquals("20", text(detail.findViewById(R.id.sv_stimulate), R.id.tv_skill_value));
        RadarChart chart = (RadarChart) detail.findViewById(R.id.chart);
        // Axis index 2 is the counterattack score and index 3 is the strong-hand score.
        assertEquals(string(R.string.fl_counterattack) + " 50", chart.getXAxis().getValueFormatter().getFormattedValue(2, chart.getXAxis()));
        assertEquals(string(R.string.fl_strongHand) + " 40", chart.getXAxis().getValueFormatter().getFormattedValue(3, chart.getXAxis()));

        // With write permission already granted, the share button goes straight to the chooser.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.btn_right).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent inside the chooser carries a stream.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        detail.findViewById(R.id.btn_course).performClick();
        CoachCourseActivity courses = next(detail, CoachCourseActivity.class);
        ListView courseList = (ListView) courses.findViewById(R.id.list_view);
        settle((PtrFrameLayout) courses.findViewById(R.id.ptr_frame), () -> rows(courseList) == 1);
        courseList.performItemClick(courseList.getChildAt(0), 0, 0);
        CourseDetailActivity course = next(courses, CourseDetailActivity.class);
        assertEquals("Dribbling", text(course, R.id.tv_name));
        // For this trainee the course page offers payment.
        assertEquals(View.VISIBLE, course.findViewById(R.id.btn_pay).getVisibility());
    }

    // ---- helpers ----

    private View openLeague(String phone) {
        signIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("1");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null
                && main.getSupportFragmentManager().findFragmentByTag("1").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("1").getView();
    }

    /** Switches the tab to the city's coaches and waits for them. */
    private static ListView coachList(View tab) {
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        // Lets the tab's first load finish before switching, so a late reply cannot replace the
        // coach rows.
        settle((PtrFrameLayout) tab.findViewById(R.id.ptr_frame), () -> true);
        tab.findViewById(R.id.r_coach).performClick();
        // An item of type Coach at position 1 shows the coach data has replaced the earlier rows.
        waitFor(() -> rows(list) > 0 && list.getItemAtPosition(1) instanceof CoachEntity.Coach);
        return list;
    }

    private static int rows(ListView list) {
        // Counts only data rows; 0 while no adapter is set.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static CoachEntity.Coach coach(ListView list, int position) {
        return (CoachEntity.Coach) list.getItemAtPosition(position);
    }

    private static int positionOf(ListView list, String name) {
        // Starts at 1 to skip the header; a row matches on either name or phone.
        for (int i = 1; i <= rows(list); i++) {
            if (coach(list, i).name.equals(name) || coach(list, i).phone.equals(name)) {
                return i;
            }
        }
        // Fails the test with the name when no row matches.
        throw new AssertionError(name + " not listed");
    }

    /** Brings the coach's row (by name or phone) on screen and answers it. */
    private static View rowOf(ListView list, String nameOrPhone) {
        int position = positionOf(list, nameOrPhone);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            // setSelection scrolls asynchronously, so this waits until the row is laid out.
            waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        }
        // Children exist only for visible rows, e.g. first visible 5 and position 7 give child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void addMoment(String phone, String target, String text) {
        assertEquals("0000", api("theme/addTheme", "phone", phone, "target", target,
                "contents", Base64Android.encodeBytes(text.getBytes())).get("code").getAsString());
    }

    /** Scrolls page after page until the list shows all the moments. */
    private static void pageThrough(ListView list, int total) {
        // With 42 moments, each scroll expects 20, 30, 40 and finally 42 rows.
        for (int shown = 10; shown < total; shown += 10) {
            scrollToEnd(list);
            int expected = Math.min(shown + 10, total);
            waitFor(() -> rows(list) == expected);
        }
    }

    private static void scrollToTop(ListView list) {
        // At most 100 half-height scrolls, stopping once the first row is at the top with nothing
        // cut off.
        for (int i = 0; i < 100 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
    }

    /** Drags the frame down by half its height and lets go, as a finger pulls to refresh. */
    private static void pull(View frame) {
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves in 20 px steps from y 10 to half the height; a height of 800 gives moves at 10,
        // 30, … 390 and the release at 400.
        for (int y = 10; y <= frame.getHeight() / 2; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, frame.getHeight() / 2f, 0));
    }
}
