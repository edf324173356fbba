/*
 * WorkManager job that shows the app-not-used notification, then calls the scheduling helper again
 * before reporting success.
 */
package the.explorer.quran.app.services

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import the.explorer.quran.app.utils.NGenerator
import the.explorer.quran.app.utils.Utils

class AppNotUsedWorker(private val context : Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {

        NGenerator.generateAppNotUsedNotification(this.context)
        Utils.scheduleAppNotUsedNotification(this.context)

        return Result.success()
    }
}
