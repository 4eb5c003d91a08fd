/*
 * Holds a login result made of an error code and message plus usid and pushKey. All are plain
 * Strings with simple accessors and no database annotations.
 */
package com.Calvibex.Leader;

public class Camera360LoginInfoBean {

    /**
     * errorCode is stored as a String, so any comparison against it works on text, not numbers.
     */
    private String errorCode;
    private String errorMsg;
    private String usid;
    private String pushKey;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getUsid() {
        return usid;
    }

    public void setUsid(String usid) {
        this.usid = usid;
    }

    public String getPushKey() {
        return pushKey;
    }

    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
