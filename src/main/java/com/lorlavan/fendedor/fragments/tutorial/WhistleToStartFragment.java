package com.lorlavan.fendedor.fragments.tutorial;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavan.fendedor.R;
import com.lorlavan.fendedor.WhistleToStart;
import com.lorlavan.fendedor.adapters.ScreenSlidePagerAdapter;
import com.logger.log.AppLogger;
import com.logger.log.Log;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WhistleToStartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WhistleToStartFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = WhistleToStartFragment.class.getSimpleName();

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View view;
    private Activity activity;
    private WhistleToStart whistleToStart;
    private CountDownTimer timer;
    private ScreenSlidePagerAdapter screenSlidePagerAdapter;

    public WhistleToStartFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WhistleToStartFragment.
     */
    public static WhistleToStartFragment newInstance(String param1, String param2) {
        WhistleToStartFragment fragment = new WhistleToStartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call before onCreateView, which reads the activity and the adapter to build WhistleToStart.
     * If this was not called, WhistleToStart gets a null activity and no adapter is told about it.
     */
    public void setValues(Activity activity, ScreenSlidePagerAdapter sspa) {
        this.activity = activity;
        this.screenSlidePagerAdapter = sspa;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the page the user can currently see starts the configuration countdown when the
        // fragment starts.
        if (this.getUserVisibleHint()) {
            callConfigurationIfCan();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.whistle_to_start_activity, container, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A new WhistleToStart is built every time the view is created, and the adapter is given
        // that new instance.
        whistleToStart = new WhistleToStart(activity, v);
        if (screenSlidePagerAdapter != null)
            screenSlidePagerAdapter.setClapToStartObj(whistleToStart);
        view = v;
        return v;
    }

    @Override
    public void onResume() {
        // whistleToStart stays null until onCreateView has run, so resume and pause skip it until
        // then.
        if (whistleToStart != null)
            whistleToStart.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (whistleToStart != null)
            whistleToStart.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        cancelTimer();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
            cancelTimer();
    }

    /**
     * Drops a pending countdown when the page or the screen is left; onStart sets a new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the view cached in onCreateView. It is null, and logged, before that runs. The
     * snackbar in callConfigurationIfCan depends on it.
     */
    @Override
    public View getView() {
        if (view == null)
            AppLogger.i(TAG, "getView ClapToStartFragment NULL");
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * Starts a 3000 ms countdown that ticks every 1000 ms and ignores the ticks, then runs
     * callConfiguration. It does nothing if a timer already exists or WhistleToStart.isConfiguring
     * is set. The field is not cleared when the countdown finishes, so the countdown runs at most
     * once until the page or the screen is left.
     */
    public void callConfigurationIfCan() {
        long delayTime = 3000;
        if (timer == null)
            if (!WhistleToStart.isConfiguring)

            {
                timer = null;
                timer = new CountDownTimer(delayTime, 1000) {

                    public void onTick(long microsecondsleft) {
                    }

                    public void onFinish() {
                        Log.i("onPageSelected", "onFinish");
                        try {
                            // Exceptions are logged and swallowed so a failed configuration cannot
                            // escape the timer callback.
                            whistleToStart.callConfiguration();
                        } catch (Exception e) {
                            Log.e("onPageSelectedError", "" + e);
                            e.printStackTrace();
                        }
                    }
                };
                // The text says 3 sec, so keep it matched to delayTime if the delay changes.
                Snackbar.make(view, "Configuration will be started in 3 sec", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                timer.start();
            } else if (!WhistleToStart.isConfiguring) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Listener for interaction events in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
