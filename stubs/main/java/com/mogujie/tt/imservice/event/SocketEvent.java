/*
 * Plain stand-in for the TeamTalk IM client's message-server connection events (the IM client is not rebuilt).
 */
package com.mogujie.tt.imservice.event;

public enum SocketEvent {
    REQ_MSG_SERVER_ADDRS_FAILED,
    CONNECT_MSG_SERVER_FAILED
}
