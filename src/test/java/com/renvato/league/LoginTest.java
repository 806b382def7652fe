/*
 * Robolectric tests drive the app's sign-in screens end to end and check the results against the
 * backend through the api helper. The flows covered are the launcher entry, phone registration
 * with an SMS code, the avatar, role and area pickers, password sign-in, QQ and WeChat sign-in
 * that first registers an unknown account, password reset and sign-out. Each test builds real
 * activities, taps views by id and follows every started screen with next or opened. It then
 * asserts toasts, which screens are finishing, and the records the backend or AppContext holds.
 * The private helpers chain the steps, and enterCode must run before next is tapped, because it
 * reads the code the app kept as the code field's tag.
 */
package com.renvato.league;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvato.league.activity.MainActivity;
import com.renvato.league.activity.login.ChooseCityActivity;
import com.renvato.league.activity.login.ChooseProvinceActivity;
import com.renvato.league.activity.login.ChooseRoleActivity;
import com.renvato.league.activity.login.ForgetPasswordActivity;
import com.renvato.league.activity.login.LoginActivity;
import com.renvato.league.activity.login.RegisterActivity;
import com.renvato.league.activity.login.ValidatePhoneActivity;
import com.renvato.league.entity.SDKUser;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.fragment.ClubFragment;
import com.renvato.league.fragment.LeagueFragment;
import com.renvato.league.fragment.MineFragment;
import com.renvato.league.fragment.MomentFragment;
import com.renvato.league.wxapi.WXEntryActivity;
import com.soundcloud.android.crop.CropImageActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.AuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        // The intent comes from the package manager, so the test checks the manifest's launcher
        // entry instead of naming LoginActivity itself.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvato.league");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before any findViewById.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.et_account));
        assertNotNull(login.findViewById(R.id.et_pwd));
        // Each of the five ids is cast to Button, so a view of another type there fails with
        // ClassCastException rather than an assertion.
        for (int id : new int[]{R.id.btn_login, R.id.btn_register, R.id.btn_forget_pwd, R.id.btn_qq, R.id.btn_wx}) {
            assertNotNull(((Button) login.findViewById(id)).getText());
        }
    }

    @Test
    public void registerWithCodeAvatarRoleAndCity() throws Exception {
        LoginActivity login = login();
        tap(login, R.id.btn_register);
        ValidatePhoneActivity validate = next(login, ValidatePhoneActivity.class);
        String phone = newPhone();
        enterCode(validate, phone);
        // Runs after enterCode and types the original phone back, so the next tap goes on with the
        // number the code was sent to.
        refusesCodeForAnotherNumber(validate, phone);
        pickAvatar(validate);
        tap(validate, R.id.btn_next);
        RegisterActivity register = next(validate, RegisterActivity.class);
        assertTrue(validate.isFinishing());
        type(register, R.id.et_nickname, "张三");
        completeRegistration(register);
        assertTrue(register.isFinishing());

        // The backend record must hold the form's values: the nickname, role "3" from the fan row
        // and the chosen city's code.
        JsonObject account = api("user/getUserAccount", "phoneNumber", phone).getAsJsonObject("UserAccount");
        assertEquals("张三", account.get("realname").getAsString());
        assertEquals("3", account.get("role").getAsString());
        assertEquals("440100", account.get("citycode").getAsString());
        assertTrue(account.get("headpicurl").getAsString().startsWith(backend.getUrl() + "/club/ht/image/"));
        // "pass1" is the password completeRegistration typed; "0000" is the backend's success
        // code, the same one accountByOpenId checks.
        assertEquals("0000", api("user/login", "phone", phone, "pwd", "pass1").get("code").getAsString());

        // A second registration with the now-known phone must be refused before any code is sent,
        // so the code field gets no tag.
        tap(login, R.id.btn_register);
        ValidatePhoneActivity again = next(login, ValidatePhoneActivity.class);
        type(again, R.id.et_phone, phone);
        tap(again, R.id.btn_get_code);
        waitForToast(string(R.string.fl_phone_register));
        assertNull(again.findViewById(R.id.et_code).getTag());
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        String phone = register("3", "李四");
        LoginActivity login = login();
        // Empty fields are checked in order: the first tap reports only the missing account, and
        // the second only the missing password.
        tap(login, R.id.btn_login);
        waitForToast(string(R.string.fl_account_empty));
        type(login, R.id.et_account, phone);
        tap(login, R.id.btn_login);
        waitForToast(string(R.string.fl_pwd_empty));
        type(login, R.id.et_pwd, "wrong");
        tap(login, R.id.btn_login);
        // The expected toast is read from the backend's own reply to the same wrong password, so
        // its wording is not fixed here.
        waitForToast(api("user/login", "phone", phone, "pwd", "wrong").get("message").getAsString());
        assertFalse(login.isFinishing());

        type(login, R.id.et_pwd, "secret");
        tap(login, R.id.btn_login);
        waitForToast(string(R.string.fl_login_success));
        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // League is left before its delayed first refresh: under Robolectric the shown refresh header never stops scrolling.
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tabs are tagged "1" to "4" in this order, so tag i + 1 must hold an instance of
        // fragments[i].
        Class<?>[] fragments = {LeagueFragment.class, MomentFragment.class, ClubFragment.class, MineFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            String tag = String.valueOf(i + 1);
            // Copied into a local because the lambda below cannot capture the changing loop index.
            Class<?> fragment = fragments[i];
            tabs.setCurrentTabByTag(tag);
            waitFor(() -> fragment.isInstance(main.getSupportFragmentManager().findFragmentByTag(tag)));
        }
        // The account is saved asynchronously after MainActivity opens, so it is polled; each call
        // reads it back from AppContext again.
        waitFor(() -> savedAccount() != null && phone.equals(savedAccount().phone));
        settleRequests();
    }

    @Test
    public void signInWithQqRegistersUnknownAccountThenSignsIn() {
        LoginActivity login = login();
        signInWithQq(login);
        // The validation screen is started only once the backend has looked up the QQ openid and
        // found no account.
        ValidatePhoneActivity validate = opened(login, ValidatePhoneActivity.class);
        SDKUser qq = sdkUser(validate);
        assertEquals("qq", qq.openIdType);
        // The QQ answer carries AuthActivity.OPENID, and the SDKUser handed to validation must
        // carry that same openid with type "qq".
        assertEquals(AuthActivity.OPENID, qq.openid);
        String phone = newPhone();
        enterCode(validate, phone);
        tap(validate, R.id.btn_next);
        RegisterActivity register = next(validate, RegisterActivity.class);
        // The nickname field is filled in from the QQ profile, not typed by the test.
        assertEquals(AuthActivity.NICKNAME, ((EditText) register.findViewById(R.id.et_nickname)).getText().toString());
        completeRegistration(register);
        // The backend must now link this openid to the newly registered phone.
        assertEquals(phone, accountByOpenId(qq).get("phone").getAsString());
        // The first sign-in's QQ session is still valid: tapping QQ again signs in without QQ's screen.
        tap(login, R.id.btn_qq);
        assertSignedIn(login, phone);

        // A fresh login screen goes through QQ's screen again, and the now-known openid signs in
        // directly.
        LoginActivity later = login();
        signInWithQq(later);
        assertSignedIn(later, phone);
    }

    @Test
    public void signInWithWechatRegistersUnknownAccountThenSignsIn() throws Exception {
        // Must come before tapping WeChat, so that WeChat appears installed with the signature the
        // SDK expects.
        installWechat();
        String code = "code" + System.nanoTime();
        LoginActivity login = login();
        signInWithWechat(login, code);
        ValidatePhoneActivity validate = opened(login, ValidatePhoneActivity.class);
        SDKUser wx = sdkUser(validate);
        assertEquals("wx", wx.openIdType);
        String phone = newPhone();
        enterCode(validate, phone);
        tap(validate, R.id.btn_next);
        RegisterActivity register = next(validate, RegisterActivity.class);
        // The nickname is prefilled from the WeChat profile that the backend resolved for the
        // code.
        assertEquals(wx.nickname, ((EditText) register.findViewById(R.id.et_nickname)).getText().toString());
        completeRegistration(register);
        assertEquals(phone, accountByOpenId(wx).get("phone").getAsString());

        signInWithWechat(login, code);
        assertSignedIn(login, phone);
    }

    @Test
    public void forgotPasswordSetsNewPassword() {
        String phone = register("3", "王五");
        LoginActivity login = login();
        tap(login, R.id.btn_forget_pwd);
        ValidatePhoneActivity validate = next(login, ValidatePhoneActivity.class);
        enterCode(validate, phone);
        refusesCodeForAnotherNumber(validate, phone);
        tap(validate, R.id.btn_next);
        ForgetPasswordActivity forget = next(validate, ForgetPasswordActivity.class);
        // The two passwords differ by one letter, so the first OK must be refused with the
        // "passwords must match" toast.
        type(forget, R.id.et_pwd, "newpass");
        type(forget, R.id.et_pwd_1, "newpas");
        tap(forget, R.id.btn_ok);
        waitForToast(string(R.string.fl_pwd_equal));
        type(forget, R.id.et_pwd_1, "newpass");
        tap(forget, R.id.btn_ok);
        waitForToast(string(R.string.fl_change_pwd_ok));
        assertTrue(forget.isFinishing());

        // The login screen below is still open and is reused to sign in with the new password.
        type(login, R.id.et_account, phone);
        type(login, R.id.et_pwd, "newpass");
        tap(login, R.id.btn_login);
        assertSignedIn(login, phone);
    }

    @Test
    public void signOutFromMineOpensLoginAndDropsSession() throws Exception {
        String phone = register("2", "赵六");
        signIn(phone);
        // Built directly after signIn, as the app would open it for a user already signed in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAG_MINE);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MINE) != null);
        View mine = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MINE).getView();
        long start = SystemClock.uptimeMillis();
        // The clock runs while the user reads Mine, so the tabs' delayed first refresh comes before signing out.
        waitFor(() -> SystemClock.uptimeMillis() > start + 200
                && "赵六".equals(((TextView) mine.findViewById(R.id.tv_name)).getText().toString()));
        settleRequests();
        mine.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation, and the newest dialog is that confirmation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes MainActivity and starts the login screen, so the test waits for the
        // finish first.
        waitFor(main::isFinishing);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Signing out must clear both the saved user and the saved account.
        assertNull(savedUser());
        assertNull(savedAccount());
    }

    /** The screen the activity starts once the backend has answered. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Polls because the activity is started from a backend reply, not inside the tap.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    private static void assertSignedIn(LoginActivity login, String phone) {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(string(R.string.fl_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The signed-in user must be stored under UserEntity's simple name with the phone that
        // signed in.
        assertEquals(phone, savedUser().phone);
    }

    /** Idles until no request of the app is in flight, so that no reply outlives the test. */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void tap(Activity screen, int id) {
        // performClick runs the view's click listener synchronously on the test thread.
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Gets the SMS code and types it; a user reads it from the SMS, here from the code the app sent. */
    private static void enterCode(ValidatePhoneActivity validate, String phone) {
        type(validate, R.id.et_phone, phone);
        tap(validate, R.id.btn_get_code);
        // The button turning disabled is taken as the sign that the code request has finished.
        // Only then is et_code's tag read, and a null tag would throw NullPointerException at
        // toString.
        waitFor(() -> !validate.findViewById(R.id.btn_get_code).isEnabled());
        type(validate, R.id.et_code, validate.findViewById(R.id.et_code).getTag().toString());
    }

    /** The code was sent to this phone: with another number typed, next is refused. */
    private static void refusesCodeForAnotherNumber(ValidatePhoneActivity validate, String phone) {
        type(validate, R.id.et_phone, newPhone());
        tap(validate, R.id.btn_next);
        // The toast is checked without waiting, so the refusal is decided at tap time by comparing
        // the typed phone with the one the code was sent to.
        assertEquals(string(R.string.fl_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(validate.isFinishing());
        // Restores the number the code belongs to, so the caller can go on.
        type(validate, R.id.et_phone, phone);
    }

    /** Picks a photo in the picker, hands back the crop screen's result and waits for the upload. */
    private static void pickAvatar(ValidatePhoneActivity validate) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
        writeJpeg(photo);
        // The picker reads external storage, so the permission is granted before it opens.
        shadowOf(validate.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(validate, R.id.btn_add_pic);
        PhotoPickerActivity picker = next(validate, PhotoPickerActivity.class);
        tapRow(picker, photo.getAbsolutePath());
        returnResult(validate, picker.getIntent(), picker);
        // Handing back the pick makes the validation screen start the crop screen, whose intent is
        // taken off the queue here.
        Intent crop = shadowOf(validate).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the JPEG to the crop's output file itself, so the upload that follows
        // has a real image to send.
        writeJpeg(new File(output.getPath()));
        // RESULT_OK with the same output URI reaches onActivityResult as a finished crop, which
        // triggers the upload.
        shadowOf(validate).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        waitForToast("上传成功");
    }

    private static void writeJpeg(File file) throws Exception {
        // mkdirs creates any missing parent folders, and its result is ignored because the folders
        // may already exist.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 64×64 bitmap at quality 90 is enough for a valid JPEG file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Password, role (fan), province and city (广东省 广州市), then register. */
    private static void completeRegistration(RegisterActivity register) {
        type(register, R.id.et_pwd, "pass1");
        tap(register, R.id.btn_role);
        ChooseRoleActivity role = next(register, ChooseRoleActivity.class);
        tapRow(role, "球迷");
        // The role screen's own intent is handed back as its result, after which the role button
        // must show the chosen label.
        returnResult(register, role.getIntent(), role);
        assertEquals("球迷", ((Button) register.findViewById(R.id.btn_role)).getText().toString());

        tap(register, R.id.btn_area);
        ChooseProvinceActivity province = next(register, ChooseProvinceActivity.class);
        tapRow(province, "广东省");
        ChooseCityActivity city = next(province, ChooseCityActivity.class);
        tapRow(city, "广州市");
        // Results unwind from the inside out: city to province first, then province to the
        // register screen.
        returnResult(province, city.getIntent(), city);
        returnResult(register, province.getIntent(), province);
        assertEquals("广州市", ((Button) register.findViewById(R.id.btn_area)).getText().toString());

        tap(register, R.id.btn_register);
        waitForToast("注册成功");
    }

    /** Taps the list row that shows the text, once the list has loaded. */
    private static void tapRow(Activity screen, String text) {
        // Waits for the list to load, then looks the row up again, because the lambda can only
        // answer true or false.
        waitFor(() -> row(screen.getWindow().getDecorView(), text) != null);
        View row = row(screen.getWindow().getDecorView(), text);
        // row() only returns direct children of a ListView, so the parent is always that list.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's OnItemClickListener with the row, its position and the
        // adapter's id for it.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static View row(View view, String text) {
        // Walks the views depth first and returns the first match in child order; inside a
        // ListView only its direct children are tested, whole, with shows, and they are not
        // searched further.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = view instanceof ListView ? (shows(child, text) ? child : null) : row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // A TextView, which includes Button and EditText, matches only on exactly equal text, and
        // its children are never searched.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps QQ; the QQ sign-in screen (stand-in) answers at once. */
    private static void signInWithQq(LoginActivity login) {
        tap(login, R.id.btn_qq);
        // Taps QQ and expects AuthActivity to be the next screen started; its own intent is then
        // handed back to the login screen as the answer.
        AuthActivity qq = next(login, AuthActivity.class);
        returnResult(login, qq.getIntent(), qq);
    }

    /**
     * Taps WeChat and plays WeChat's app: it reads the SendAuth request the app sent it and answers
     * with the auth code through the opensdk's own channel (MMessageActV2), which opens the app's
     * wxapi.WXEntryActivity.
     */
    private static void signInWithWechat(LoginActivity login, String code) throws Exception {
        tap(login, R.id.btn_wx);
        // The app's request goes to WeChat's message entry class, and its extras hold the
        // serialized SendAuth request.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME, request.getComponent().getClassName());
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        // Sign-in must ask for the user-info scope.
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // The request's state is echoed back, as WeChat would do, so the answer matches the
        // request.
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // This token marks the bundle as a WeChat message for the SDK on the receiving side.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The answer goes to the package named in the request, together with the request's
        // content.
        args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        args.content = request.getStringExtra(ConstantsAPI.CONTENT);
        args.bundle = bundle;
        // A context for WeChat's package, registered by installWechat, makes the answer appear to
        // come from WeChat.
        Context wechat = RuntimeEnvironment.getApplication().createPackageContext(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, 0);
        assertTrue(MMessageActV2.send(wechat, args));

        // MMessageActV2.send starts the answer on the application, so it is read from the
        // application's shadow and not the activity's.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // WXEntryActivity handles the answer in setup and finishes at once.
        assertTrue(entry.isFinishing());
    }

    /** WeChat's app as installed: the SDK checks its signature before it sends to it. */
    private static void installWechat() throws Exception {
        // The SDK's private signature constant is read by reflection, so the installed package
        // matches what the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    private static SDKUser sdkUser(ValidatePhoneActivity validate) {
        // The extra is keyed by the simple class name, "SDKUser".
        SDKUser user = (SDKUser) validate.getIntent().getSerializableExtra(SDKUser.class.getSimpleName());
        assertNotNull(user);
        return user;
    }

    private static JsonObject accountByOpenId(SDKUser user) {
        JsonObject reply = api("user/getUserAccountByOpenId", "openId", user.openid, "openIdType", user.openIdType);
        assertEquals("0000", reply.get("code").getAsString());
        return reply.getAsJsonObject("UserAccount");
    }

    private static UserEntity savedUser() {
        // AppContext keys saved objects by simple class name, and the sign-out test expects null
        // here once the user is gone.
        return (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
    }

    private static UserAccountEntity.UserAccount savedAccount() {
        return (UserAccountEntity.UserAccount) AppContext.getInstance()
                .readObject(UserAccountEntity.UserAccount.class.getSimpleName());
    }
}
