package com.evveza.androidmatkaa;

public class constant {
    /**
     * Both fields are mutable; tests reassign prefix to point at their own local server.
     */
    public static String prefs = "androidmatkaa";
    // the app's server; points at this machine, where stubs/LoginServer.java listens
    public static String prefix = "http://localhost:8080/";
}
