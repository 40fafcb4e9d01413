package com.brinelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brinelia.standin.ShopServer;
import com.brinelia.util.MySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the stand-in shop server on a free port of 127.0.0.1 for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer();
        shop.start("127.0.0.1", 0);
        MySingleton.url = "http://127.0.0.1:" + shop.port() + "/";
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("YNGSharedPreference", Context.MODE_PRIVATE);
    }

    /** Stores the customer's id as a sign-in would. */
    protected static void signIn() {
        prefs().edit().putString("cusId", "7").commit();
    }
}
