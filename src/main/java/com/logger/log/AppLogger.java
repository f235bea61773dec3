/*
 * Four static pass-throughs, each handing its tag and message unchanged to the android.util.Log
 * method of the same name.
 */
package com.logger.log;

/**
 * App-wide logging over android.util.Log.
 */
public class AppLogger {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
