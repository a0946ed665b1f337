/*
 * Checks the scheduled message job built on the com.evernote.android.job library. scheduleJob
 * returns a job id. The first test then runs the pending request itself through JobProxy.Common,
 * as the platform's job service would, and reads the notification that Robolectric's shadow
 * NotificationManager recorded. The second test checks that cancelJob removes the request from
 * JobManager. Each test starts from TestApp.reset.
 */
package io.solbetor.elfmail.chat.job;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.solbetor.elfmail.R;
import io.solbetor.elfmail.TestApp;
import io.solbetor.elfmail.kidzone.KidZoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void scheduledMessagePostsANotificationThatOpensKidZone() {
        // The third argument is the message text; it must come back as the notification body
        // below.
        int jobId = MessageJob.Companion.scheduleJob(MessageJob.Companion.getJOB_TAG(), 60_000, "Ho ho ho!");

        // What the platform's job service does once the job falls due.
        JobProxy.Common common = new JobProxy.Common(context, new JobCat("MessageJobTest"), jobId);
        // Looks up the stored request for jobId; executeJobRequest then runs the job and returns
        // its Result, which must be SUCCESS.
        JobRequest request = common.getPendingRequest(true, true);
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(request, null));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists every posted notification; exactly one is expected, so the job posts
        // once.
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(context.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ho ho ho!", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent can hold a stack of intents; the last one is the screen that opens,
        // which must be the kid zone.
        assertEquals(KidZoneActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void cancelledMessageJobIsGone() {
        int jobId = MessageJob.Companion.scheduleJob(MessageJob.Companion.getJOB_TAG(), 60_000, "Ho ho ho!");
        // The request exists right after scheduling, so the null below is caused by cancelJob
        // alone.
        assertNotNull(JobManager.instance().getJobRequest(jobId));
        MessageJob.Companion.cancelJob(jobId);
        assertNull(JobManager.instance().getJobRequest(jobId));
    }
}
