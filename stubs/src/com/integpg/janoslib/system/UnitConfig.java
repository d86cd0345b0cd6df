// Stand-in for the JANOS library's UnitConfig: this machine's host name.
package com.integpg.janoslib.system;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UnitConfig {
    public static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            return "localhost";
        }
    }
}
