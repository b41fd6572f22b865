// Stand-in for the voice SDK's GMERoomInfo: the room id and room type handed to a join.
package com.wpsdk.voicesdk.impl.gme;

public class GMERoomInfo {
    private final String roomId;
    private final int roomType;

    public GMERoomInfo(String roomId, int roomType) {
        this.roomId = roomId;
        this.roomType = roomType;
    }

    public String getRoomId() {
        return roomId;
    }
}
