/*
 * Tests three core pieces outside the UI: the web-load manager's callback order for failed,
 * missing and unreadable replies, the Base64Android codec against java.util.Base64, and the object
 * cache in AppContext. Probe is built the way the app's managers are, and its constructor blocks
 * until the load has reached its last callback, so a test can read calls as soon as it is
 * constructed.
 */
package com.renvato.league;

import com.google.gson.Gson;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.BaseEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.manager.AbstractWebLoadManager;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CoreTest extends AppTestCase {

    /** A manager as the app's are written, loading one address and noting each callback. */
    private static class Probe extends AbstractWebLoadManager<BaseEntity> {
        final List<String> calls = new ArrayList<>();

        Probe(String url) {
            setOnWebLoadListener(new OnWebLoadListener<BaseEntity>() {
                public void OnStart() {
                    calls.add("start");
                }

                public void OnError(String msg, int code) {
                    calls.add("error " + code + " " + msg);
                }

                public void OnSucceed() {
                    calls.add("succeed");
                }

                public void OnEnd(BaseEntity result) {
                    calls.add("end " + (result == null ? null : result.code));
                }
            });
            startLoadGet(url, null);
            // Waits for at least two calls whose last is not "succeed", because "succeed" is
            // followed by "end", while an error ends the sequence.
            waitFor(() -> calls.size() > 1 && !calls.get(calls.size() - 1).equals("succeed"));
        }

        @Override
        public BaseEntity paserJSON(String response) {
            return new Gson().fromJson(response, BaseEntity.class);
        }
    }

    @Test
    public void webLoadReportsErrorsAndUnreadableReplies() {
        List<String> unreachable = new Probe("http://127.0.0.1:1/club/ht/user/isAuth").calls;
        // A refused connection gives exactly start and an error with code -1 and a message that
        // starts with a non-space character.
        assertEquals(2, unreachable.size());
        assertTrue(unreachable.get(1), unreachable.get(1).matches("error -1 \\S.*"));

        // An HTTP 404 gives its status as both code and message, and no end callback.
        assertEquals(Arrays.asList("start", "error 404 HTTP 404"),
                new Probe("http://203.0.113.10:8080/club/ht/no/such").calls);
        // "end null" means either no result or a result without a code.
        assertEquals(Arrays.asList("start", "succeed", "end null"),
                new Probe("http://203.0.113.10:8080/club/ht/user/getCoachProtocol").calls);
    }

    @Test
    public void base64RoundTripsAndRefusesBadText() throws IOException {
        // Lengths 0 to 3 cover every padding case; the Chinese texts are multi-byte UTF-8.
        for (String text : new String[]{"", "a", "ab", "abc", "教练张三", "周末提高班 8 课时"}) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            String encoded = Base64Android.encodeBytes(bytes);
            assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), encoded);
            assertArrayEquals(bytes, Base64Android.decode(encoded));
        }
        // In order: a length that is not a multiple of 4, a character outside the alphabet, data
        // after padding inside a block, a block after padding, and non-ASCII text; each must throw
        // IOException.
        for (String bad : new String[]{"abc", "ab!d", "YQ=A", "YQ==YWJj", "张三李四"}) {
            try {
                Base64Android.decode(bad);
                fail(bad);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void cachedObjectsAreReadBackUntilDeleted() {
        AppContext context = AppContext.getInstance();
        assertNull(context.readObject("UserEntity"));
        UserEntity user = new UserEntity();
        user.phone = "13800000001";
        context.saveObject(user, "UserEntity");
        assertEquals("13800000001", ((UserEntity) context.readObject("UserEntity")).phone);
        context.delCache("UserEntity");
        assertNull(context.readObject("UserEntity"));
        // Deleting an entry that is already gone is allowed and leaves it unreadable.
        context.delCache("UserEntity");
        assertNull(context.readObject("UserEntity"));
    }
}
