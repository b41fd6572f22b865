/*
 * Checks voice rooms: entering with a valid or an empty room id, room events delivered through the
 * SDK listener until a disconnect, and leaving a room or trying to leave when not in one.
 */
package com.tortatix.activity.audio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gme.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE;
import com.wpsdk.voicesdk.OneVoiceSDK;
import com.wpsdk.voicesdk.WMRTCErrorCode;

import org.junit.Test;

import java.util.List;

public class VoiceRoomTest extends VoiceTestBase {
    private Calls enter(String roomId) {
        Calls calls = new Calls();
        voice.enterAudioRoom(roomId, 1, calls);
        calls.await(1);
        return calls;
    }

    /** Delivers a room event as the voice SDK does, to the listener that setPlatform received. */
    private static void deliver(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        OneVoiceSDK.getInstance().postEvent(type, data);
        // Idling after each event runs the listener before the next event is posted, which keeps
        // the deliveries in order.
        idle();
    }

    private static void deliverRoomEvents() {
        // A user update with two ids yields one member event per id, so these four posts give five
        // callbacks: member 1 a, member 1 b, member 2 a, count 3 2 1 and streams 2.
        deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE,
                new Intent().putExtra("event_id", 1).putExtra("user_list", new String[]{"a", "b"}));
        deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE,
                new Intent().putExtra("event_id", 2).putExtra("user_list", new String[]{"a"}));
        deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_USERS_UPDATE,
                new Intent().putExtra("AllUser", 3).putExtra("AccUser", 2).putExtra("ProxyUser", 1));
        deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_NUMBER_OF_AUDIOSTREAMS_UPDATE,
                new Intent().putExtra("AudioStreams", 2));
    }

    @Test
    public void enterAudioRoom() {
        setUpPlatform();
        assertEquals(List.of("enter"), enter("room1").events);
        assertEquals(List.of("fail " + WMRTCErrorCode.InvalidParam.getErrorType()), enter("").events);
    }

    @Test
    public void roomEventsUntilDisconnect() {
        setUpPlatform();
        Calls calls = enter("room1");
        deliverRoomEvents();
        deliver(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
                new Intent().putExtra("result", 7).putExtra("error_info", "network lost"));
        deliverRoomEvents();
        // After disconnect 7 the second round reaches nobody, because the callback stops receiving
        // events once the room drops.
        assertEquals(List.of("enter", "member 1 a", "member 1 b", "member 2 a", "count 3 2 1", "streams 2", "disconnect 7"),
                calls.events);

        Calls again = enter("room1");
        deliverRoomEvents();
        // Re-entering gives the fresh callback the enter event plus all five room events, six in
        // all.
        assertEquals(6, again.events.size());
    }

    @Test
    public void exitAudioRoom() {
        setUpPlatform();
        Calls room = enter("room1");
        Calls calls = new Calls();
        voice.exitAudioRoom(calls);
        calls.await(1);
        assertEquals(List.of("exit"), calls.events);
        deliverRoomEvents();
        // After exiting, room events no longer reach the callback that was given to
        // enterAudioRoom.
        assertEquals(List.of("enter"), room.events);

        // Exiting again with no room fails with the SDK's InvalidState code.
        Calls notInRoom = new Calls();
        voice.exitAudioRoom(notInRoom);
        notInRoom.await(1);
        assertEquals(List.of("fail " + WMRTCErrorCode.InvalidState.getErrorType()), notInRoom.events);
    }
}
