package com.garbelix.operations.example;

import android.app.Application;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.error.GPCException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.StandInServer;

/**
 * The host game's part of starting the SDK, run under Robolectric:
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class StartExample {

    /** The game's Application hands itself to the SDK first. */
    public static class ExampleApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // This runs in the Application's onCreate, so the SDK holds the Application before any
            // test reaches start().
            OperationsSDKApplication.onApplicationCreate(this);
        }
    }

    /** The game's signed-in player, its game id and secret, and a web SSO token. */
    public static class ExampleProxy implements OperationsCompatProxy {
        @Override
        public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
            listener.onComplete("", "web-sso-token-of-player-1");
        }

        @Override
        public String getUserId() {
            return "player-1";
        }

        @Override
        public String getGameId() {
            return "game-1";
        }

        @Override
        public String getSecretKey() {
            return "secret-of-game-1";
        }
    }

    /**
     * Sets the proxy and inits the SDK with the family conf that names its servers; returns what
     * onPrepared got.
     */
    public static GPCException start(String familyConf) throws InterruptedException {
        // A one-element array lets the callback hand its result out of the lambda, which can only
        // capture effectively final locals.
        final GPCException[] prepared = new GPCException[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // The proxy is set before init, so the game id, user id and secret it returns are in place
        // when init runs.
        OperationsSDK.sharedInstance().setProxy(new ExampleProxy());
        OperationsSDK.sharedInstance().initWithConfig(familyConf, e -> {
            prepared[0] = e;
            latch.countDown();
        });
        // The await result is ignored. On a 20 s timeout, prepared[0] stays null.
        latch.await(20, TimeUnit.SECONDS);
        return prepared[0];
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            GPCException e = start(server.familyConf());
            System.out.println("SDK version: " + OperationsSDK.sharedInstance().getVersionName());
            // A null result means onPrepared did not run within the 20 s wait.
            System.out.println("onPrepared: " + (e == null ? "not called" : e.isOccurred() ? "error " + e.getReadableUniqueCode() : "no error"));
        } finally {
            server.stop();
        }
    }
}
