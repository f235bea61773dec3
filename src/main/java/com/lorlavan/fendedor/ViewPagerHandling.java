/*
 * Runs the tutorial pager in the host activity, using the help layout's views, a slide adapter and
 * a circle indicator. onPageSelected shows the help HTML for pages 0 to 3 and hides it from page 4
 * on. Selecting page 5 starts a three-second countdown that then asks the adapter's clap-to-start
 * object to start configuration. Leaving page 5 cancels a pending countdown or a running
 * WhistleToStart configuration and reports the interruption in a snackbar. The countdown sits in a
 * static field, so every instance shares one pending timer. hide and show toggle the help views
 * and the persisted help status, and fragment callbacks go to a settable listener.
 */
package com.lorlavan.fendedor;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlavan.fendedor.adapters.ScreenSlidePagerAdapter;
import com.lorlavan.fendedor.bottom_slide_view_controller.BottomSlidingView;
import com.lorlavan.fendedor.fragments.navigation.FragmentInteractionSupport;
import com.lorlavan.fendedor.fragments.navigation.OnFragmentInteractionListener;
import com.lorlavan.fendedor.fragments.tutorial.Tutorial5;
import com.lorlavan.fendedor.viewpagerAnimation.DepthPageTransformer;
import com.lorlavan.fendedor.viewpagerAnimation.ZoomOutPageTransformer;
import com.logger.log.Log;
import com.viewpagerindicator.CirclePageIndicator;

public class ViewPagerHandling implements ViewPager.OnPageChangeListener, FragmentInteractionSupport {
    private Activity parentActivity;
    ViewPager viewPager;
    private static CountDownTimer timer;
    private OnFragmentInteractionListener fragmentInteractionListener;
    private RelativeLayout parentLayout;
    private String[] helpText;
    private TextView textViewHelp;
    private boolean isHidden;
    private BottomSlidingView slidingView;

    public ViewPagerHandling(Activity parentActivity) {
        // The activity must be a FragmentActivity whose layout holds all five ids looked up in
        // this constructor; a missing view fails with a NullPointerException on first use.
        viewPager = (ViewPager) parentActivity.findViewById(R.id.viewPagerHelp);
        // Passing this as the adapter's interaction support lets the tutorial fragments' callbacks
        // reach performInteractionCallback.
        viewPager.setAdapter(new ScreenSlidePagerAdapter(((FragmentActivity) parentActivity).getSupportFragmentManager(), parentActivity, true, this));
        this.parentActivity = parentActivity;
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        final CirclePageIndicator circlePI = (CirclePageIndicator) parentActivity.findViewById(R.id.indicator);
        circlePI.setFillColor(parentActivity.getResources().getColor(R.color.light_green));
        circlePI.setViewPager(viewPager);
        // With ViewPagerIndicator the indicator makes itself the pager's listener, so page changes
        // reach onPageSelected through the indicator.
        circlePI.setOnPageChangeListener(this);

        parentLayout = (RelativeLayout) parentActivity.findViewById(R.id.layoutPager);
        helpText = parentActivity.getResources().getStringArray(R.array.help_text);
        textViewHelp = (TextView) parentActivity.findViewById(R.id.textviewhelpText);
        // The first text is set by hand because no page selection event fires for the initial page
        // 0.
        textViewHelp.setText(Html.fromHtml(helpText[0]));
        // The main content view anchors both snackbars.
        view = parentActivity.findViewById(R.id.main_content);
        setFonts();
        viewPager.setOnTouchListener(touchListener);

    }

