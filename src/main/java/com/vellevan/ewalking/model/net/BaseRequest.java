/*
 * Empty common supertype that the request models here extend.
 */
package com.vellevan.ewalking.model.net;

public class BaseRequest {
}
