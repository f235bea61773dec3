/*
 * Receives a fragment interaction with the sending fragment and a request code.
 */
package com.lorlavan.fendedor.fragments.navigation;

import android.support.v4.app.Fragment;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Fragment senderFragment, int requestCode);
};
