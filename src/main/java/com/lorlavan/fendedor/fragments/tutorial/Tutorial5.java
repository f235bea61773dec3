/*
 * Shows the last tutorial page, whose start button reports to a FragmentInteractionSupport with
 * GETSTART_TUTE_6_REQUEST_CODE. onCreate reads the optional view-name arguments, and onViewCreated
 * finds the start button and attaches the click listener. setFragmentInteractionSupport must be
 * called before a click for the callback to go anywhere. animateOverScroll depends on
 * onViewCreated having stored the button.
 */
package com.lorlavan.fendedor.fragments.tutorial;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.lorlavan.fendedor.R;
import com.lorlavan.fendedor.fragments.navigation.FragmentInteractionSupport;

public class Tutorial5 extends Fragment {
    private static final String ARG_PARAM1 = "previousView";
    private static final String ARG_PARAM2 = "nextView";
    /**
     * Sent with the start-button callback so the receiver can tell this page's click apart from
     * other requests.
     */
    public static int GETSTART_TUTE_6_REQUEST_CODE = 1001;

    private String previousView;
    private String nextView;

    private OnFragmentInteractionListener mListener;
    private ImageButton startButton = null;

    /**
     * Set through setFragmentInteractionSupport; while it is null, start-button clicks reach no
     * one.
     */
    FragmentInteractionSupport fragmentInteractionSupport = null;

    public void setFragmentInteractionSupport(FragmentInteractionSupport fragmentInteractionSupport) {
        this.fragmentInteractionSupport = fragmentInteractionSupport;
    }
    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Requires the fragment's root view to be a direct child of a ViewPager, otherwise the
            // cast throws. getView must also be non-null, so clicks are handled only while the
            // view exists.
            ViewPager pagger = (ViewPager) getView().getParent();
            int currentItem = pagger.getCurrentItem();

            switch (v.getId()) {
                case R.id.startButton:
                    ++currentItem;

                    if (fragmentInteractionSupport != null) {
                        fragmentInteractionSupport.performInteractionCallback(Tutorial5.this, GETSTART_TUTE_6_REQUEST_CODE);
                    }
                    break;
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both view names stay null.
        if (getArguments() != null) {
            previousView = getArguments().getString(ARG_PARAM1);
            nextView = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment__tutorial5, container, false);
        // Replaces the inflated root's layout params so the page fills its container in both
        // directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startButton = (ImageButton) view.findViewById(R.id.startButton);
        startButton.setOnClickListener(clickListener);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Call only after onViewCreated, because startButton is null until then.
     */
    public void animateOverScroll() {
        animateStartButton();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateStartButton() {
        // Grows from 100% to 130% on both axes around its own centre (pivot 0.5 of its size) over
        // 125 ms. Without fill-after, it returns to normal size when the animation ends.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(125);
        // The animation runs on the button's parent, so the whole container around the button
        // pulses.
        View button = (View) startButton.getParent();
        button.startAnimation(anim);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


}
