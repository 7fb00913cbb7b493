/*
 * Starts the given activity class from the drawer fragment's activity when run, so the launch can
 * be posted and performed later.
 */
package syritra.telvitor.com.syritra;

import android.content.Intent;

class StartActivityRunnable implements Runnable {
  final Class activityClass;
  final DrawerFragment fragment;

  StartActivityRunnable(
      DrawerFragment fragment,
      Class activityClass) {
    this.fragment = fragment;
    this.activityClass = activityClass;
  }

  @Override
  public void run() {
      fragment.startActivity(
          new Intent(fragment.getActivity(), activityClass));
  }
}
