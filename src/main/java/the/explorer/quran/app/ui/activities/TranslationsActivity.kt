/*
 * Shows a screen with two tabs, downloaded and ready-to-download translations, and a sliding
 * indicator under the selected tab. Each tab switch builds a fresh TranslationAdapter for the
 * recycler view, which loads its own data and drives the progress bar and empty view. When the
 * network is available, a request for all translations reloads whatever adapter is current once it
 * succeeds. Local broadcasts about the download lifecycle open, update and close a progress dialog
 * and bump a downloaded-count badge. Whether that dialog exists is saved in the state bundle, so
 * it can be reopened after the activity is recreated.
 */
package the.explorer.quran.app.ui.activities

import android.animation.Animator
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_translations.*
import retrofit2.Call
import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.apis.responses.TranslationsResponse
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.enums.TranslationType
import the.explorer.quran.app.listeners.ObjectAnimatorListener
import the.explorer.quran.app.ui.adapters.TranslationAdapter
import the.explorer.quran.app.ui.views.InvisibleOnLastItemDivider
import the.explorer.quran.app.utils.Utils

/**
 * The progress dialog field is shared by onCreate, the five receivers and onDestroy; a non-null
 * value means a download dialog is showing.
 */
class TranslationsActivity : BaseBackButtonActivity() {

    private var translationDownloadProgressDialog: ProgressDialog? = null

    override fun getBackButtonResId(): Int {
        return R.id.backButtonView
    }

    override fun getTitleViewResId(): Int {
        return R.id.titleView
    }

    @Suppress("PrivatePropertyName")
    companion object {
        const val SHOW_PROGRESS_DIALOG_ON_START = "SHOW_PROGRESS_DIALOG_ON_START"
    }

