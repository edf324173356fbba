/*
 * First setup step that shows translations from a TranslationAdapter and shows a progress bar
 * while the adapter loads. When a network is available, it also requests the full translation list
 * from the server and, on success, loads the adapter again if the view is still attached. A local
 * broadcast for a finished translation download triggers another load; that receiver is registered
 * in onViewCreated and unregistered in onDestroyView.
 */
package the.explorer.quran.app.ui.fragments.initial.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import retrofit2.Call
import the.explorer.quran.app.App
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.TranslationsResponse
import the.explorer.quran.app.R
import the.explorer.quran.app.enums.TranslationType
import the.explorer.quran.app.ui.adapters.TranslationAdapter
import the.explorer.quran.app.ui.fragments.BaseFragment
import the.explorer.quran.app.ui.views.InvisibleOnLastItemDivider
import the.explorer.quran.app.utils.Utils

/**
 * The first setup step: every translation, those of the user's language first, to enable or
 * download.
 */
class TranslationsFragment : BaseFragment() {

    /**
     * Kept as a field so the receiver, declared outside onViewCreated, can reach the adapter;
     * while it is null, a broadcast does nothing.
     */
    private var translationAdapter: TranslationAdapter? = null

    override fun getLayoutIdToInflate(): Int {
        return R.layout.fragment_translations
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progressBar = view.findViewById<View>(R.id.progressBar)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(InvisibleOnLastItemDivider(requireContext()))
        val translationAdapter = TranslationAdapter(
                baseActivity,
                true,
                TranslationType.BOTH,
                true,
                App.isInReleaseMode()
        )
        recyclerView.adapter = translationAdapter
        this.translationAdapter = translationAdapter
        // The same listener is passed to both loads, so the progress bar is shown again during the
        // reload after the server responds.
        val loadListener = object : TranslationAdapter.LoadListener {
            override fun onLoadingStarted() {
                progressBar.visibility = View.VISIBLE
            }

            override fun onLoadingEnded() {
                progressBar.visibility = View.GONE
            }
        }
        translationAdapter.loadData(loadListener)

        // The list on the server may hold translations not yet known here.
        if (Utils.isNetworkAvailable(baseActivity)) {
            HttpClient.Requester().getAllTranslations(object : ApiCallback<TranslationsResponse>() {
                override fun successUI(call: Call<TranslationsResponse>, response: TranslationsResponse) {
                    // The response can arrive after the view has been removed; then
                    // isAttachedToWindow is false and no reload happens.
                    if (view.isAttachedToWindow) translationAdapter.loadData(loadListener)
                }
            })
        }
        registerLocalReceiver(translationDownloadCompletedReceiver, IntentFilter("ACTION_TRANSLATION_DOWNLOAD_COMPLETED"))
    }

    override fun onDestroyView() {
        // Unregistered before super.onDestroyView, so a download finishing later no longer reloads
        // this adapter.
        unregisterLocalReceiver(translationDownloadCompletedReceiver)
        super.onDestroyView()
    }

    /**
     * A finished download changes the row of its translation from downloadable to enabled.
     */
    private val translationDownloadCompletedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Called without a load listener, so the progress bar is not shown or hidden during
            // this reload.
            translationAdapter?.loadData()
        }
    }
}
