package io.solbetor.elfmail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the manifest's launcher first, then each activity
 * the current one starts, waiting for the work the app hands to background threads.
 */
public final class AppRunner {
    private static final long WAIT_MS = 8000;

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

    /** The next activity the given one starts, which must be one of this class. */
    public static Intent expectStarted(Activity activity, Class<? extends Activity> type) {
        Intent next = nextStarted(activity);
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Clicks a view, then lets the main looper run what the click posted. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** Types the text into the field, then lets the main looper run what the change posted. */
    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        settle();
    }

    /** The error a TextInputLayout shows, or null. */
    public static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /** The drawable resource an ImageView shows. */
    public static int imageResource(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Whether a shown TextView anywhere in the activity's window reads this text (banners, tours). */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The shown TextView reading this text among the view and its descendants, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                View found = find(((ViewGroup) view).getChildAt(index), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Clicks the view with this id and returns the banners it brings, once the first has come and the looper has settled. */
    public static List<String> bannersAfterClick(Activity activity, int view) {
        List<String> banners = recordBanners(activity);
        click(activity.findViewById(view));
        await(() -> !banners.isEmpty());
        settle();
        return banners;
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

    /** Runs work off the main thread, as Room requires, and returns its result. */
    public static <T> T offMainThread(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task.get();
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
