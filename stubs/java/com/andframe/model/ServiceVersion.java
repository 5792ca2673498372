// Stand-in for com.andframe (not served): the newest version the server offers.
package com.andframe.model;

public class ServiceVersion {
    public String downloadUrl;
    public String serviceVersion;
    public boolean forcedUpgrade;
    public String updateDescribe;
}
