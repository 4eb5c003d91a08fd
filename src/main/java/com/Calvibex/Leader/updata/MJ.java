package com.Calvibex.Leader.updata;

/**
 * A door rule (GetGZDataB64): id, door name and up to three time windows, each
 * "yyyyMMddWHHmmss,yyyyMMddWHHmmss" as MenJinGuiZe.changeGZFormate makes it.
 */
public class MJ {
    public String id;
    public String mjmc;
    public String sd1;
    public String sd2;
    public String sd3;
}
