/*
 * Serializable holder of an app's package name and app name, as passed to ApiClient.bindApps.
 */
package com.garlevel.entity;

import java.io.Serializable;

public class AppEntity implements Serializable {
    public String packageName;
    public String appName;
}
