/*
 * Robolectric tests that drive the league app's screens against the local backend at
 * backend.getUrl(). A test seeds users, clubs, themes or courses through register and api, then
 * openTab signs a phone in, builds MainActivity and switches to a tab, waiting for that tab's
 * fragment view. From there the test taps a button or list row, picks up the started activity with
 * next and checks its widgets, a toast, a stored preference or the WeChat SDK log. The field main
 * links these steps: openTab sets it, and the next step starts from it.
 */
package com.renvato.league;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.renvato.league.activity.MainActivity;
import com.renvato.league.activity.PhotoViewActivity;
import com.renvato.league.activity.mine.ApproveActivity;
import com.renvato.league.activity.mine.CourseDetailActivity;
import com.renvato.league.activity.mine.CourseListActivity;
import com.renvato.league.activity.mine.RadarActivity;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.FootprintEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestCase {

    /**
     * Set by openTab and read by next(main, ...) to reach the activity a tap started, so every
     * test here calls openTab before looking for a started activity.
     */
    private MainActivity main;

    /** Signs in and opens the given tab of the main screen; answers the tab's view. */
    private View openTab(String phone, String tag) {
        // signIn runs before MainActivity is built, so whatever it stores is already in place when
        // the activity starts.
        signIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // The wait covers both the fragment being added and its view being created, because the
        // return line dereferences both.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void tap(View root, int id) {
        // The visibility check matters because performClick fires the listener even on a hidden
        // view, so without it a test could pass through a button the user cannot see.
        assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        root.findViewById(id).performClick();
    }

    @Test
    public void feedPhotoOpensViewerWithNonEmptyUrls() {
        String poster = register("2", "晒图");
        // These names are not stored images, so the backend answers 404 for them; the test checks
        // only the viewer's intent and how many PhotoViews it lays out.
        String a = backend.getUrl() + "/club/ht/image/a.jpg";
        String b = backend.getUrl() + "/club/ht/image/b.jpg";
        // a + ",," + b gives three entries with an empty middle one; target "all" puts the theme
        // in both the alliance and the club feed.
        api("theme/addTheme", "phone", poster, "picurl", a + ",," + b, "contents", Base64Android.encodeBytes("晒图".getBytes()), "target", "all");

        // A second user reads the feed on tab "2", so the row shown is the poster's theme.
        View tab = openTab(register("3", "看图"), "2");
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        // Only one theme exists on the backend, so once more than one entry is counted, row 0 is
        // that post.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_pic2).performClick();

        PhotoViewActivity viewer = next(main, PhotoViewActivity.class);
        // All three picurl entries, the empty one included, reach the intent, while the layout
        // must hold only two PhotoViews, so the viewer has to skip the empty URL.
        assertEquals(3, viewer.getIntent().getStringArrayExtra("urls").length);
        LinearLayout photos = (LinearLayout) viewer.findViewById(R.id.ll_photos);
        assertEquals(2, photos.getChildCount());
        assertTrue(photos.getChildAt(0) instanceof PhotoView);
        assertTrue(photos.getChildAt(1) instanceof PhotoView);
    }

    @Test
    public void approveShowsNotCertified() {
        // Role "1" is a coach; the backend answers isAuth "no" for every user and no route changes
        // it, so the screen must settle on the not-certified text.
        View mine = openTab(register("1", "待认证"), "4");
        tap(mine, R.id.btn_approve);
        ApproveActivity approve = next(main, ApproveActivity.class);
        TextView state = (TextView) approve.findViewById(R.id.tv_approve);
        waitFor(() -> string(R.string.fl_no_auth).equals(state.getText().toString()));
        // getBoolean falls back to false, so this also holds when the key was never written.
        assertFalse(AppPreference.I().getBoolean("fl.isauth", false));
    }

    @Test
    public void traineeBuysCourseOfHisClubCoach() {
        // Role "1" is needed because the backend lets only coaches create clubs and courses.
        String coach = register("1", "课程教练");
        // The club name is sent in Base64 because the backend decodes names when it searches
        // clubs.
        api("club/addClub", "name", Base64Android.encodeBytes("青训队".getBytes()), "logourl", "", "phone", coach, "description", "");
        String club = clubOf(coach);
        // cyceltype 2 and fee 150 come back on the detail screen as 按周 and ¥150.0, the fee having
        // been parsed to a double by the backend.
        api("course/addCourse", "phone", coach, "name", "周末提高班", "cyceltype", "2",
                "coursefee", "150", "coursecount", "8", "trainplace", "天河体育中心");
        String trainee = register("2", "学员小王");
        // The trainee must apply and then be accepted: joinTrainee turns the waiting application
        // into membership, and the backend lists a trainee's courses only from coaches of his own
        // club.
        api("club/applyClub", "phone", trainee, "clubId", club);
        api("user/joinTrainee", "clubId", club, "phone", trainee);

        View mine = openTab(trainee, "4");
        tap(mine, R.id.btn_course);
        CourseListActivity courses = next(main, CourseListActivity.class);
        ListView list = (ListView) courses.findViewById(R.id.list_view);
        // The count includes footer views, so waiting for more than one entry waits for a course
        // row; the assertion then requires exactly one row once the footers are subtracted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
        list.performItemClick(adapter.getView(0, null, list), 0, adapter.getItemId(0));

        CourseDetailActivity detail = next(courses, CourseDetailActivity.class);
        // Each detail line is a label, the fl_space string, then the value.
        String space = string(R.string.fl_space);
        assertEquals("周末提高班", text(detail, R.id.tv_name));
        assertEquals(string(R.string.fl_c_type) + space + "按周", text(detail, R.id.tv_type));
        assertEquals(string(R.string.fl_c_money1) + space + "¥150.0", text(detail, R.id.tv_fee));
        assertEquals(string(R.string.fl_c_time) + space + "8", text(detail, R.id.tv_time));
        assertEquals(string(R.string.fl_c_addr) + space + "天河体育中心", text(detail, R.id.tv_addr));

        // Cleared so the SDK log searched below can only come from this tap.
        ShadowLog.clear();
        tap(detail.getWindow().getDecorView(), R.id.btn_pay);
        waitForToast(string(R.string.fl_pay_fail));
        // The request reaches WeChat's SDK only once both pay endpoints have answered 0000.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
        // After the failed payment nothing is started from the detail screen, so the user stays on
        // it.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void radarStoresFootprintAndListsUsersNear() {
        // The first radar visit happens before the LocationManager shadow has any location, so the
        // expected result is the no-location toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String me = register("2", "雷达学员");
        View mine = openTab(me, "4");
        tap(mine, R.id.btn_radar);
        next(main, RadarActivity.class);
        waitForToast(string(R.string.fl_no_location));

        String near = register("1", "附近教练");
        // Worked distance: here differs from this footprint by 0.0001° in both longitude and
        // latitude, about 10.3 m and 11.1 m at this latitude, so about 15 m apart, far inside the
        // backend's 5 km radius.
        api("footprint/setFootprint", "phone", near, "locX", "113.9301", "locY", "22.5405");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(113.9302);
        here.setLatitude(22.5406);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and a last known location set, the second radar visit has a position to
        // work with.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tap(mine, R.id.btn_radar);
        RadarActivity radar = next(main, RadarActivity.class);
        ListView list = (ListView) radar.findViewById(R.id.listView);
        // Only the adapter is awaited; its rows are read at once, so they must already be in place
        // when it is set.
        waitFor(() -> list.getAdapter() != null);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is paired with the role text drawn in its row, giving entries such
            // as "<phone> 教练".
            FootprintEntity.Footprint f = (FootprintEntity.Footprint) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            seen.add(f.phone + " " + ((TextView) row.findViewById(R.id.tv_role)).getText());
        }
        // The caller's own phone must appear too: lookAround excludes nobody within range, so this
        // holds only if the radar stored the caller's footprint before asking. The seen list
        // serves as the failure message.
        assertTrue(seen.toString(), seen.contains(me + " 学员"));
        assertTrue(seen.toString(), seen.contains(near + " 教练"));
    }

    /**
     * A view with this id that is not a TextView fails the test here with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
