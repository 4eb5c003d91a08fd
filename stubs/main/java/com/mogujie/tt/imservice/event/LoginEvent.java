/*
 * Plain stand-in for the TeamTalk IM client's login events (the IM client is not rebuilt).
 */
package com.mogujie.tt.imservice.event;

public enum LoginEvent {
    LOCAL_LOGIN_SUCCESS,
    LOGIN_OK,
    LOGIN_AUTH_FAILED,
    LOGIN_INNER_FAILED
}
