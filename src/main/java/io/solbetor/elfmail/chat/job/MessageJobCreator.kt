/*
 * Maps a job tag to the job the library runs: MessageJob.JOB_TAG yields a MessageJob, and any
 * other tag yields null.
 */
package io.solbetor.elfmail.chat.job

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class MessageJobCreator : JobCreator {

  override fun create(tag: String): Job? {
    return when (tag) {
      MessageJob.JOB_TAG -> MessageJob()
      else -> null
    }
  }
}
