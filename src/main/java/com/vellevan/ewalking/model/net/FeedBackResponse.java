/*
 * Response model that declares no members beyond BaseResponse.
 */
package com.vellevan.ewalking.model.net;

public class FeedBackResponse extends BaseResponse {
}
