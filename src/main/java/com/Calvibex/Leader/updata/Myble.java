package com.Calvibex.Leader.updata;

/**
 * A Bluetooth door device (GetBluetoothaControl): its MAC, the hex code that opens it and its name.
 */
public class Myble {
    private String macid;
    private String pwd;
    private String name;

    public Myble(String macid, String pwd, String name) {
        this.macid = macid;
        this.pwd = pwd;
        this.name = name;
    }

    public String getMacid() {
        return macid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getName() {
        return name;
    }
}
