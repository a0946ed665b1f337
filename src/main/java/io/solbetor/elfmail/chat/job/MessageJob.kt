/*
 * Runs a deferred chat notification through the Evernote android-job library. scheduleJob stores
 * the message text in the request extras and schedules one exact run after the given offset. When
 * the library later creates and runs the job, onRunJob reads the text back under the same key and
 * shows a notification that opens KidZoneActivity. cancelJob removes a scheduled request by the id
 * that scheduleJob returned.
 */
package io.solbetor.elfmail.chat.job

import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat

import io.solbetor.elfmail.R
import io.solbetor.elfmail.kidzone.KidZoneActivity
import io.solbetor.elfmail.utils.NotificationUtils

import timber.log.Timber

class MessageJob : Job() {

  /**
   * Reads the text saved by scheduleJob, and getString falls back to null when the key is absent.
   * The job returns SUCCESS whatever the notification call does, so the library does not retry it.
   */
  override fun onRunJob(params: Params): Result {
    Timber.d("RUNNING %s JOB", params.tag)
    val extras = params.extras
    NotificationUtils.showNotification(
        context, KidZoneActivity::class.java, context.getString(R.string.notification_title),
        extras.getString(EXTRA_CONTENT, null), 0
    )
    return Result.SUCCESS
  }

  companion object {
    val JOB_TAG = "message.job.tag"
    /**
     * Key that both scheduleJob and onRunJob use for the message text, so the two sides must agree
     * on it.
     */
    private val EXTRA_CONTENT = "message"

    /**
     * setExact runs the job once, offsetMilliseconds from now. setUpdateCurrent(true) makes the
     * library replace a pending request with the same tag rather than add a second one. The
     * returned job id is what cancelJob expects.
     */
    fun scheduleJob(
      tag: String,
      offsetMilliseconds: Long,
      content: String
    ): Int {
      val extras = PersistableBundleCompat()
      extras.putString(EXTRA_CONTENT, content)
      return JobRequest.Builder(tag)
          .setExact(offsetMilliseconds)
          .setUpdateCurrent(true)
          .addExtras(extras)
          .build()
          .schedule()
    }

    fun cancelJob(
      jobId: Int
    ) {
      JobManager.instance()
          .cancel(jobId)
    }
  }
}
