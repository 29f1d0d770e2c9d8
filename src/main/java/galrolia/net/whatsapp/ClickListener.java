/*
 * Callback contract for reporting taps and long presses on a view at a given list position.
 */
package galrolia.net.whatsapp;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
