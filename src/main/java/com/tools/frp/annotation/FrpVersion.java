/*
 * Annotation type used only to hold frp version strings; NEWEST equals FRP_0420 and is what the
 * services fall back to when an intent names no known version.
 */
package com.tools.frp.annotation;

public @interface FrpVersion {
    String NEWEST = "0.42.0";
    String FRP_0420 = "0.42.0";
    String FRP_0391 = "0.39.1";
    String FRP_0380 = "0.38.0";
    String FRP_0362 = "0.36.2";
    String FRP_0351 = "0.35.1";
    String FRP_0341 = "0.34.1";
    String FRP_0321 = "0.32.1";
    String FRP_0312 = "0.31.2";
    String FRP_0300 = "0.30.0";
    String FRP_0290 = "0.29.0";
    String FRP_0282 = "0.28.2";
}
