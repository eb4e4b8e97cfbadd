// Stand-in for the Sprint phone's com.sprintpcs.util.Location: it only holds
// the positioning server address. Fixes come from the JSR-179 stand-in in
// javax.microedition.location.
package com.sprintpcs.util;

public class Location {
    private String serverAddress;
    private String serverPort;

    public Location() {
    }

    public void setServerIPAddress(String address) {
        serverAddress = address;
    }

    public void setServerIPPort(String port) {
        serverPort = port;
    }
}
