package com.lorlavan.fendedor.ScreenOnOffBroadCast;

/**
 * Told each time the screen turns on or off.
 */
public interface ScreenOnOffBroadCastListener {
    void screenOnOff(ScreenOnOffBroadCast sender, boolean isScreenOn);
}
