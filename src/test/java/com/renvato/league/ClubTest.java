/*
 * Robolectric tests that drive the club screens against a live backend: the recommended and
 * searched club lists, another club's page, applying to join, and a coach creating, editing and
 * re-logoing his club. Each test first seeds data through api calls, using users from register and
 * names made unique with a phone number. It then signs in, builds MainActivity, opens the club tab
 * and clicks views, polling with waitFor because every load is asynchronous. Rows are matched on
 * the text of their visible text views, joined with "|", so asserts like name + "|" pin where a
 * text ends. clubTab must run before tabView, clubFragment or openClub, because they read the main
 * field it sets.
 */
package com.renvato.league;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.XAxis;
import com.renvato.league.activity.MainActivity;
import com.renvato.league.activity.club.AddClubActivity;
import com.renvato.league.activity.club.ClubDetailActivity;
import com.renvato.league.activity.club.SearchClubActivity;
import com.renvato.league.activity.club.TeamUserDetailActivity;
import com.renvato.league.activity.club.UpdateClubActivity;
import com.renvato.league.activity.league.CoachDetailActivity;
import com.renvato.league.activity.mine.EditValueActivity;
import com.renvato.league.activity.moment.MomentDetailActivity;
import com.renvato.league.entity.ClubEntity;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.views.ComTitleView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubTest extends AppTestCase {

    /**
     * The MainActivity built by the last clubTab call; each clubTab replaces it.
     */
    private MainActivity main;

    @Test
    public void recommendedClubsFollowAndUnfollow() {
        // A unique suffix keeps the row search from matching a club left by another run or test.
        String name = "Lions" + newPhone();
        String club = makeClub(register("1", "Coach"), name, "");
        // A second user follows the club through the API, so its fans count is already 1 before
        // the signed-in fan acts.
        api("fans/focus", "fanPhone", register("3", "Other"), "famousType", "2", "famousPhone", club);
        ListView list = clubTab(register("3", "Fan"));

        waitFor(() -> row(list, name) >= 0);
        // rowView rebuilds the row from the adapter on each call, so every check reads the current
        // data and not an old view.
        assertTrue(texts(rowView(list, name)).contains(string(R.string.fl_fans_count, "1")));
        assertTrue(texts(rowView(list, name)).contains(string(R.string.fl_unattention)));
        rowView(list, name).findViewById(R.id.btn_attention).performClick();
        awaitToast(R.string.fl_focus_ok);
        waitFor(() -> texts(rowView(list, name)).contains(string(R.string.fl_attentioned)));
        // Following from the list raises the count from 1 to 2.
        assertTrue(texts(rowView(list, name)).contains(string(R.string.fl_fans_count, "2")));

        rowView(list, name).findViewById(R.id.btn_attention).performClick();
        // Unfollowing first shows a confirmation, and nothing is sent until its positive button is
        // tapped.
        confirm(R.string.fl_unfocus_tips);
        awaitToast(R.string.fl_unfocus_ok);
        waitFor(() -> texts(rowView(list, name)).contains(string(R.string.fl_unattention)));
    }

    @Test
    public void searchClubsFollowAndOpen() {
        String key = newPhone();
        makeClub(register("1", "Coach"), "Tigers" + key, "");
        makeClub(register("1", "Coach"), "Eagles" + key, "");
        clubTab(register("3", "Fan"));
        // A user who has no club sees the search bar; once a club is joined it is GONE (see the
        // joined-club test).
        assertEquals(View.VISIBLE, tabView().findViewById(R.id.view_search).getVisibility());
        tabView().findViewById(R.id.btn_search).performClick();
        SearchClubActivity search = next(main, SearchClubActivity.class);
        ListView results = (ListView) search.findViewById(R.id.listView);

        EditText field = (EditText) search.findViewById(R.id.et_search);
        // Typed in lower case against the club name "Tigers…", so the search must match regardless
        // of case.
        field.setText("tigers" + key);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row(results, "Tigers" + key) >= 0);
        // Exactly one result: the unique key is shared with "Eagles…", which must not match.
        assertEquals(1, results.getAdapter().getCount());
        // The short text is enough here because the list holds only the one row.
        rowView(results, "Tigers").findViewById(R.id.btn_attention).performClick();
        awaitToast(R.string.fl_focus_ok);
        waitFor(() -> texts(rowView(results, "Tigers")).contains(string(R.string.fl_attentioned)));

        tapRow(results, "Tigers" + key);
        ClubDetailActivity detail = next(search, ClubDetailActivity.class);
        // The club header's first text is the club name.
        waitFor(() -> headerTexts((ListView) detail.findViewById(R.id.list_view)).contains("Tigers" + key + "|"));
    }

    @Test
    public void otherClubPageShowsMomentsMembersSponsorsAndFollows() {
        String coach = register("1", "Mason");
        // The coach's phone number doubles as the unique suffix.
        String name = "Bears" + coach;
        String club = makeClub(coach, name, "");
        // Moment text goes to the backend Base64 encoded through b64.
        api("theme/addTheme", "phone", coach, "target", "club", "contents", b64("Training at six"));
        api("club/addSponsor", "name", "Acme Boots", "clubId", club);
        api("club/addSponsor", "name", "Logo Co", "clubId", club, "logourl", uploadedPicture());
        clubTab(register("3", "Fan"));
        ClubDetailActivity detail = openClub(name);
        ListView list = (ListView) detail.findViewById(R.id.list_view);

        waitFor(() -> row(list, "Training at six") >= 0);
        // The header shows the name, then the name again and the description, which makeClub sets
        // to "<name> info".
        assertTrue(headerTexts(list).contains(name + "|" + name + " info|"));
        // For a fan the title's right view, which joins the club in the apply test, is hidden.
        assertEquals(View.GONE, ((ComTitleView) detail.findViewById(R.id.main_title)).getRightView().getVisibility());
        membersTabDropsLateMoments(list, "Training at six");
        waitFor(() -> row(list, "Mason") >= 0);
        header(detail).findViewById(R.id.r_sponsor).performClick();
        waitFor(() -> row(list, "Acme Boots") >= 0);
        // The Logo Co row has a picture and the Acme Boots row has none; the check passes both
        // positions, the logo view id and 0 as the expected image.
        assertRecycledRowDropsPicture(list, row(list, "Logo Co"), row(list, "Acme Boots"), R.id.iv_sp_logo, 0);

        Button follow = header(detail).findViewById(R.id.btn_attention);
        assertEquals(string(R.string.fl_unattention), follow.getText().toString());
        follow.performClick();
        awaitToast(R.string.fl_focus_ok);
        // The header button changes label as soon as the toast shows, without the page reloading.
        assertEquals(string(R.string.fl_attentioned), follow.getText().toString());
        follow.performClick();
        confirm(R.string.fl_unfocus_tips);
        awaitToast(R.string.fl_unfocus_ok);
        assertEquals(string(R.string.fl_unattention), follow.getText().toString());
    }

    @Test
    public void applyToJoinOnlyOnce() {
        String name = "Wolves" + newPhone();
        makeClub(register("1", "Coach"), name, "");
        // Signs in as a type "2" user, for whom the title's right view sends a join request.
        clubTab(register("2", "Player"));

        ClubDetailActivity detail = openClub(name);
        ((ComTitleView) detail.findViewById(R.id.main_title)).getRightView().performClick();
        // On the first request the page shows the submitted toast and finishes itself.
        waitFor(() -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isFinishing());

        // A fresh detail page for the same club gets the already-applied toast and stays open.
        ClubDetailActivity again = openClub(name);
        ((ComTitleView) again.findViewById(R.id.main_title)).getRightView().performClick();
        waitFor(() -> "您已申请过该俱乐部，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void clubPageRecommendedListFollows() {
        String name = "Hawks" + newPhone();
        makeClub(register("1", "Coach"), name, "");
        signIn(register("3", "Fan"));
        // Club is an inner class, so it needs an enclosing ClubEntity instance; an empty id asks
        // the page for no particular club.
        ClubEntity.Club none = new ClubEntity().new Club();
        none.id = "";
        // setup() drives the activity through create, start and resume, as a real launch would.
        ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent().putExtra(ClubEntity.class.getSimpleName(), none)).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.list_view);

        // With no club chosen, the page lists the recommended clubs, each with its own follow
        // button.
        waitFor(() -> row(list, name) >= 0);
        rowView(list, name).findViewById(R.id.btn_attention).performClick();
        awaitToast(R.string.fl_focus_ok);
        waitFor(() -> texts(rowView(list, name)).contains(string(R.string.fl_attentioned)));
        rowView(list, name).findViewById(R.id.btn_attention).performClick();
        confirm(R.string.fl_unfocus_tips);
        awaitToast(R.string.fl_unfocus_ok);
        waitFor(() -> texts(rowView(list, name)).contains(string(R.string.fl_unattention)));
    }

    @Test
    public void coachCreatesClubAndSeesItAsHisOwn() throws Exception {
        String name = "Falcons" + newPhone();
        ListView list = clubTab(register("1", "Carter"));
        ComTitleView title = (ComTitleView) tabView().findViewById(R.id.main_title);
        // The right title view shows only once the tab has learned the coach's club state.
        waitFor(() -> title.getRightView().getVisibility() == View.VISIBLE);
        title.getRightView().performClick();
        AddClubActivity add = next(main, AddClubActivity.class);
        View submit = ((ComTitleView) add.findViewById(R.id.main_title)).getRightView();

        submit.performClick();
        // The submit checks the logo before the name: with both empty, only the logo message is
        // shown.
        assertEquals(string(R.string.fl_club_logo_empty), ShadowToast.getTextOfLatestToast());
        // Picking and cropping uploads the logo; the upload toast is the sign that it is stored.
        pickAndCrop(add, add.findViewById(R.id.view_logo));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        submit.performClick();
        assertEquals(string(R.string.fl_club_name_empty), ShadowToast.getTextOfLatestToast());

        editValue(add, R.id.view_club_name, name);
        editValue(add, R.id.view_info, "Sunday league");
        // The value typed in EditValueActivity comes back into the club name row.
        assertEquals(name, ((TextView) add.findViewById(R.id.tv_club_name)).getText().toString());
        add.findViewById(R.id.view_create_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // One item up on the year wheel moves to the next year.
        drag(picker.findViewById(R.id.year), -1);
        picker.findViewById(R.id.sure).performClick();
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // Month and day stay at today's, so the expected date is exactly one year from now, as
        // yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(nextYear.getTime()),
                ((TextView) add.findViewById(R.id.tv_create_time)).getText().toString());

        submit.performClick();
        waitFor(() -> add.isFinishing());
        assertEquals("俱乐部创建成功", ShadowToast.getTextOfLatestToast());
        // Handing the add screen's result to main makes the tab reload and show the new club.
        returnResult(main, add.getIntent(), add);
        waitFor(() -> headerTexts(list).contains(name + "|Sunday league|"));
        // Once the coach owns a club, the same title view offers to update it.
        assertEquals(string(R.string.fl_club_update), ((TextView) title.getRightView()).getText().toString());
    }

    @Test
    public void tabTurnsToJoinedClubWhoseMomentsAndMembersOpen() {
        String coach = register("1", "Coach");
        String name = "Sharks" + coach;
        String club = makeClub(coach, name, "");
        for (int i = 0; i < 11; i++) {
            api("theme/addTheme", "phone", coach, "target", "club", "contents", b64("Early " + i));
        }
        api("theme/addTheme", "phone", coach, "target", "club", "contents", b64("Kick-off at nine"));
        String player = register("2", "Piper");
        ListView list = clubTab(player);
        // The player has no club yet, so the tab first shows the recommended list.
        waitFor(() -> row(list, name) >= 0);
        api("club/applyClub", "phone", player, "clubId", club);
        // Applying and joining go through the API after the tab has loaded, so the tab still shows
        // the old state.
        api("user/joinTrainee", "clubId", club, "phone", player);

        tabView().findViewById(R.id.btn_search).performClick();
        SearchClubActivity search = next(main, SearchClubActivity.class);
        search.findViewById(R.id.btn_cancel).performClick();
        // Opening and cancelling search, then returning its result, makes the tab reload; it now
        // shows the joined club's page.
        returnResult(main, search.getIntent(), search);
        waitFor(() -> row(list, "Kick-off at nine") >= 0);
        assertTrue(headerTexts(list).contains(name + "|"));
        assertEquals(View.GONE, tabView().findViewById(R.id.view_search).getVisibility());
        // The next page is added below the first.
        assertEquals(-1, row(list, "Early 0|"));
        scrollToEnd(list);
        waitFor(() -> row(list, "Early 0|") >= 0);
        // The newest moment is still in the list after the next page is added.
        assertTrue(row(list, "Kick-off at nine") >= 0);
        tapRow(list, "Kick-off at nine");
        MomentDetailActivity moment = next(main, MomentDetailActivity.class);
        assertEquals("Kick-off at nine", ((TextView) moment.findViewById(R.id.tv_content)).getText().toString());

        membersTabDropsLateMoments(list, "Kick-off at nine");
        waitFor(() -> row(list, "Piper") >= 0);
        tapRow(list, "Piper");
        // A member row opens TeamUserDetailActivity with the member's TeamUser as a serializable
        // extra keyed by the class's simple name.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamUserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(player, ((TeamUserEntity.TeamUser) profile.getSerializableExtra(TeamUserEntity.class.getSimpleName())).phone);
    }

    @Test
    public void coachEditsClub() {
        String coach = register("1", "Coach");
        String name = "Owls" + coach;
        // This club starts with an uploaded logo, unlike the others.
        makeClub(coach, name, uploadedPicture());
        ListView list = clubTab(coach);
        waitFor(() -> headerTexts(list).contains(name));

        ((ComTitleView) tabView().findViewById(R.id.main_title)).getRightView().performClick();
        // The update screen opens filled with the club's current data.
        UpdateClubActivity update = next(main, UpdateClubActivity.class);
        assertEquals(name, ((TextView) update.findViewById(R.id.tv_club_name)).getText().toString());
        editValue(update, R.id.view_club_name, "Night " + name);
        ((ComTitleView) update.findViewById(R.id.main_title)).getRightView().performClick();
        waitFor(() -> update.isFinishing());
        assertEquals("俱乐部资料修改成功", ShadowToast.getTextOfLatestToast());
        returnResult(main, update.getIntent(), update);
        // Only the name changed; the description stays "<name> info".
        waitFor(() -> headerTexts(list).contains("Night " + name + "|" + name + " info|"));
    }

    @Test
    public void coachChangesClubLogo() throws Exception {
        String coach = register("1", "Coach");
        String name = "Foxes" + coach;
        String club = makeClub(coach, name, "");
        ListView list = clubTab(coach);
        waitFor(() -> headerTexts(list).contains(name));

        // Tapping the header logo in the tab runs the same pick-and-crop path as club creation,
        // then saves the new logo.
        pickAndCrop(main, header(list).findViewById(R.id.iv_logo));
        awaitToast(R.string.fl_modify_ok);
        // Reads the stored logo address back from the backend.
        String logo = api("club/getClubById", "phone", coach, "clubId", club).getAsJsonObject("club").get("logourl").getAsString();
        assertTrue(logo.endsWith(".jpg"));
    }

    @Test
    public void memberProfileShowsSkillsAndRadar() {
        String coach = register("1", "Coach Ray");
        String name = "Rams" + coach;
        String club = makeClub(coach, name, "");
        String player = register("2", "Quinn");
        api("club/applyClub", "phone", player, "clubId", club);
        api("user/joinTrainee", "clubId", club, "phone", player);
        api("user/setSkill", "phone", player, "type", "2", "pass", "70", "strength", "55", "speed", "81",
                "withstand", "40", "defend", "30", "dribbling", "20");
        clubTab(register("3", "Fan"));
        ClubDetailActivity detail = openClub(name);
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        header(detail).findViewById(R.id.r_team).performClick();
        waitFor(() -> row(list, "Quinn") >= 0);
        tapRow(list, "Quinn");
        TeamUserDetailActivity profile = next(detail, TeamUserDetailActivity.class);

        waitFor(() -> "Quinn".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("广州市", ((TextView) profile.findViewById(R.id.tv_addr)).getText().toString());
        assertEquals(string(R.string.fl_coach_team_name, name), ((TextView) profile.findViewById(R.id.tv_team_name)).getText().toString());
        // A skill view shows its label followed by its value.
        assertTrue(texts(profile.findViewById(R.id.sv_pass)).contains(string(R.string.fl_pass) + "|70|"));
        assertTrue(texts(profile.findViewById(R.id.sv_dribbling)).contains("|20|"));
        XAxis axis = ((RadarChart) profile.findViewById(R.id.chart)).getXAxis();
        String[] scores = {"70", "55", "81", "40", "30", "20"};
        for (int i = 0; i < scores.length; i++) {
            // Axis label i ends with " " and the score of the i-th skill, e.g. index 2 ends with "
            // 81".
            assertTrue(axis.getValueFormatter().getFormattedValue(i, axis).endsWith(" " + scores[i]));
        }
        // A coach among the members opens the coach's profile.
        tapRow(list, "Coach Ray");
        CoachDetailActivity coachPage = next(detail, CoachDetailActivity.class);
        waitFor(() -> "Coach Ray".equals(((TextView) coachPage.findViewById(R.id.tv_name)).getText().toString()));
    }

    // ---- helpers ----

    private static void awaitToast(int text) {
        // Polls because the toast appears only after an asynchronous reply.
        waitFor(() -> string(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String b64(String text) {
        // NO_WRAP leaves out the line breaks Android's default Base64 output puts in long text.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A club made on the backend by the coach, described as "<name> info"; answers its id. */
    private static String makeClub(String coach, String name, String logo) {
        // The test fails unless the reply code is "0000"; the club's id is then looked up by its
        // coach.
        assertEquals("0000", api("club/addClub", "name", b64(name), "logourl", logo, "phone", coach,
                "description", b64(name + " info")).get("code").getAsString());
        return clubOf(coach);
    }

    /** Signs in, opens MainActivity's club tab and waits for its first load; answers its list. */
    private ListView clubTab(String phone) {
        signIn(phone);
        // A new MainActivity each call; any earlier one is left as it was.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAG_CLUB);
        waitFor(() -> clubFragment() != null && clubFragment().getView() != null);
        // Without settling, list checks could run while the first load or its refresh header is
        // still under way.
        settle(tabView());
        return (ListView) tabView().findViewById(R.id.list_view);
    }

    /** Waits until the screen's list has loaded and its pull-to-refresh header has closed again. */
    private static void settle(View screen) {
        PtrFrameLayout frame = (PtrFrameLayout) screen.findViewById(R.id.ptr_frame);
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // A content top of 0 means the pull-to-refresh header has fully closed.
        waitFor(() -> list.getAdapter() != null && !frame.isRefreshing() && frame.getContentView().getTop() == 0);
    }

    private Fragment clubFragment() {
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CLUB);
    }

    private View tabView() {
        return clubFragment().getView();
    }

    /** Taps the club's row in the recommended list of the tab and opens its page. */
    private ClubDetailActivity openClub(String name) {
        ListView list = (ListView) tabView().findViewById(R.id.list_view);
        waitFor(() -> row(list, name) >= 0);
        tapRow(list, name);
        ClubDetailActivity detail = next(main, ClubDetailActivity.class);
        settle(detail.getWindow().getDecorView());
        return detail;
    }

    /** The club header at the top of the list, once the list shows it. */
    private static View header(ListView list) {
        waitFor(() -> list.getHeaderViewsCount() == 1 && list.getAdapter() != null);
        // With one header view, adapter position 0 is the club header; getView builds a fresh copy
        // of it.
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Asks for the moments again and picks the members tab before their reply is handed on: the
     * late moments stay out of the members tab.
     */
    private static void membersTabDropsLateMoments(ListView list, String moment) {
        View head = header(list);
        // The moments request is started inside answered, and the members tab is picked right
        // after it.
        answered(() -> head.findViewById(R.id.r_dynamic).performClick());
        head.findViewById(R.id.r_team).performClick();
        // 20 ms of main-looper time lets a queued reply be delivered before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(-1, row(list, moment));
    }

    /** The texts of the club header, or "" while the list does not show it. */
    private static String headerTexts(ListView list) {
        // Answers "" rather than failing, so waitFor conditions can call it before the header
        // exists.
        return list.getHeaderViewsCount() == 1 && list.getAdapter() != null ? texts(list.getAdapter().getView(0, null, list)) : "";
    }

    private static View header(ClubDetailActivity detail) {
        return header((ListView) detail.findViewById(R.id.list_view));
    }

    /** The position of the first data row showing the text, or -1. */
    private static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Header and footer rows added without data give null items and are skipped; every row
            // is rebuilt, so off-screen rows are searched too, and the position counts the header.
            if (adapter.getItem(i) != null && texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(ListView list, String text) {
        int position = row(list, text);
        assertTrue("no row " + text, position >= 0);
        // A newly built view, not the one on screen; its buttons carry whatever listeners the
        // adapter's getView sets.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(ListView list, String text) {
        int position = row(list, text);
        assertTrue("no row " + text, position >= 0);
        // Passes the adapter position, header included, so the list's item listener sees the same
        // position a real tap gives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The texts of the visible text views in the view, each followed by "|". */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden or GONE views and their whole subtrees add nothing, so only what a user could see
        // is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons are TextViews, so their labels are collected too; a header with a name and a
            // description gives "Bears…|Bears… info|".
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Checks the message of the confirmation just shown and taps its positive button. */
    private static void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Tapping the positive button is what sends the unfollow request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens EditValue from the row, types the value and hands it back. */
    private static void editValue(Activity from, int row, String value) {
        from.findViewById(row).performClick();
        EditValueActivity edit = next(from, EditValueActivity.class);
        ((EditText) edit.findViewById(R.id.et_value)).setText(value);
        edit.findViewById(R.id.btn_ok).performClick();
        // The edit screen's result has to be handed back by hand for the value to reach the
        // caller.
        returnResult(from, edit.getIntent(), edit);
    }

    /** Taps the view, picks a photo in the picker it opens, then hands back the crop screen's result. */
    private static void pickAndCrop(Activity from, View tap) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "logo.jpg");
        // The picker lists real image files, so a JPEG is written to external storage first.
        writeJpeg(photo);
        // With the permission already granted, the picker opens without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap.performClick();
        PhotoPickerActivity picker = next(from, PhotoPickerActivity.class);
        // The picker's list view is the first child of the first child of its content view.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The photo's row is found by its absolute path.
        tapRow((ListView) root.getChildAt(0), photo.getAbsolutePath());
        returnResult(from, picker.getIntent(), picker);
        // The picker's result makes the caller start the crop screen, checked by class name.
        Intent crop = shadowOf(from).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped file is written at the output the caller asked for, then handed back with
        // RESULT_OK.
        writeJpeg(new File(output.getPath()));
        shadowOf(from).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 64×64 bitmap saved as JPEG at quality 90 is a valid image for the picker and
            // the upload.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Drags the wheel by whole items (negative: up, to later items) and lets go. */
    private static void drag(View wheel, int items) {
        // One item is 40 dp; at density 1 a drag of -1 moves the finger from y 100 to y 60.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, 100 + items * step, 0));
        // The finger rests at its last point until t + 1000, so the release comes after a pause
        // and not in mid-motion.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 + items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 100 + items * step, 0));
    }
}
