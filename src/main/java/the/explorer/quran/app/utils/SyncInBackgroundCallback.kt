/*
 * Handles the backend reply to creating collections that had no server id yet. On success it
 * writes each returned server id onto its local collection in one transaction, then continues with
 * the main sync. A failure or an error reports Failed to the optional callback. After a JWT
 * refresh it resends the same collection list with itself as the callback, so the retry ends in
 * these same handlers.
 */
package the.explorer.quran.app.utils

import retrofit2.Call

import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.CreateCollectionsResponse
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.Callback

class SyncInBackgroundCallback(syncTimeCallback: Callback<SyncResultStatus>?, collectionsWithZeroServerId: List<Collection>): ApiCallback<CreateCollectionsResponse>() {
    private var collectionsWithZeroServerId: List<Collection> = collectionsWithZeroServerId
    /**
     * Declared null here but set in init, which runs after the property initializers, so it ends
     * up holding the constructor value.
     */
    private var syncTimeCallback: Callback<SyncResultStatus>? = null
    override fun success(call: Call<CreateCollectionsResponse>, response: CreateCollectionsResponse) {
        // Has just been created on server, so need to update server id of the collection
        DatabaseManager.INSTANCE.runInTransaction {
            for (data in response.listOfInnerData) {
                DatabaseManager.INSTANCE.updateCollectionLocalIdWithServerId(
                    data!!.localId,
                    data.serverId
                )
            }
        }
        // The same callback is passed on, so the full sync reports its status to whoever started
        // this step.
        Utils.callSyncApi(syncTimeCallback)
    }

    override fun failure(call: Call<CreateCollectionsResponse>, response: CreateCollectionsResponse) {
        // A null callback means failures are dropped silently.
        if (syncTimeCallback != null) {
            syncTimeCallback!!.call(SyncResultStatus.Failed)
        }
    }

    override fun error(call: Call<CreateCollectionsResponse>, t: Throwable) {
        if (syncTimeCallback != null) {
            syncTimeCallback!!.call(SyncResultStatus.Failed)
        }
    }

    override fun jwtRefreshed() {
        val requester = HttpClient.Requester()
        requester.createCollections(collectionsWithZeroServerId, this)
    }

    init {
        this.syncTimeCallback = syncTimeCallback
        this.collectionsWithZeroServerId = collectionsWithZeroServerId
    }
}
