package com.lantenix.smartmeet.appRTC.util;

import android.content.Context;
import android.content.Intent;

import com.lantenix.smartmeet.appRTC.CallActivity;

/**
 * Builds the Intent that opens the call screen for a call room. The caller adds its own extras
 * ("data" = the booking/doctor row, "wayType", ...) and flags, then starts it.
 */
public class AppRTCUtils {

    private final Context context;

    public AppRTCUtils(Context context) {
        this.context = context;
    }

    /**
     * @param userId   the other party of the call (may be null when the caller's row lacks it)
     * @param callFrom "send" when this side places the call, "receive" when answering
     * @param callType "video" or "audio"
     * @param roomId   the call room returned by the server (api/checkchatroom)
     */
    public Intent connectToRoom(String userId, String callFrom, String callType, String roomId) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(CallActivity.EXTRA_ROOMID, roomId == null ? "" : roomId);
        intent.putExtra(CallActivity.EXTRA_USER_ID, userId == null ? "" : userId);
        intent.putExtra(CallActivity.EXTRA_CALL_FROM, callFrom == null ? "send" : callFrom);
        intent.putExtra(CallActivity.EXTRA_CALL_TYPE, callType == null ? "video" : callType);
        return intent;
    }
}
