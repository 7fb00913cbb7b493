/*
 * Forwards any click to owner.onItemChosen with the position fixed at construction, so each
 * listener always reports that one position.
 */
package syritra.telvitor.com.syritra;

import android.view.View;

class PositionClickListener implements View.OnClickListener
{

   final FloatingMenuFragment owner;
   final int position;

   PositionClickListener(FloatingMenuFragment owner, int position)
   {
      this.owner = owner;
      this.position = position;
   }

   @Override
   public void onClick(View view)
   {
      owner.onItemChosen(position);
   }
}
