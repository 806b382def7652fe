/*
 * Robolectric tests drive the Mine tab, and the screens it opens, for each role against the
 * backend. They cover the profile card, profile editing, the user's moments, skill points, team
 * members and applications, courses, sponsors and a trainee's ability. Each test seeds accounts
 * and data through the api helper, then openMine signs in, opens MainActivity on tab "4" and
 * returns that tab's view. openMine also stores the activity in main, which every later next(main,
 * ...) relies on. Screens are followed with next and closed with back, and the results are read
 * from views and checked against backend records.
 */
package com.renvato.league;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.github.mikephil.charting.charts.RadarChart;
import com.google.gson.JsonObject;
import com.renvato.league.activity.AppWebActivity;
import com.renvato.league.activity.MainActivity;
import com.renvato.league.activity.club.AddClubActivity;
import com.renvato.league.activity.club.TeamUserDetailActivity;
import com.renvato.league.activity.league.CoachCourseActivity;
import com.renvato.league.activity.mine.AddCourseActivity;
import com.renvato.league.activity.mine.AddSponsorActivity;
import com.renvato.league.activity.mine.EditValueActivity;
import com.renvato.league.activity.mine.MyMomentActivity;
import com.renvato.league.activity.mine.SetMyDataActivity;
import com.renvato.league.activity.mine.SetTeamUserActivity;
import com.renvato.league.activity.mine.TeamActivity;
import com.renvato.league.activity.mine.TeamApplyActivity;
import com.renvato.league.activity.mine.UserInfoActivity;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.utils.IntentConfig;
import com.renvato.league.views.ComTitleView;
import com.renvato.league.views.addsub.AddAndSubView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestCase {

    /**
     * Set by openMine and replaced on each call, so every test calls openMine before any
     * next(main, ...).
     */
    private MainActivity main;

    @Test
    public void cardShowsProfileAndButtonsOfEachRole() {
        // Role "1" is the role whose card shows the coach buttons asserted below.
        String coach = register("1", "Coach Card");
        // A real uploaded picture is set as the head picture, so the card has an image to load.
        api("user/updateUserInfo", "phone", coach, "headPicUrl", uploadedPicture());
        View card = openMine(coach);
        ImageView picture = card.findViewById(R.id.iv_user);
        // The picture loads asynchronously, so the card is polled until Glide has faded it in.
        waitFor(() -> loaded(picture));
        assertEquals("Coach Card", text(card, R.id.tv_name));
        assertEquals("", text(card, R.id.tv_info));
        assertEquals("C1", text(card, R.id.tv_level));
        assertShown(card, true, R.id.tv_level, R.id.btn_approve, R.id.btn_my_data, R.id.btn_team_data,
                R.id.btn_add_course, R.id.btn_sponsor, R.id.btn_moment, R.id.btn_radar, R.id.btn_logout);
        assertShown(card, false, R.id.tv_approve, R.id.btn_ability, R.id.btn_course);

        // The backend certifies nobody; the app keeps a "yes" from it under this flag.
        AppPreference.I().putBoolean("fl.isauth", true);
        // The card is built again after setting the flag, because the flag is read when Mine
        // opens.
        assertShown(openMine(coach), true, R.id.tv_approve);

        card = openMine(register("2", "Trainee Card"));
        assertEquals("Trainee Card", text(card, R.id.tv_name));
        assertShown(card, true, R.id.btn_ability, R.id.btn_course, R.id.btn_moment, R.id.btn_radar, R.id.btn_logout);
        assertShown(card, false, R.id.tv_level, R.id.btn_approve, R.id.btn_my_data, R.id.btn_team_data,
                R.id.btn_add_course, R.id.btn_sponsor);

        card = openMine(register("3", "Fan Card"));
        assertShown(card, true, R.id.btn_moment, R.id.btn_radar, R.id.btn_logout);
        assertShown(card, false, R.id.tv_level, R.id.btn_approve, R.id.btn_my_data, R.id.btn_team_data,
                R.id.btn_add_course, R.id.btn_sponsor, R.id.btn_ability, R.id.btn_course);
    }

    @Test
    public void editProfileSavesAvatarAndName() throws IOException {
        String phone = register("2", "Old Name");
        View card = openMine(phone);
        card.findViewById(R.id.iv_user).performClick();
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals("Old Name", text(info, R.id.tv_name));
        save(info);
        // Saving with nothing changed is refused synchronously with the "no update" toast.
        assertEquals(string(R.string.fl_no_update), ShadowToast.getTextOfLatestToast());

        // view_user opens the picker and crop, and the cropped picture is uploaded before the name
        // is edited.
        pickAndCrop(info, R.id.view_user);
        waitForToast("上传成功");
        info.findViewById(R.id.view_name).performClick();
        EditValueActivity edit = next(info, EditValueActivity.class);
        ((EditText) edit.findViewById(R.id.et_value)).setText("New Name");
        edit.findViewById(R.id.btn_ok).performClick();
        // The edit screen is handed back to the info screen, which must now show the new name.
        back(info, edit);
        assertEquals("New Name", text(info, R.id.tv_name));
        save(info);
        waitFor(info::isFinishing);
        back(main, info);

        // The card updates both name and picture after saving, and the backend must hold the same
        // values.
        waitFor(() -> "New Name".equals(text(card, R.id.tv_name)) && loaded(card.findViewById(R.id.iv_user)));
        JsonObject account = api("user/getUserAccount", "phoneNumber", phone).getAsJsonObject("UserAccount");
        assertEquals("New Name", account.get("realname").getAsString());
        assertTrue(account.get("headpicurl").getAsString().startsWith(backend.getUrl() + "/club/ht/image/"));
    }

    @Test
    public void myMomentsListAndDelete() {
        String phone = register("2", "Writer");
        // Ten older moments and then two newer ones make 12; the list shows newest first, so row 0
        // is "second moment" and the first page holds 10 rows.
        for (int i = 0; i < 10; i++) {
            api("theme/addTheme", "phone", phone, "contents", Base64Android.encodeBytes(("older " + i).getBytes()), "target", "all");
        }
        for (String text : new String[]{"first moment", "second moment"}) {
            api("theme/addTheme", "phone", phone, "contents", Base64Android.encodeBytes(text.getBytes()), "target", "all");
        }
        View card = openMine(phone);
        card.findViewById(R.id.btn_moment).performClick();
        MyMomentActivity moments = next(main, MyMomentActivity.class);
        ListView list = moments.findViewById(R.id.list_view);
        // settle polls the pull-to-refresh frame until the first page's 10 rows are in.
        settle(moments.findViewById(R.id.ptr_frame), () -> rows(list) == 10);
        View row = row(list, 0);
        assertEquals("second moment", text(row, R.id.tv_content));
        failLoadMore(list);
        scrollToEnd(list);
        // Loading more brings in the remaining 2, for 12 in all.
        waitFor(() -> rows(list) == 12);

        // The row built before loading more still deletes "second moment", leaving 11, so the
        // reloaded first page again has 10 rows with "first moment" on top.
        row.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(moments.findViewById(R.id.ptr_frame), () -> rows(list) == 10);
        assertEquals("first moment", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void setMySkillsWithinCaps() {
        String coach = register("1", "Skilled Coach");
        // The seeded coach points are 100 + 100 + 99 + 0 + 0 + 0 = 299.
        api("user/setSkill", "type", "1", "phone", coach, "skill", "100", "control", "100", "counterattack", "99",
                "stronghand", "0", "compete", "0", "stimulate", "0");
        View card = openMine(coach);
        card.findViewById(R.id.btn_my_data).performClick();
        SetMyDataActivity data = next(main, SetMyDataActivity.class);
        waitFor(() -> "300".equals(text(data, R.id.tv_ability)));

        AddAndSubView skill = data.findViewById(R.id.aas_skill);
        AddAndSubView strongHand = data.findViewById(R.id.aas_strongHand);
        AddAndSubView compete = data.findViewById(R.id.aas_compete);
        plus(skill);
        // Skill is already 100, so plus leaves it at 100.
        assertEquals(100, skill.getTextValue());
        plus(strongHand);
        // strongHand takes the last free point (299 + 1), so the remainder reads 0.
        assertEquals("0", text(data, R.id.tv_rest));
        // Spoke 3 of the radar chart is labelled with the fourth ability name and strongHand's new
        // value, 1.
        assertEquals(data.getResources().getStringArray(R.array.arr_ability)[3] + " 1", radarLabel(data, 3));
        plus(compete);
        // With no points left, plus on compete is refused with a toast and compete stays 0.
        assertEquals(string(R.string.fl_fail_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, compete.getTextValue());

        save(data);
        waitFor(data::isFinishing);
        card.findViewById(R.id.btn_my_data).performClick();
        SetMyDataActivity again = next(main, SetMyDataActivity.class);
        waitFor(() -> "300".equals(text(again, R.id.tv_ability)));
        // Reopening reads the saved values back: strongHand 1 and counterattack unchanged at 99.
        assertEquals(1, ((AddAndSubView) again.findViewById(R.id.aas_strongHand)).getTextValue());
        assertEquals(99, ((AddAndSubView) again.findViewById(R.id.aas_counterattack)).getTextValue());
    }

    @Test
    public void teamMembersSkillsAndApplications() {
        String coach = register("1", "Head Coach");
        String assistant = register("1", "Assistant");
        String trainee = register("2", "Member");
        String applicant = register("2", "Newcomer");
        String club = makeClub(coach);
        // The assistant and the trainee apply and are then joined, while the applicant only
        // applies and stays pending.
        for (String phone : new String[]{assistant, trainee}) {
            api("club/applyClub", "phone", phone, "clubId", club);
            api("user/joinTrainee", "clubId", club, "phone", phone);
        }
        api("club/applyClub", "phone", applicant, "clubId", club);
        for (String phone : new String[]{assistant, applicant}) {
            api("user/updateUserInfo", "phone", phone, "headPicUrl", uploadedPicture());
        }

        View card = openMine(coach);
        card.findViewById(R.id.btn_team_data).performClick();
        TeamActivity team = next(main, TeamActivity.class);
        ListView list = team.findViewById(R.id.list_team);
        waitFor(() -> list.getAdapter() != null);
        // The team list holds the head coach and the two joined users, shown as Assistant, Head
        // Coach, Member.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Assistant", text(row(list, 0), R.id.tv_name));
        assertEquals("Head Coach", text(row(list, 1), R.id.tv_name));
        assertEquals("Member", text(row(list, 2), R.id.tv_name));
        // Row 0, the assistant, has an uploaded picture and row 2, the member, has none.
        assertRecycledRowDropsPicture(list, 0, 2, R.id.iv_logo, R.mipmap.ic_user_default);

        list.performItemClick(row(list, 2), 2, 0);
        SetTeamUserActivity member = next(team, SetTeamUserActivity.class);
        waitFor(() -> "300".equals(text(member, R.id.tv_ability)));
        plus(member.findViewById(R.id.aas_speed));
        save(member);
        waitFor(member::isFinishing);
        assertEquals(1, detail("user/getTraineeDetail", "traineePhone", trainee, "trainee").get("speed").getAsInt());

        list.performItemClick(row(list, 0), 0, 0);
        SetMyDataActivity other = next(team, SetMyDataActivity.class);
        waitFor(() -> "300".equals(text(other, R.id.tv_ability)));
        plus(other.findViewById(R.id.aas_control));
        save(other);
        waitFor(other::isFinishing);
        assertEquals(1, detail("user/getCoachDetail", "coachPhone", assistant, "coach").get("control").getAsInt());
        // Editing the assistant must not touch the head coach's own skills.
        assertEquals(0, detail("user/getCoachDetail", "coachPhone", coach, "coach").get("control").getAsInt());

        // On the team screen the title's right view opens the applications list.
        save(team);
        TeamApplyActivity applies = next(team, TeamApplyActivity.class);
        ListView applyList = applies.findViewById(R.id.list);
        waitFor(() -> applyList.getAdapter() != null);
        // The applications list has a pending section header at row 0, the newcomer at row 1 and
        // the accepted section header at row 2.
        assertEquals(string(R.string.fl_has_apply), text(row(applyList, 0), R.id.tv_section));
        assertEquals("Newcomer", text(row(applyList, 1), R.id.tv_name));
        assertEquals(string(R.string.fl_has_pass), text(row(applyList, 2), R.id.tv_section));
        assertRecycledRowDropsPicture(applyList, 1, 4, R.id.iv_logo, R.mipmap.ic_user_default);
        row(applyList, 1).findViewById(R.id.btn_agree).performClick();
        waitForToast(string(R.string.fl_agree_ok));
        waitFor(() -> string(R.string.fl_has_pass).equals(text(row(applyList, 1), R.id.tv_section)));
        // After agreeing, the count stays at 5 rows.
        assertEquals(5, applyList.getAdapter().getCount());

        card.findViewById(R.id.btn_team_data).performClick();
        ListView members = next(main, TeamActivity.class).findViewById(R.id.list_team);
        waitFor(() -> members.getAdapter() != null);
        // The newcomer now appears as the fourth team member.
        assertEquals(4, members.getAdapter().getCount());
        assertEquals("Newcomer", text(row(members, 3), R.id.tv_name));
    }

    @Test
    public void addCourseChecksFormAndShowsInCoachCourses() {
        String coach = register("1", "Course Coach");
        View card = openMine(coach);
        card.findViewById(R.id.btn_add_course).performClick();
        AddCourseActivity add = next(main, AddCourseActivity.class);
        View btnAdd = add.findViewById(R.id.btn_add);
        // Checks run in order: the license box first, then the course type, then each field.
        btnAdd.performClick();
        assertEquals(string(R.string.fl_agree_license), ShadowToast.getTextOfLatestToast());
        ((CheckBox) add.findViewById(R.id.cb_course)).setChecked(true);
        btnAdd.performClick();
        assertEquals(string(R.string.fl_c_type_empty), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.view_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("按周", text(add, R.id.tv_c_type));
        int[] fields = {R.id.et_c_name, R.id.et_c_time, R.id.et_c_money, R.id.et_c_addr};
        int[] messages = {R.string.fl_c_name_empty, R.string.fl_c_time_empty, R.string.fl_c_money_empty,
                R.string.fl_c_addr_empty};
        String[] values = {"Dribbling basics", "8", "480", "Tianhe pitch"};
        // Each tap reports only the first empty field, which is then filled, so the four toasts
        // appear in field order.
        for (int i = 0; i < fields.length; i++) {
            btnAdd.performClick();
            assertEquals(string(messages[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }

        add.findViewById(R.id.tv_course).performClick();
        AppWebActivity web = next(add, AppWebActivity.class);
        // The license link loads the coach protocol page from the backend's base URL.
        assertEquals(backend.getUrl() + "/club/ht/user/getCoachProtocol",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        btnAdd.performClick();
        waitFor(add::isFinishing);
        // The coach's own course list is opened with the phone extra to check that the new course
        // was stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachCourseActivity.class)
                .putExtra(IntentConfig.INTENT_PHONE, coach);
        CoachCourseActivity courses = Robolectric.buildActivity(CoachCourseActivity.class, intent).setup().get();
        ListView list = courses.findViewById(R.id.list_view);
        waitFor(() -> rows(list) == 1);
        assertEquals("Dribbling basics", text(row(list, 0), R.id.tv_name));
    }

    @Test
    public void addSponsorNeedsClubAndShowsOnClubPage() throws IOException {
        String coach = register("1", "Clubless");
        View card = openMine(coach);
        // The account is not cached and fails to load as the screen opens.
        AppContext.getInstance().delCache(UserAccountEntity.UserAccount.class.getSimpleName());
        AddSponsorActivity[] opened = new AddSponsorActivity[1];
        // The sponsor screen opens while requests fail, and the test waits for the
        // ConnectException toast; opened carries the screen out of the lambda.
        offline(() -> {
            card.findViewById(R.id.btn_sponsor).performClick();
            opened[0] = next(main, AddSponsorActivity.class);
        }, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        AddSponsorActivity add = opened[0];
        String[] values = {"Boots Co", "Football boots", "Guangzhou", "020-1234"};
        int[][] fieldAndMessage = {{R.id.et_sp_name, R.string.fl_sp_name_empty},
                {R.id.et_sp_business, R.string.fl_sp_business_empty}, {R.id.et_sp_addr, R.string.fl_sp_addr_empty},
                {R.id.et_sp_contact, R.string.fl_sp_contact_empty}};
        for (int i = 0; i < values.length; i++) {
            add.findViewById(R.id.btn_add).performClick();
            assertEquals(string(fieldAndMessage[i][1]), ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(fieldAndMessage[i][0])).setText(values[i]);
        }
        // Adding asks for the account again first.
        add.findViewById(R.id.btn_add).performClick();
        // Polls until the account has been loaded and cached again.
        waitFor(() -> AppContext.getInstance().readObject(UserAccountEntity.UserAccount.class.getSimpleName()) != null);
        add.findViewById(R.id.btn_add).performClick();
        // The account has no club yet, so adding is refused and the club screen is opened.
        assertEquals(string(R.string.fl_no_club), ShadowToast.getTextOfLatestToast());

        // The club is created from the sponsor screen, which then knows of it.
        AddClubActivity create = next(add, AddClubActivity.class);
        pickAndCrop(create, R.id.view_logo);
        waitForToast("上传成功");
        create.findViewById(R.id.view_club_name).performClick();
        EditValueActivity edit = next(create, EditValueActivity.class);
        ((EditText) edit.findViewById(R.id.et_value)).setText("Sponsored Club");
        edit.findViewById(R.id.btn_ok).performClick();
        back(create, edit);
        save(create);
        // Saving the club finishes that screen, and handing it back lets the sponsor screen add
        // under the new club.
        waitFor(create::isFinishing);
        back(add, create);
        pickAndCrop(add, R.id.view_logo);
        waitForToast("上传成功");
        add.findViewById(R.id.btn_add).performClick();
        waitFor(add::isFinishing);

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("3");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("3") != null);
        View clubTab = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        ListView list = clubTab.findViewById(R.id.list_view);
        View progress = clubTab.findViewById(R.id.pb);
        // The club tab is ready once its list has one header and its progress bar is gone.
        waitFor(() -> list.getHeaderViewsCount() == 1 && progress.getVisibility() == View.GONE);
        row(list, 0).findViewById(R.id.r_sponsor).performClick();
        // rows() leaves out the header, so the single sponsor sits at adapter position 1.
        waitFor(() -> rows(list) == 1);
        assertEquals("Boots Co", text(row(list, 1), R.id.tv_sp_name));
        String club = clubOf(coach);
        JsonObject stored = api("club/getSponsorsByClubId", "id", club).getAsJsonArray("sponsors").get(0).getAsJsonObject();
        // The stored sponsor logo must point at the backend, showing that the cropped logo was
        // uploaded.
        assertTrue(stored.get("logourl").getAsString().startsWith(backend.getUrl()));
    }

    @Test
    public void traineeSeesOwnAbility() {
        String trainee = register("2", "Able Trainee");
        // The trainee's six values in order are 70, 60, 50, 40, 30 and 20, so spoke 5 shows 20.
        api("user/setSkill", "type", "2", "phone", trainee, "pass", "70", "strength", "60", "speed", "50",
                "withstand", "40", "defend", "30", "dribbling", "20");
        View card = openMine(trainee);
        card.findViewById(R.id.btn_ability).performClick();
        TeamUserDetailActivity ability = next(main, TeamUserDetailActivity.class);
        waitFor(() -> "Able Trainee".equals(text(ability, R.id.tv_name)));
        // sv_pass is one skill view; its value text must show the seeded 70.
        assertEquals("70", text(ability.findViewById(R.id.sv_pass), R.id.tv_skill_value));
        RadarChart chart = ability.findViewById(R.id.chart);
        assertEquals(ability.getResources().getStringArray(R.array.arr_ability)[5] + " 20",
                chart.getXAxis().getValueFormatter().getFormattedValue(5, chart.getXAxis()));
    }

    /** Signs the user in and opens MainActivity on the Mine tab; answers the tab's view. */
    private View openMine(String phone) {
        // Signs in first so MainActivity opens as a signed-in user, then replaces main with the
        // new activity.
        signIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("4");
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("4") != null);
        // Waits for the tab's requests so the returned view shows loaded data.
        settleRequests();
        return main.getSupportFragmentManager().findFragmentByTag("4").getView();
    }

    private static String makeClub(String coach) {
        // The club name is sent Base64 encoded, as the moments' contents are, and the club id is
        // then looked up by the coach.
        api("club/addClub", "name", Base64Android.encodeBytes("Club".getBytes()), "phone", coach, "description", "");
        return clubOf(coach);
    }

    private static JsonObject detail(String path, String key, String phone, String field) {
        // The phone is sent both as "phone" and under the endpoint's own key, and the named object
        // is taken from the reply.
        return api(path, "phone", phone, key, phone).getAsJsonObject(field);
    }

    /** Picks a photo with the picker stand-in and hands back the crop the screen asked for. */
    private static void pickAndCrop(Activity screen, int viewId) throws IOException {
        // Permission is granted before the picker opens, so the picker can list the photo written
        // just after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "photo.jpg"));
        screen.findViewById(viewId).performClick();
        PhotoPickerActivity picker = next(screen, PhotoPickerActivity.class);
        // The picker's list is the first child of the first child of its content view, and item 0
        // is chosen without a row view.
        FrameLayout root = (FrameLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        back(screen, picker);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    private static void writeJpeg(File file) throws IOException {
        // The parent folder is not created here, so it must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40×40 bitmap at quality 90 gives valid JPEG bytes.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void back(Activity parent, Activity child) {
        returnResult(parent, child.getIntent(), child);
    }

    /**
     * Clicks the right view of the title bar, which on edit screens saves and on TeamActivity
     * opens the applications.
     */
    private static void save(Activity screen) {
        ((ComTitleView) screen.findViewById(R.id.main_title)).getRightView().performClick();
    }

    private static void plus(AddAndSubView stepper) {
        // Child 2 of the stepper is taken as its increment button.
        stepper.getChildAt(2).performClick();
    }

    private static String radarLabel(Activity screen, int spoke) {
        // The chart is the first child of view_radar.
        RadarChart chart = (RadarChart) ((ViewGroup) screen.findViewById(R.id.view_radar)).getChildAt(0);
        return chart.getXAxis().getValueFormatter().getFormattedValue(spoke, chart.getXAxis());
    }

    /** Whether Glide has put a downloaded picture in the view (it fades in from the placeholder). */
    private static boolean loaded(ImageView view) {
        // Glide shows a TransitionDrawable whose layer 1 is the downloaded GlideDrawable; while
        // the placeholder alone shows, this returns false.
        return view.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) view.getDrawable()).getDrawable(1) instanceof GlideDrawable;
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for the row at this position with no view to reuse, so the result need
        // not be a view the list shows. Positions count header rows.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(ListView list) {
        // Counts data rows only, leaving out headers and footers, and gives 0 while the list has
        // no adapter.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertShown(View parent, boolean shown, int... ids) {
        for (int id : ids) {
            // The message is the id's resource name; shown requires VISIBLE, and not shown
            // requires exactly GONE, so INVISIBLE fails either way.
            assertEquals(parent.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    parent.findViewById(id).getVisibility());
        }
    }
}
