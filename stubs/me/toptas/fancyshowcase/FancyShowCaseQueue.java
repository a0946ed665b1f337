// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase.FancyShowCaseQueue), a tour-overlay library not
// served by any registry: shows its FancyShowCaseViews one at a time, the next once the last is removed.
package me.toptas.fancyshowcase;

import java.util.ArrayDeque;
import java.util.Queue;

public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> views = new ArrayDeque<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    public void show() {
        FancyShowCaseView view = views.poll();
        if (view != null) {
            view.setOnDismissed(this::show);
            view.show();
        }
    }
}
