package io.solbetor.elfmail

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.room.Room
import com.evernote.android.job.JobManager
import com.google.firebase.analytics.FirebaseAnalytics
import io.solbetor.elfmail.chat.job.MessageJobCreator
import io.solbetor.elfmail.repository.db.ElfDatabase
import io.solbetor.elfmail.repository.db.ListenerDatabase
import io.solbetor.elfmail.utils.CrashlyticsWrapper
import org.solovyev.android.checkout.Billing
import timber.log.Timber

private const val ELF_DATABASE_NAME = "elf_database"
private const val LISTENER_DATABASE_NAME = "listener_database"
/**
 * No Play licence key is in the code. Checkout refuses an empty key, so this stands in its place; it
 * is no key, so no purchase verifies and none counts as bought.
 */
private const val BILLING_PUBLIC_KEY_PLACEHOLDER = "no-licence-key"

/**
 * Holds what lives as long as the app: both Room databases and the billing client, each built once
 * on first use.
 */
class ApplicationElfMail : Application() {

    val elfDatabase: ElfDatabase by lazy {
        Room.databaseBuilder(this, ElfDatabase::class.java, ELF_DATABASE_NAME).build()
    }

    val listenerDatabase: ListenerDatabase by lazy {
        Room.databaseBuilder(this, ListenerDatabase::class.java, LISTENER_DATABASE_NAME).build()
    }

    val billing: Billing by lazy {
        Billing(this, object : Billing.DefaultConfiguration() {
            override fun getPublicKey(): String = BILLING_PUBLIC_KEY_PLACEHOLDER
        })
    }

    override fun onCreate() {
        super.onCreate()
        // Debuggable builds log to logcat; others forward logs to Crashlytics.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            Timber.plant(Timber.DebugTree())
        } else {
            Timber.plant(CrashlyticsWrapper())
        }
        // Scheduled messages can only run once their creator is registered.
        JobManager.create(this).addJobCreator(MessageJobCreator())
    }

    fun getFirebaseAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    companion object {
        @JvmStatic
        fun getElfApplication(context: Context): ApplicationElfMail =
                context.applicationContext as ApplicationElfMail
    }
}
