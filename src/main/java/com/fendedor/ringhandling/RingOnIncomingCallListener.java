package com.fendedor.ringhandling;

/**
 * RingOnIncomingCallListener is responsible for the extra actions
 * trigger listener when the incoming call changes its state
 */
public interface RingOnIncomingCallListener {

    /**
     * successfully found the receiver's phone number
     */
    void successfullyFindNumber();

    /**
     * successfully found the message content
     */
    void successfullyFindMsgContent();

    /**
     * calling state changes when start to call
     */
    void callStart();

    /**
     * calling state change when stop calling
     */
    void callEnded();

}