    /**
     * Counts downloads completed since the downloaded tab was last selected; it feeds the badge.
     */
    private var translationsDownloadedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translations)
        setTitle(R.string.id_select_translations)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(InvisibleOnLastItemDivider(this))

        // The indicator spans half the screen. Starting at -1F matches neither target (0F or half
        // the width), so the first tab selection always animates and builds an adapter.
        translationTypeIndicatorView.layoutParams.width = Utils.screenWidthInPixels(this) / 2
        translationTypeIndicatorView.x = -1F

        downloadedView.setOnClickListener {
            downloadedLabel.setTextColor(getResColor(R.color.primary_or_white))
            readyToDownloadView.setTextColor(getResColor(R.color.extremely_dark_gray))
            // Right-to-left languages put the "downloaded" tab on the right half
            val x = when (Settings.getAppLanguage()?.language) {
                "ar", "ur", "fa" -> {
                    Utils.screenWidthInPixels(this).toFloat() / 2f
                }

                else -> {
                    0F
                }
            }

            // The check keeps a repeated tap on the selected tab from rebuilding the adapter. With
            // a 1080-pixel screen in English, the first tap moves x from -1F to 0F.
            if (translationTypeIndicatorView.x != x) {
                Utils.ObjectAnimatorUtils
                        .getFloatAnimator(translationTypeIndicatorView, "x",
                                translationTypeIndicatorView.x, x, 300, DecelerateInterpolator())
                        .start()

                // Scrolling is stopped before the swap, and post runs the adapter replacement
                // after this click handler has returned.
                recyclerView.stopScroll()
                recyclerView.post { setNewAdapterToRecyclerView(TranslationType.DOWNLOADED) }
            }

            // Opening the downloaded tab clears the badge, whether or not the tab changed.
            setTranslationsDownloadedCount(0)
        }

        readyToDownloadView.setOnClickListener {
            downloadedLabel.setTextColor(getResColor(R.color.extremely_dark_gray))
            readyToDownloadView.setTextColor(getResColor(R.color.primary_or_white))

            // Mirrors the downloaded tab: in Arabic, Urdu or Farsi this tab sits on the left half,
            // otherwise on the right.
            val x = when (Settings.getAppLanguage()?.language) {
                "ar", "ur", "fa" -> {
                    0F
                }

                else -> {
                    Utils.screenWidthInPixels(this).toFloat() / 2f
                }
            }
            if (translationTypeIndicatorView.x != x) {
                Utils.ObjectAnimatorUtils
                        .getFloatAnimator(translationTypeIndicatorView, "x",
                                translationTypeIndicatorView.x, x, 300, DecelerateInterpolator())
                        .start()

                recyclerView.stopScroll()
                recyclerView.post { setNewAdapterToRecyclerView(TranslationType.READY_TO_DOWNLOAD) }
            }

        }

        // Selects the downloaded tab at startup, which creates the first adapter through the
        // posted runnable.
        downloadedView.callOnClick()

        if (Utils.isNetworkAvailable(this)) {
            val requester = HttpClient.Requester()

            // The safe cast makes this a no-op if the posted adapter has not been set yet when the
            // response arrives.
            requester.getAllTranslations(object : ApiCallback<TranslationsResponse>() {
                override fun successUI(call: Call<TranslationsResponse>,
                                       response: TranslationsResponse) {
                    (recyclerView.adapter as? TranslationAdapter)?.loadData()
                }
            })
        }

        // Reopens the dialog after recreation at progress 0 with the generic message, since only a
        // flag is saved and not the translation's name.
        if (savedInstanceState?.getBoolean(SHOW_PROGRESS_DIALOG_ON_START, false) == true) {
            translationDownloadProgressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.downloading))
                setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                isIndeterminate = false
                // The dialog cannot be dismissed by the user. Only the completed, cancelled and
                // failed receivers, or onDestroy, close it and clear the field.
                setCancelable(false)
                progress = 0
                max = 100
                show()
            }
        }

        // Each action string must match what the sender broadcasts; onDestroy unregisters all five
        // receivers.
        registerLocalReceiver(translationDownloadStartedReceiver, IntentFilter("ACTION_TRANSLATION_DOWNLOAD_STARTED"))
        registerLocalReceiver(translationDownloadCompletedReceiver, IntentFilter("ACTION_TRANSLATION_DOWNLOAD_COMPLETED"))
        registerLocalReceiver(translationDownloadCancelledReceiver, IntentFilter("ACTION_TRANSLATION_DOWNLOAD_CANCELLED"))
        registerLocalReceiver(translationDownloadFailedReceiver, IntentFilter("ACTION_TRANSLATION_DOWNLOAD_FAILED"))
        registerLocalReceiver(translationDownloadProgressReceiver, IntentFilter("ACTION_TRANSLATION_DOWNLOAD_PROGRESS"))
    }

    override fun onDestroy() {
        unregisterLocalReceiver(translationDownloadProgressReceiver)
        unregisterLocalReceiver(translationDownloadFailedReceiver)
        unregisterLocalReceiver(translationDownloadCancelledReceiver)
        unregisterLocalReceiver(translationDownloadCompletedReceiver)
        unregisterLocalReceiver(translationDownloadStartedReceiver)
        // The dialog belongs to this activity's window, so it is dismissed before the activity
        // goes away.
        translationDownloadProgressDialog?.dismiss()
        translationDownloadProgressDialog = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores only whether a dialog was showing, not its progress or message.
        outState.putBoolean(SHOW_PROGRESS_DIALOG_ON_START, (translationDownloadProgressDialog != null))
    }

    /**
     * Fades the badge to alpha 0 for a count of 0 and to 1 otherwise, over 400 ms.
     */
    private fun setTranslationsDownloadedCount(count: Int) {
        translationsDownloadedCount = count

        Utils.ObjectAnimatorUtils
                .getFloatAnimator(downloadedCountView, "alpha", downloadedCountView.alpha,
                        if (count == 0) 0F else 1F, 400)
                .apply {
                    addListener(object : ObjectAnimatorListener() {

                        override fun onAnimationEnd(animation: Animator) {
                            // The text changes only after the fade ends, so when the count drops
                            // to 0 the old number stays visible while the badge fades out.
                            downloadedCountView.text = if (count == 0) "" else count.toString()
                        }
                    })
                }
                .start()
    }

    /**
     * Called from the tab handlers; each call replaces the adapter instead of reusing the old one.
     */
    fun setNewAdapterToRecyclerView(translationType: TranslationType) {
        recyclerView.adapter = TranslationAdapter(
                this,
                false,
                translationType,
                false,
                App.isInReleaseMode(),
                object : TranslationAdapter.OnTranslationDeleteListener {
                    // Deleting an item can empty the list, so the empty view is rechecked.
                    override fun onDeleted(translation: Translation) {
                        showHideEmptyView()
                    }
                }
        ).apply {
            loadData(object : TranslationAdapter.LoadListener {
                override fun onLoadingStarted() {
                    progressBar.visibility = View.VISIBLE
                }

                // The empty check runs only after loading ends, so it counts the loaded items.
                override fun onLoadingEnded() {
                    progressBar.visibility = View.GONE
                    showHideEmptyView()
                }
            })
        }
    }

    fun showHideEmptyView() {
        // Expects the recycler view to already hold a TranslationAdapter; a count of zero or less
        // counts as empty.
        val isEmpty = (recyclerView.adapter as TranslationAdapter).totalItemsInList() <= 0
        if (isEmpty) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Ignores intents without a Translation extra. The new dialog replaces the field and names the
     * translation's author in its message.
     */
    private val translationDownloadStartedReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            intent?.let { myIntent ->
                myIntent.getSerializableExtra("DATA_TRANSLATION_DOWNLOAD_STARTED")?.let { o ->
                    val translation = o as Translation
                    translationDownloadProgressDialog = ProgressDialog(this@TranslationsActivity).apply {
                        setMessage(getString(R.string.downloading_translation, translation.authorEnglishName))
                        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                        isIndeterminate = false
                        setCancelable(false)
                        progress = 0
                        max = 100
                        show()
                    }
                }
            }
        }
    }

    /**
     * The finished translation is removed from the current list, the dialog closes, and the badge
     * goes up by one, for example from 2 to 3.
     */
    private val translationDownloadCompletedReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            intent?.let { myIntent ->
                myIntent.getSerializableExtra("DATA_TRANSLATION_DOWNLOAD_COMPLETED")?.let { o ->
                    val translation = o as Translation
                    (recyclerView.adapter as TranslationAdapter).translationRemoved(translation)
                    translationDownloadProgressDialog?.dismiss()
                    translationDownloadProgressDialog = null
                    setTranslationsDownloadedCount(translationsDownloadedCount + 1)
                }
            }
        }
    }

    /**
     * Ignores the intent's contents; any cancel broadcast shows a toast and closes the dialog.
     */
    private val translationDownloadCancelledReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            showToast(R.string.downloading_cancelled, true)
            translationDownloadProgressDialog?.dismiss()
            translationDownloadProgressDialog = null
        }
    }

    /**
     * Failure reports with a snackbar, then closes the dialog the same way as a cancel.
     */
    private val translationDownloadFailedReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            showSnackbar(getString(R.string.error_downloading_translation))
            translationDownloadProgressDialog?.dismiss()
            translationDownloadProgressDialog = null
        }
    }

    /**
     * The progress value is read from an extra whose key is the action name itself, defaulting to
     * 0. The dialog's max is 100, so a value of 45 shows 45 out of 100, and the update is dropped
     * if no dialog is showing.
     */
    private val translationDownloadProgressReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            intent?.let { myIntent ->
                val progress = myIntent.getIntExtra("ACTION_TRANSLATION_DOWNLOAD_PROGRESS", 0)
                translationDownloadProgressDialog?.progress = progress
            }
        }
    }
}
