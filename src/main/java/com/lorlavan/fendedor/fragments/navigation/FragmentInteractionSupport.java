package com.lorlavan.fendedor.fragments.navigation;

import android.support.v4.app.Fragment;

/**
 * Lets a Fragment pass interaction callbacks on to its listener.
 */
public interface FragmentInteractionSupport {

    /**
     * Api to perform Call back to the {@link android.app.Activity} / {@link android.support.v4.app.Fragment}
     */
    public void performInteractionCallback(Fragment senderFragment, int requestCode);
    /**
     * Sets the listener that gets callbacks passed on by performInteractionCallback.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener);
}
