package com.lorlavan.fendedor.bottom_slide_view_controller;

/**
 * A sliding panel under the help pager; ViewPagerHandling only holds a reference to one.
 */
public class BottomSlidingView {
}
