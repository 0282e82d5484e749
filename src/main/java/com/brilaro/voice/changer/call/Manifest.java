/*
 * Holds the FLASHLIGHT permission name as a constant.
 */
package com.brilaro.voice.changer.call;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
