package com.g_zhang.p2pComm;

import android.util.Log;

/**
 * Stand-in for the P2P cloud library: it records what the app gives it and connects to nothing.
 */
public class nvcP2PComm {
    /** The library's state; 0 while nothing runs. */
    public static int a = 0;

    public static String mainServer;
    public static String backupServer;
    public static short port;
    /** The phone's IP as an int, as the app hands it over. */
    public static int appIp;
    public static boolean deviceStatusSearch = false;

    public static void InitP2PServer(String main, String backup, String user, String password, short serverPort, int ip) {
        mainServer = main;
        backupServer = backup;
        port = serverPort;
        appIp = ip;
        Log.i("nvcP2PComm", "InitP2PServer " + main + "," + backup + ":" + serverPort + " app ip " + ip);
    }

    public static void StartSehP2PDeviceStatus() {
        deviceStatusSearch = true;
        Log.i("nvcP2PComm", "StartSehP2PDeviceStatus");
    }
}
