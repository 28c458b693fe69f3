/*
 * Runs StartExample's start against a fresh StandInServer and checks that onPrepared reported no
 * error, that the modules are initialised, and which version name the SDK reports; the server is
 * stopped in finally, so a failed assertion does not leave it running.
 */
package com.garbelix.operations.example;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class StartTest {

    @Test
    public void theExampleStartsTheSdk() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            GPCException prepared = StartExample.start(server.familyConf());
            // A null result means onPrepared never ran within StartExample's 20 second wait.
            assertNotNull(prepared);
            assertFalse(prepared.isOccurred());
            assertTrue(ModulesManager.isInited());
            assertEquals("v1.17.0", OperationsSDK.sharedInstance().getVersionName());
        } finally {
            server.stop();
        }
    }
}