    /**
     * Hold the x coordinate where the current drag started and its latest position; ACTION_DOWN
     * resets both.
     */
    private float downX = 0, upX = 0;
    // On the last tutorial page, a forward swipe plays the over-scroll animation instead of paging
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 4 is the adapter item cast to Tutorial5 below.
            if (viewPager.getCurrentItem() == 4) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        upX = downX;
                        Log.d(getClass().getName(),"actionDown");
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        upX = event.getX();
                        // Positive when the finger moves left: down at x=300 and a move to x=250
                        // gives 50, so the animation is played.
                        float deltaX = downX - upX;
                        Log.d(getClass().getName(),""+deltaX);
                        if (deltaX > 0) {

                            ScreenSlidePagerAdapter scAdapter = (ScreenSlidePagerAdapter) viewPager.getAdapter();
                            // getItem(4) has to return a Tutorial5, or this cast throws
                            // ClassCastException.
                            Tutorial5 tut5 = (Tutorial5) scAdapter.getItem(4);
                            tut5.animateOverScroll();
                            viewPager.setCurrentItem(4);
                            // Returning true marks the move as consumed by this listener, so the
                            // pager's own onTouchEvent does not receive it.
                            return true;
                        } else {
                            return false;
                        }
                    }
                    case MotionEvent.ACTION_UP: {

                        return false;
                    }
                }
            }
            return false;
        }
    };
    View view;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Set by either interruption path and checked once at the end, where configuration is
        // cancelled and the snackbar is shown.
        boolean intrupted=false;
        // help_text is indexed by position, so it needs at least four entries for pages 0 to 3.
        if (position < 4) {
            textViewHelp.setVisibility(View.VISIBLE);
            textViewHelp.setText(Html.fromHtml(helpText[position]));
        } else {
            textViewHelp.setVisibility(View.INVISIBLE);
        }
        if (position == 5) {
            // A countdown is scheduled only when no configuration is already running.
            if(!WhistleToStart.isConfiguring) {
                timer = null;
                // Runs 3000 ms with 1000 ms ticks; onTick does nothing, so only onFinish has an
                // effect.
                timer = new CountDownTimer(3000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Log.i("onPageSelected", "onFinish");
                        // Clearing the field first means a later page change finds no pending
                        // countdown and takes the early return.
                        timer = null;
                        // Failures while starting configuration are logged rather than thrown out
                        // of the timer callback.
                        try {
                            ((ScreenSlidePagerAdapter) viewPager.getAdapter()).getClapToStartObj().callConfiguration();
                        } catch (Exception e) {
                            Log.e("onPageSelectedError", "" + e);
                            e.printStackTrace();
                        }
                    }
                };
                Snackbar.make(view, "Configuration will be started in 3 sec", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                timer.start();
            }
        }
        else if(WhistleToStart.isConfiguring) {
            // Leaving page 5 while configuration is running counts as an interruption.
            intrupted=true;

        } else {
            // With no pending countdown, nothing was scheduled or the run has ended, so the method
            // returns without showing the interruption snackbar.
            if(timer==null)
                return;
            // Cancelling stops onFinish from ever calling configuration.
            timer.cancel();
            timer = null;
            intrupted=true;

        }
        if(intrupted) {
            WhistleToStart.cancelConfiguration();
            Snackbar.make(view, "Configuration has been interrupted", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

     private void setFonts() {
        // createFromAsset throws if the font file cannot be read from the assets.
        Typeface face = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
    }

    /**
     * Besides hiding the views, this persists the help status as false and cancels both a pending
     * countdown and any running configuration.
     */
    public void hide() {
        parentLayout.setVisibility(View.GONE);
        textViewHelp.setVisibility(View.GONE);
        isHidden = true;
        Utility.setHelpStatus(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        WhistleToStart.cancelConfiguration();
    }

    /**
     * A countdown is not restarted here; only the next selection of page 5 schedules one.
     */
    public void show() {

        parentLayout.setVisibility(View.VISIBLE);
        textViewHelp.setVisibility(View.VISIBLE);
        isHidden = false;
        Utility.setHelpStatus(true);
    }

    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public void performInteractionCallback(Fragment currentFragment, int interationSourceId) {
        // Interactions are dropped until a listener has been set.
        if (fragmentInteractionListener != null) {
            fragmentInteractionListener.onFragmentInteraction(currentFragment, interationSourceId);
        }
    }

    @Override
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.fragmentInteractionListener = listener;
    }
}
