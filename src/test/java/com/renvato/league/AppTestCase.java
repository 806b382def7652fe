package com.renvato.league;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvato.league.entity.UserAccountEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer backend;
    private static int seq;

    @Before
    public void pointAtBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("league.backend", backend.getUrl());
        // Frames do not move the clock: a pull-to-refresh scroll starting inside an idle() would
        // post itself at a standing clock for ever. The clock moves in waitFor.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the requests still running finish here, so that no reply reaches the next test. */
    @After
    public void settleRequests() {
        awaitRequests(requests());
    }

    private static void awaitRequests(ThreadPoolExecutor executor) {
        waitFor(() -> executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static ThreadPoolExecutor requests() {
        try {
            Field field = AbstractWebLoadManager.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            return (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the step, which sends one request, and waits until the backend has answered it without
     * running the app: the reply waits in the app's queue, as one held up by a slow network.
     */
    protected static void answered(Runnable step) {
        ThreadPoolExecutor executor = requests();
        awaitRequests(executor);
        long done = executor.getCompletedTaskCount();
        step.run();
        long end = System.currentTimeMillis() + 10000;
        while (executor.getCompletedTaskCount() == done) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    /** Drags the list up until its last row shows, as a finger does; that asks for the next page. */
    protected static void scrollToEnd(ListView list) {
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    /** Scrolls to the end with the backend out of reach: the next page is asked for and fails. */
    protected static void failLoadMore(ListView list) {
        View[] loading = new View[1];
        offline(() -> {
            scrollToEnd(list);
            loading[0] = loading(list);
            assertEquals(View.VISIBLE, loading[0].getVisibility());
        }, () -> loading[0].getVisibility() == View.GONE);
    }

    /** The progress of the load-more footer, the last row of a list scrolled to its end. */
    protected static View loading(ListView list) {
        return ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
    }

    /** Runs the step with the backend out of reach, until the condition shows that its requests failed. */
    protected static void offline(Runnable step, BooleanSupplier failed) {
        System.setProperty("league.backend", "http://127.0.0.1:1");
        try {
            step.run();
            waitFor(failed);
        } finally {
            System.setProperty("league.backend", backend.getUrl());
        }
    }

    /**
     * Runs the app until the condition holds: replies arrive from a background thread, and the
     * clock moves 20 ms at a time, so delayed posts and frames run. Each step runs at most 3 posted
     * tasks, so the pull-to-refresh header's scroll, which posts itself again at once until the
     * clock has moved, comes to its end; the condition is checked in a step where none such runs.
     */
    protected static void waitFor(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            int tasks = 0;
            while (!looper.isIdle() && tasks < 3) {
                looper.runOneTask();
                tasks++;
            }
            if (tasks < 3 && condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until a pull-to-refresh list has refreshed (it starts 100 ms after it is shown or
     * asked), its header has closed again, and what it shows holds.
     */
    protected static void settle(PtrFrameLayout ptr, BooleanSupplier shown) {
        long start = SystemClock.uptimeMillis();
        waitFor(() -> SystemClock.uptimeMillis() > start + 100 && !ptr.isRefreshing()
                && ptr.getContentView().getTop() == 0 && shown.getAsBoolean());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String string(int id, Object... args) {
        return AppContext.getInstance().getString(id, args);
    }

    /** The screen the activity started, checked and opened. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of a finished child screen back to the screen that started it. */
    protected static void returnResult(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static String newPhone() {
        return String.format("138%08d", ++seq + System.nanoTime() % 1000 * 1000);
    }

    /** The id of the user's club, "" when none. */
    protected static String clubOf(String phone) {
        return api("user/getUserAccount", "phoneNumber", phone).getAsJsonObject("UserAccount").get("club").getAsString();
    }

    /** Uploads a small picture to the backend stand-in; answers the address it serves it at. */
    protected static String uploadedPicture() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return api("user/uploadPic", "base64file", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).get("URL").getAsString();
    }

    /**
     * Binds a row to the list's item with a picture and waits until Glide shows it, then binds that
     * view again, as the list recycles it, to the item without one: the row's default shows again
     * (defaultId 0: none).
     */
    protected static void assertRecycledRowDropsPicture(ListView list, int withPicture, int without, int imageId, int defaultId) {
        View row = list.getAdapter().getView(withPicture, null, list);
        ImageView image = row.findViewById(imageId);
        waitFor(() -> image.getTag() instanceof Request && ((Request) image.getTag()).isComplete());
        list.getAdapter().getView(without, row, list);
        assertEquals(defaultId, image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Registers a user on the backend directly; role "1" coach, "2" trainee, "3" fan. */
    protected static String register(String role, String name) {
        String phone = newPhone();
        JsonObject reply = api("user/registerUser", "phone", phone, "pwd", "secret", "role", role,
                "provincecode", "440000", "citycode", "440100", "realname", name);
        assertEquals("0000", reply.get("code").getAsString());
        return phone;
    }

    /** Leaves the session that signing in leaves: the user and the account. */
    protected static void signIn(String phone) {
        UserEntity user = new UserEntity();
        user.phone = phone;
        AppContext.getInstance().saveObject(user, UserEntity.class.getSimpleName());
        UserAccountEntity account = new Gson().fromJson(api("user/getUserAccount", "phoneNumber", phone), UserAccountEntity.class);
        AppContext.getInstance().saveObject(account.UserAccount, UserAccountEntity.UserAccount.class.getSimpleName());
    }

    /** Posts a form to the backend stand-in and answers its JSON reply. */
    protected static JsonObject api(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(backend.getUrl() + "/club/ht/" + path).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return new Gson().fromJson(reply.toString("UTF-8"), JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
