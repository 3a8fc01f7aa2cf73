package com.vellevan.ewalking.model.net;

/**
 * Asks for the user's favourite sports; the user is identified as for the step sync: user_id and vcode.
 */
public class MyFavSportRequest extends SyncConfigRequest {
}
