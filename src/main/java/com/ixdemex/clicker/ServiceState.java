package com.ixdemex.clicker;

public class ServiceState {
    /**
     * True while ClickService is connected.
     */
    public static boolean enabled;
}
