// Stand-in for the JANOS runtime's Network: active once any interface of this machine is up.
package com.integpg.system;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Network {
    public static boolean isActive() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (null != interfaces && interfaces.hasMoreElements()) {
                if (interfaces.nextElement().isUp()) {
                    return true;
                }
            }
        } catch (SocketException ex) {
            System.err.println("unable to list network interfaces: " + ex);
        }
        return false;
    }
}
