/*
 * Stand-in for the Appjolt analytics SDK, a remote service that is not rebuilt here: init() sends
 * nothing.
 */
package com.appjolt.sdk;

import android.app.Application;

public class Appjolt {

    public static void init(Application application) {
    }
}
