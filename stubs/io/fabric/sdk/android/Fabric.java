/*
 * Stand-in for the Fabric SDK entry point of the crash-reporting service, which is not rebuilt
 * here: with() starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
