/*
 * Relative layout for the guidance panel. After normal layout, it shifts the breadcrumb, title,
 * description, loading spinner, both scan-progress blocks and the path text down by one shared
 * offset, so the title sits on a keyline set as a percentage of the panel's height. It also
 * centers the icon on that keyline. The percentage comes from the theme's guided-step keyline
 * attribute, with 40 used when the theme does not set it.
 */
package com.ralverio.connect_quick_setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Support Guided Step Fragment guidance panel Relative Layout repositioning
 *
 */

public class SetupGuidanceStylingRelativeLayout extends RelativeLayout {
    /**
     * Percent of this layout's height, read once from the theme at construction.
     */
    private float mTitleKeylinePercent;

    public SetupGuidanceStylingRelativeLayout(Context context) {
        this(context, null);
    }

    public SetupGuidanceStylingRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupGuidanceStylingRelativeLayout(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
        mTitleKeylinePercent = getKeyLinePercent(context);
    }

    public static float getKeyLinePercent(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(R.styleable.LeanbackGuidedStepTheme);
        // 40 is the fallback when the theme does not define the attribute; the styled array is
        // recycled right after to return it to the framework.
        float percent = styledAttributes.getFloat(R.styleable.LeanbackGuidedStepTheme_guidedStepKeyline, 40);
        styledAttributes.recycle();
        return percent;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base layout places the children first; the offsets below are applied on top of those
        // positions, and each layout pass places them again before shifting.
        super.onLayout(changed, left, top, right, bottom);

        // Lookups go through the root view, so they can find views anywhere in the window; the
        // getParent() == this checks below limit the shifts to this layout's own children.
        TextView title = (TextView) getRootView().findViewById(R.id.guidance_title);
        TextView breadcrumb = (TextView) getRootView().findViewById(R.id.guidance_breadcrumb);
        TextView description = (TextView) getRootView().findViewById(R.id.guidance_description);
        ImageView iconView = (ImageView) getRootView().findViewById(R.id.guidance_icon);
        ProgressBar loadingProgressBar = (ProgressBar) getRootView().findViewById(R.id.guidance_init_progress);
        TextView guidance_recording_path = (TextView) getRootView().findViewById(R.id.guidance_recording_path);
        View guidance_layout_scan_progress = (View) getRootView().findViewById(R.id.guidance_layout_scan_progress);
        View guidance_layout_scan_progress2 = (View) getRootView().findViewById(R.id.guidance_layout_scan_progress2);

        // For example, a height of 1000 and a keyline of 40 give 400.
        int finalTitleY = (int) (getMeasuredHeight() * mTitleKeylinePercent / 100);

        if (title != null && title.getParent() == this) {
            // Font-metrics top is negative, so the double minus moves back up by the text's top
            // extent. With keyline 400, top -30, breadcrumb height 20, padding 0 and breadcrumb
            // top 50, delta is 400-30-20-0-50 = 300.
            final int delta = finalTitleY - -title.getPaint().getFontMetricsInt().top - breadcrumb.getMeasuredHeight()
                    - title.getPaddingTop() - breadcrumb.getTop();

            if (breadcrumb != null && breadcrumb.getParent() == this) {
                // Every moved view gets the same delta, so the group keeps its spacing.
                breadcrumb.offsetTopAndBottom(delta);
            }

            title.offsetTopAndBottom(delta);

            if (description != null) {
                if (description.getParent() == this)  description.offsetTopAndBottom(delta);
            }

            if (guidance_layout_scan_progress != null) {
                if (guidance_layout_scan_progress.getParent() == this) guidance_layout_scan_progress.offsetTopAndBottom(delta);
            }

            if (guidance_layout_scan_progress2 != null) {
                if (guidance_layout_scan_progress2.getParent() == this) guidance_layout_scan_progress2.offsetTopAndBottom(delta);
            }


            if (loadingProgressBar != null) {
                if (loadingProgressBar.getParent() == this) loadingProgressBar.offsetTopAndBottom(delta);
            }
            if (guidance_recording_path != null) {
                if (guidance_recording_path.getParent() == this) guidance_recording_path.offsetTopAndBottom(delta);
            }
        }

        // Center the icon vertically on the title keyline
        if (iconView != null && iconView.getParent() == this) {
            if (iconView.getDrawable() != null) {
                // The shift is relative to the icon's current position; a keyline of 400 and an
                // icon height of 100 move it by 350.
                iconView.offsetTopAndBottom(finalTitleY - iconView.getMeasuredHeight() / 2);
            }
        }
    }
}
