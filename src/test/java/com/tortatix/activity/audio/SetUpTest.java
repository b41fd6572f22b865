/*
 * Checks voice platform setup: a working setup, early parameter and network failures, an invalid
 * platform value, and whether the authorization config is reused or fetched again depending on its
 * lifetime.
 */
package com.tortatix.activity.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wpsdk.voicesdk.OneVoiceSDK;
import com.wpsdk.voicesdk.PlatformType;
import com.wpsdk.voicesdk.WMRTCErrorCode;

import org.junit.Test;

import java.util.List;

public class SetUpTest extends VoiceTestBase {
    @Test
    public void setPlatformInitSetsUpTheSdk() {
        assertFalse(voice.getMicEnable());
        setUpPlatform();
        OneVoiceSDK.getInstance().setupEnableMic(PlatformType.WMRTCGME, true);
        assertTrue(voice.getMicEnable());
    }

    @Test
    public void setUpFailures() {
        server.stop();
        Calls noRole = new Calls();
        // An empty role id fails with -500; it is asserted only after the second call has been
        // awaited, and by then it must have exactly one event.
        voice.setPlatformInit("", "user1", "server1", 1, 0, noRole);
        Calls noServer = new Calls();
        voice.setPlatformInit("role1", "user1", "server1", 1, 0, noServer);
        noServer.await(1);
        assertEquals(List.of("fail -500"), noRole.events);
        assertEquals(List.of("fail -503"), noServer.events);
    }

    @Test
    public void unknownPlatformFailsWithTheSdkCode() {
        Calls calls = new Calls();
        // A fourth argument of -1 fails with the SDK's InvalidParam code and leaves the microphone
        // off.
        voice.setPlatformInit("role1", "user1", "server1", -1, 0, calls);
        calls.await(1);
        assertEquals(List.of("fail " + WMRTCErrorCode.InvalidParam.getErrorType()), calls.events);
        assertFalse(voice.getMicEnable());
    }

    @Test
    public void validConfigIsReusedWithoutTheServer() {
        setUpPlatform();
        server.stop();
        Calls calls = new Calls();
        // Succeeds with the server stopped, so the one-hour config from setup is used again.
        voice.setMicEnable(activity, false, calls);
        calls.await(1);
        assertEquals(List.of("success"), calls.events);
    }

    @Test
    public void expiredConfigIsFetchedAgain() throws Exception {
        server.stop();
        // A lifetime of 0 makes the fetched config expired at once, so the next call has to reach
        // the server again, and it fails with -503 once the server is stopped.
        startServer(0);
        setUpPlatform();
        server.stop();
        Calls calls = new Calls();
        voice.setMicEnable(activity, false, calls);
        calls.await(1);
        assertEquals(List.of("fail -503"), calls.events);
    }
}
