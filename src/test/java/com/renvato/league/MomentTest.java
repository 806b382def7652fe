/*
 * Robolectric tests for the moments tab of MainActivity. Each test seeds the backend through api
 * calls, signs a user in and drives the real screens: feed paging, publishing with photos,
 * praising, commenting, replying, opening the author, and deleting. After the UI steps, most tests
 * query the backend again to confirm the change. The main field is set by openMoments, and
 * openMoment and the publish test read it, so openMoments must run first in each test.
 */
package com.renvato.league;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvato.league.activity.MainActivity;
import com.renvato.league.activity.club.TeamUserDetailActivity;
import com.renvato.league.activity.league.CoachDetailActivity;
import com.renvato.league.activity.moment.AddMomentActivity;
import com.renvato.league.activity.moment.MomentDetailActivity;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.LinearListView;
import com.renvato.league.views.comment.CommentDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MomentTest extends AppTestCase {

    /**
     * Activity built by the latest openMoments call; openMoment and the title-bar click in the
     * publish test start from it.
     */
    private MainActivity main;

    @Test
    public void clubFeedShowsOwnClubAndEveryoneMomentsByPagesOfTen() {
        String coach = register("1", "Coach");
        api("club/addClub", "name", b64("Moment Club"), "logourl", "", "phone", coach, "description", b64("club"));
        // A moment whose target is "union" must never appear in this feed; the final loop checks
        // every row against it.
        addMoment(coach, "union", "union only");
        int total = api("theme/getThemesOfClub", "phone", coach).getAsJsonObject("themes").get("recordCount").getAsInt();
        // Post-increment labels each moment with the count before adding it. The loop stops once
        // total is at least 12 and ends in 2: from 0 it adds "moment 0" to "moment 11" (total 12),
        // and from 15 it adds 15 to 21 (total 22). So there are always two or more full pages plus
        // a last page of two rows.
        do {
            addMoment(coach, "club", "moment " + total++);
        } while (total % 10 != 2 || total < 12);
        ListView list = openMoments(coach);
        settle(list, () -> rows(list) == 10);
        // Rows are newest first, so the top row carries the last label written.
        assertEquals("moment " + (total - 1), text(list.getChildAt(0), R.id.tv_content));

        failLoadMore(list);
        // Each scroll to the end should load one more page. With total 12, shown is 10, expected
        // is min(20, 12) = 12 and the loop ends.
        for (int shown = 10; shown < total; shown += 10) {
            scrollToEnd(list);
            int expected = Math.min(shown + 10, total);
            waitFor(() -> rows(list) == expected);
        }
        // One more scroll after the last page must leave the loading footer hidden.
        scrollToEnd(list);
        assertEquals(View.GONE, loading(list).getVisibility());
        for (int i = 0; i < total; i++) {
            assertFalse("union only".equals(decode(((ThemeEntity) list.getItemAtPosition(i)).contents)));
        }
    }

    @Test
    public void publishMomentWithPhotosToTheChosenAudience() throws IOException {
        String coach = register("1", "Author");
        api("club/addClub", "name", b64("Publish Club"), "logourl", "", "phone", coach, "description", b64("club"));
        // The picker lists files by absolute path, and pick matches this path against its rows.
        File photo = new File(Environment.getExternalStorageDirectory(), "moment.jpg");
        writeJpeg(photo);
        // Read permission is granted before the feed opens, so the picker can list external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ListView list = openMoments(coach);
        settle(list, () -> true);

        ((ComTitleView) main.findViewById(R.id.main_title)).getRightView().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_club).performClick();
        assertFalse(sheet.isShowing());
        AddMomentActivity add = next(main, AddMomentActivity.class);
        pick(add, R.id.iv_1, photo);
        // Each filled slot reveals the next one, so the wait confirms the pick landed.
        waitFor(() -> add.findViewById(R.id.iv_2).getVisibility() == View.VISIBLE);
        pick(add, R.id.iv_2, photo);
        waitFor(() -> add.findViewById(R.id.iv_3).getVisibility() == View.VISIBLE);
        // A new pick for the first slot replaces its picture.
        pick(add, R.id.iv_1, photo);
        // Publish is pressed only after the latest dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Publishing with photos but no text must be refused with the empty-moment toast.
        add.findViewById(R.id.btn_right).performClick();
        assertEquals(string(R.string.fl_moment_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_comment)).setText("Training tonight");
        add.findViewById(R.id.btn_right).performClick();
        waitFor(() -> string(R.string.fl_publish_moment_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(add.isFinishing());

        JsonObject theme = api("theme/getThemesByPhone", "phone", coach).getAsJsonArray("themes").get(0).getAsJsonObject();
        assertEquals("club", theme.get("target").getAsString());
        assertEquals("Training tonight", decode(theme.get("contents").getAsString()));
        // Three picks with the first slot picked twice leave two pictures, stored as a
        // comma-separated list.
        assertEquals(2, theme.get("picurl").getAsString().split(",").length);
    }

    @Test
    public void momentDetailPraisesCommentsRepliesAndOpensTheAuthor() {
        String me = register("2", "Reader");
        String coach = register("1", "Writer");
        String trainee = register("2", "Player");
        // Only the coach gets a head picture. The recycled-row check then uses row 1 (the coach)
        // and row 0 (the player) to show that a reused row falls back to the default icon.
        api("user/updateUserInfo", "phone", coach, "headPicUrl", uploadedPicture());
        addMoment(coach, "all", "coach says");
        addMoment(trainee, "all", "player says");
        ListView list = openMoments(me);
        // The player's moment is newer, so row 0 is the player and row 1 is the coach.
        settle(list, () -> rows(list) >= 2);
        assertRecycledRowDropsPicture(list, 1, 0, R.id.iv_user, R.mipmap.ic_user_default);

        MomentDetailActivity detail = openMoment(list, 1);
        assertEquals("coach says", text(detail, R.id.tv_content));
        assertEquals("Writer", text(detail, R.id.tv_name));
        detail.findViewById(R.id.v_rate).performClick();
        waitFor(() -> string(R.string.fl_add_praise_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(detail, R.id.tv_rate));
        String id = ((ThemeEntity) detail.getIntent().getSerializableExtra(ThemeEntity.class.getSimpleName())).id;
        // A second praise by the same user goes straight to the API. The message it returns is the
        // text the screen must show when tv_rate is tapped again.
        String refusal = api("theme/addPraise", "phone", me, "themeId", id).get("message").getAsString();
        detail.findViewById(R.id.tv_rate).performClick();
        waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.v_comment).performClick();
        // A top-level comment's hint is formatted with an empty name.
        send(R.string.fl_comment_hint, "Great", "");
        LinearListView comments = (LinearListView) detail.findViewById(R.id.list_comment);
        waitFor(() -> comments.getChildCount() == 1);
        assertEquals("Great", text(comments.getChildAt(0), R.id.tv_comment));
        assertEquals("Reader", text(comments.getChildAt(0), R.id.tv_name));

        comments.getChildAt(0).performClick();
        // Tapping an existing comment starts a reply, whose hint names that comment's author.
        send(R.string.fl_comment_one, "Thanks", "Reader");
        waitFor(() -> comments.getChildCount() == 2);
        assertEquals(string(R.string.fl_replay_comment, "Thanks", "Reader", "Great"), text(comments.getChildAt(1), R.id.tv_comment));

        detail.findViewById(R.id.iv_user).performClick();
        CoachDetailActivity coachDetail = next(detail, CoachDetailActivity.class);
        waitFor(() -> "Writer".equals(text(coachDetail, R.id.tv_name)));
        // The delete button stays hidden because the reader is not the author.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());

        MomentDetailActivity other = openMoment(list, 0);
        other.findViewById(R.id.iv_user).performClick();
        // A trainee author opens TeamUserDetailActivity, while the coach opened
        // CoachDetailActivity.
        TeamUserDetailActivity player = next(other, TeamUserDetailActivity.class);
        waitFor(() -> "Player".equals(text(player, R.id.tv_name)));
    }

    @Test
    public void ownMomentIsDeletedAfterConfirming() {
        String me = register("2", "Owner");
        String other = register("2", "Other");
        addMoment(other, "all", "not mine");
        // Added last, so it is row 0 and the only row showing its delete button.
        addMoment(me, "all", "delete me");
        ListView list = openMoments(me);
        settle(list, () -> rows(list) >= 2);
        assertEquals("delete me", text(list.getChildAt(0), R.id.tv_content));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_delete).getVisibility());

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.fl_delete_tips), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the other user's moment moves up to row 0.
        settle(list, () -> "not mine".equals(text(list.getChildAt(0), R.id.tv_content)));
        assertEquals(0, api("theme/getThemesByPhone", "phone", me).getAsJsonArray("themes").size());
    }

    // ---- helpers ----

    private ListView openMoments(String phone) {
        signIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("2");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null
                && main.getSupportFragmentManager().findFragmentByTag("2").getView() != null);
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.list_view);
    }

    /**
     * The cast requires the list's direct parent to be the pull-to-refresh frame; any other parent
     * throws ClassCastException.
     */
    private static void settle(ListView list, BooleanSupplier shown) {
        settle((PtrFrameLayout) list.getParent(), shown);
    }

    /**
     * Footer views are excluded, so 10 themes plus a loading footer give getCount 11 and 10 rows.
     * Before an adapter is set the result is 0.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    /**
     * The visible child index is also used as the adapter position, so this assumes the list is
     * scrolled to its first row. The detail screen counts as ready once its comment list has an
     * adapter.
     */
    private MomentDetailActivity openMoment(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        MomentDetailActivity detail = next(main, MomentDetailActivity.class);
        waitFor(() -> ((LinearListView) detail.findViewById(R.id.list_comment)).getAdapter() != null);
        return detail;
    }

    /** Checks the comment dialog's hint, types the text and sends it. */
    private static void send(int hint, String text, String name) {
        // The comment dialog is taken to be the most recently shown dialog.
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        EditText content = (EditText) dialog.findViewById(R.id.et_comment_content);
        assertEquals(string(hint, name), content.getHint().toString());
        content.setText(text);
        dialog.findViewById(R.id.btn_comment_send).performClick();
        waitFor(() -> string(R.string.fl_add_comment_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // Resetting the toast keeps the next send from passing on this send's stale success
        // message.
        ShadowToast.reset();
    }

    /** Opens the picker from the slot, taps the photo there and hands the pick back. */
    private static void pick(AddMomentActivity add, int slot, File photo) {
        add.findViewById(slot).performClick();
        PhotoPickerActivity picker = next(add, PhotoPickerActivity.class);
        // The photo list is found by position: the first child of the first child of the content
        // view.
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < photos.getCount(); i++) {
            // Every row whose path matches is tapped.
            if (photo.getAbsolutePath().equals(photos.getItemAtPosition(i))) {
                photos.performItemClick(null, i, 0);
            }
        }
        // The picker's own intent, after the tap, is delivered to add as the activity result.
        returnResult(add, picker.getIntent(), picker);
    }

    private static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 64x64 bitmap at JPEG quality 90 is enough to produce a readable image file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void addMoment(String phone, String target, String text) {
        // Fails the test unless the response code is "0000", so later steps never run on a moment
        // that was not stored.
        assertEquals("0000", api("theme/addTheme", "phone", phone, "target", target, "contents", b64(text)).get("code").getAsString());
    }

    private static String b64(String text) {
        // Encodes with the platform default charset, matching decode below, so a round trip
        // returns the same text.
        return Base64Android.encodeBytes(text.getBytes());
    }

    private static String decode(String base64) {
        try {
            return new String(Base64Android.decode(base64));
        } catch (IOException e) {
            // Turns the checked IOException into a test failure, so decode can be called inside
            // assertions and lambdas.
            throw new AssertionError(e);
        }
    }

    /**
     * Throws ClassCastException if the view found by id is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
