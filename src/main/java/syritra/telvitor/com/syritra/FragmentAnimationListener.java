/*
 * Drives the statistics pie chart's reveal animation. Each frame passes the animated fraction to
 * the chart and invalidates the fragment view.
 */
package syritra.telvitor.com.syritra;

import android.animation.ValueAnimator;

class FragmentAnimationListener implements ValueAnimator.AnimatorUpdateListener {
  final StatisticsFragment fragment;

  FragmentAnimationListener(StatisticsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator valueAnimator) {
    // Both null checks make frames that arrive after the chart or view is gone do nothing.
    if (fragment.pieChart != null) {
      fragment.pieChart.setProgress(valueAnimator.getAnimatedFraction());
    }
    if (fragment.getView() != null) {
      androidx.core.view.ViewCompat.postInvalidateOnAnimation(fragment.getView());
    }
  }
}
