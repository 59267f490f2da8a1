package com.norlabex.cat.fcd.player.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.interfaces.PlayerApiInterface;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.remote.RetroClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Portal login (RetroClass over APIService, as the login screens call it) and the presenter's answers to its listener. */
@RunWith(RobolectricTestRunner.class)
public class PlayerApiPresenterTest extends AppTest {
    private static final String HOST = "http://login.portal.example";

    /** The PlayerApiInterface methods the presenter called, in order. */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final PlayerApiInterface listener = (PlayerApiInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{PlayerApiInterface.class}, (proxy, method, args) -> {
                calls.add(method.getName());
                return null;
            });

    private void awaitCall(String name) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !calls.contains(name) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(calls.toString(), calls.contains(name));
    }

    private User login(String password) throws Exception {
        User user = RetroClass.getAPIService(HOST).authentication("demo", password).execute().body().getUser_info();
        user.setHost_url(HOST);
        return user;
    }

    @Test
    public void dataFileUserGetsUserInfoAndItsCategories() throws Exception {
        User user = login("demo123");
        assertEquals("demo", user.getUsername());
        assertEquals("Active", user.getStatus());
        assertEquals("1", user.getAuth());
        new PlayerApiPresenter(RuntimeEnvironment.getApplication(), listener).getLiveCategories(user);
        awaitCall("getLiveCategories");
    }

    @Test
    public void wrongPasswordIsRefusedAndReachesTheFailurePath() throws Exception {
        User user = login("wrong");
        assertEquals("0", user.getAuth());
        assertNull(user.getStatus());
        user.setUsername("demo");
        user.setPassword("wrong");
        new PlayerApiPresenter(RuntimeEnvironment.getApplication(), listener).getLiveCategories(user);
        awaitCall("onFailed");
        assertEquals(Arrays.asList("getLiveCategoryFailed", "onFinish", "onFailed"), calls);
    }
}
