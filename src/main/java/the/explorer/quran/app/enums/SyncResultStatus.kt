/*
 * Three sync outcomes, and only Success carries a time, as a Joda DateTime.
 */
package the.explorer.quran.app.enums

import org.joda.time.DateTime

sealed class SyncResultStatus {
    class Success(val syncTime: DateTime) : SyncResultStatus()
    object Failed : SyncResultStatus()
    object ConcealedSuccess : SyncResultStatus()
}
