package io.solbetor.elfmail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the manifest's launcher first, then each activity
 * the current one starts, waiting for the work the app hands to background threads.
 */
public final class AppRunner {
    private static final long WAIT_MS = 5000;

    private AppRunner() {
    }

    /** Launches the manifest's launcher activity and follows it to the screen it lands on. */
    public static Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(launch(launch));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens each activity that the given one starts, until one starts nothing more. */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = nextStarted(activity)) != null) {
            activity = launch(next);
        }
        return activity;
    }

    /** The next activity the given one starts, waiting for background work; null if none comes. */
    public static Intent nextStarted(Activity activity) {
        long end = System.currentTimeMillis() + WAIT_MS;
        do {
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            pause();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Clicks a view, then lets the main looper run what the click posted. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /**
     * Records, in order, the text of each banner (a view with a TextView) that is added to the
     * activity's content from now on; a banner that replaces another still counts.
     */
    public static List<String> recordBanners(Activity activity) {
        List<String> texts = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ViewGroup) {
                    for (int index = 0; index < ((ViewGroup) child).getChildCount(); index++) {
                        if (((ViewGroup) child).getChildAt(index) instanceof TextView) {
                            texts.add(((TextView) ((ViewGroup) child).getChildAt(index)).getText().toString());
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return texts;
    }

    /** Runs what the main looper holds, including what falls due within the next second. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Waits until the condition holds, letting background threads and the main looper work. */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            pause();
            settle();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
