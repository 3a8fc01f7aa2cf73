package com.vellevan.ewalking.model.net;

/**
 * Adds nothing to BaseResponse. It only gives the feedAdd call its own type.
 */
public class FeedAddResponse extends BaseResponse {
}
