// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase.OnViewInflateListener), a tour-overlay library
// not served by any registry: told of the custom layout once FancyShowCaseView has inflated it.
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {

    void onViewInflated(View view);
}
