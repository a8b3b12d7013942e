/*
 * Holds shared flags and identifiers alongside two native methods whose code lives in a native
 * library. Detectfinish starts with zero permits, so any acquire blocks until some other code
 * releases it. WnyklrieResult starts at -1.
 */
package com.netease.ybuax;

import java.util.concurrent.Semaphore;

public class Flagclass {
    public Semaphore Detectfinish=new Semaphore(0);
    public  int WnyklrieResult=-1;
    public native void Startybuax();
    public native int GetWnyklrieResult();
    public  boolean uploadapk=false;
    public static int EB;
    public static String VER="";
    public static String AppChannel="";
    public static String Udid="";
    public static String Channel_id="";
    private long msyimoyqyt= 0;
    public String jfGameId="";
    public String RealGameID="";
    public String Uid="";
}
