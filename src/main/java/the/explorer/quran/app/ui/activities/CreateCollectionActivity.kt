/*
 * Lets the user create a new collection, or edit the one passed under COLLECTION, by typing a name
 * and tapping one of nine color swatches; the tapped swatch's tag becomes selectedColor while an
 * indicator view slides onto it. The button, or the keyboard action, calls createCollection. It
 * validates the name, shows progress, and does the database write on a pool thread; for a new name
 * that already exists, it first asks for confirmation in a bottom sheet. A background sync
 * follows, and its callback hides progress, broadcasts ACTION_COLLECTIONS_UPDATED and finishes.
 * Visible progress disables the button and blocks back navigation.
 */
package the.explorer.quran.app.ui.activities

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import java.io.Serializable
import java.util.Date
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Collection
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.listeners.Callback
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.utils.Utils

class CreateCollectionActivity : BaseBackButtonActivity() {

    private lateinit var addCollectionButton: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Holds the tag string of the chosen swatch. It is set to color1's tag at the end of onCreate
     * and is read on the worker thread when saving.
     */
    internal var selectedColor = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_collection)
        val collectionNameEditText = findViewById<EditText>(R.id.collectionNameEditText)
        val colorSelectionIndicator = findViewById<View>(R.id.colorSelectionIndicator)
        val color1 = findViewById<View>(R.id.color1)
        val color2 = findViewById<View>(R.id.color2)
        val color3 = findViewById<View>(R.id.color3)
        val color4 = findViewById<View>(R.id.color4)
        val color5 = findViewById<View>(R.id.color5)
        val color6 = findViewById<View>(R.id.color6)
        val color7 = findViewById<View>(R.id.color7)
        val color8 = findViewById<View>(R.id.color8)
        val color9 = findViewById<View>(R.id.color9)
        addCollectionButton = findViewById(R.id.addCollectionButton)
        progressBar = findViewById(R.id.progressBar)

        // Subtracted from each swatch's screen y so the indicator, placed by x and y within its
        // parent, lines up below the status bar and toolbar.
        val yOffset = Utils.heightOfStatusBar(this) + resources.getDimensionPixelOffset(R.dimen.toolbar_height)
        // Each swatch is a ViewGroup, and its first child's screen position is the animation
        // target. The indicator glides there over 300 ms, starting from where it currently is.
        val colorListener = View.OnClickListener { v ->
            val location = IntArray(2)
            (v as ViewGroup).getChildAt(0).getLocationOnScreen(location)
            Utils.ObjectAnimatorUtils.getFloatAnimator(colorSelectionIndicator, "x", colorSelectionIndicator.x, location[0].toFloat(), 300L).start()
            Utils.ObjectAnimatorUtils.getFloatAnimator(colorSelectionIndicator, "y", colorSelectionIndicator.y, location[1].toFloat() - yOffset, 300L).start()
            selectedColor = v.tag as String
        }
        color1.setOnClickListener(colorListener)
        color2.setOnClickListener(colorListener)
        color3.setOnClickListener(colorListener)
        color4.setOnClickListener(colorListener)
        color5.setOnClickListener(colorListener)
        color6.setOnClickListener(colorListener)
        color7.setOnClickListener(colorListener)
        color8.setOnClickListener(colorListener)
        color9.setOnClickListener(colorListener)
        // The extra is null in create mode. Otherwise it is cast to Collection, and the title,
        // label and button switch to edit wording.
        val collection = intent.getSerializableExtra(COLLECTION)
        setTitle(if (collection == null) R.string.id_add_collections else R.string.id_update_collections)
        findViewById<TextView>(R.id.newCollectionLabel).setText(if (collection == null) R.string.id_new_collection else R.string.id_edit_collection)
        // Once laid out, place the indicator on the first color and preselect the edited collection's color
        val firstColorChild = (color1 as ViewGroup).getChildAt(0)
        firstColorChild.post(object : Runnable {
            override fun run() {
                val location = IntArray(2)
                firstColorChild.getLocationOnScreen(location)
                colorSelectionIndicator.x = location[0].toFloat()
                colorSelectionIndicator.y = location[1] - yOffset.toFloat()
                if (collection != null) {
                    val collection = collection as Collection
                    collectionNameEditText.setText(collection.name)
                    collectionNameEditText.setSelection(collection.name.length)
                    val colorContainer = findViewById<ViewGroup>(R.id.colorContainer)
                    // Clicks the container child whose tag equals the stored color, which both
                    // moves the indicator and sets selectedColor. If no tag matches, the first
                    // color stays selected.
                    for (i in 0 until colorContainer.childCount) {
                        val v = colorContainer.getChildAt(i)
                        if (collection.color == v.tag as String) {
                            v.callOnClick()
                            break
                        }
                    }
                }
            }
        })
        // This runs before the posted runnable, so new collections default to the first color. For
        // an edited collection, the runnable's click then replaces it.
        selectedColor = color1.tag as String
        addCollectionButton.setText(if (collection == null) R.string.id_add else R.string.id_save)
        // The trimmed name means input made only of spaces counts as empty. The first attempt
        // always asks for the duplicate-name check.
        addCollectionButton.setOnClickListener { createCollection(collection, collectionNameEditText.text.toString().trim(), true) }

        collectionNameEditText.requestFocus()
        // Submits only when the button is enabled, so it does nothing while a save runs. It always
        // hides the keyboard and consumes the action.
        collectionNameEditText.setOnEditorActionListener { _, _, _ ->
            if (addCollectionButton.isEnabled) addCollectionButton.callOnClick()
            hideKeyboard(collectionNameEditText)
            true
        }
    }

    /**
     * Visible progress means a write or sync is still running, so leaving is refused with a
     * snackbar until it completes.
     */
    override fun onBackPressed() {
        if (progressBar.visibility == View.VISIBLE) {
            showSnackbar(R.string.please_wait_while_processing)
        } else {
            super.onBackPressed()
        }
    }

    override fun getBackButtonResId() = R.id.backButtonView

    override fun getTitleViewResId() = R.id.titleView

    /**
     * Takes the edited collection or null for a new one. The flag is false only after the user
     * confirms the duplicate prompt, which skips the name lookup. An empty name shows an alert and
     * starts nothing.
     */
    internal fun createCollection(collection: Serializable?, collectionName: String, checkCollectionsWithSameName: Boolean) {
        if (collectionName.isEmpty()) {
            showSnackbar(R.string.id_add_collection_name_alert)
        } else {
            showProgress()
            // The database work and sync start run off the main thread, so every UI change below
            // goes through runOnUiThread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                // Edit mode changes the passed object in place: new name, selected color, and
                // isSynced cleared. No duplicate-name check is made here.
                if (collection != null) {
                    (collection as Collection).name = collectionName
                    collection.color = selectedColor
                    collection.isSynced = false
                    DatabaseManager.INSTANCE.updateCollection(collection)
                    Utils.syncInBackgroundThread(object : Callback<SyncResultStatus> {
                        override fun call(t: SyncResultStatus) {
                            runOnUiThread { onCollectionSuccessfullyCreatedOrEdited() }
                        }
                    })
                } else {
                    // A non-deleted collection with this name exists. Progress is hidden and two
                    // options are offered; index 0 re-enters with the check off, and cancel leaves
                    // the screen editable. return@execute ends this task without inserting.
                    if (checkCollectionsWithSameName && DatabaseManager.INSTANCE.loadNonDeletedCollectionsByName(collectionName).isNotEmpty()) {
                        runOnUiThread {
                            hideProgress()
                            val options = listOf(getString(R.string.create_with_this_name), getString(R.string.id_cancel))
                            val dialog = ListBottomSheetDialog<String>(this@CreateCollectionActivity)
                            dialog.addOptions(options)
                            dialog.setTitle(getString(R.string.id_collection_with_name_exists, collectionName))
                            dialog.setMessage(getString(R.string.id_confirm_same_name_colleciton, collectionName))
                            dialog.setItemNameCallback { options[it] }
                            dialog.setOnItemSelectedCallback { index, _ ->
                                if (index == 0) {
                                    createCollection(collection, collectionName, false)
                                }
                            }
                            dialog.show()
                        }
                        return@execute
                    }

                    // The third argument is the count of non-deleted collections plus one, so with
                    // 4 existing it is 5. The creation time is the current time in milliseconds.
                    DatabaseManager.INSTANCE.insertCollection(Collection(collectionName, selectedColor,
                            DatabaseManager.INSTANCE.totalNonDeletedCollections() + 1,
                            Date().time, false, false))
                    // The SyncResultStatus is ignored, so the screen closes whatever the sync
                    // outcome.
                    Utils.syncInBackgroundThread(object : Callback<SyncResultStatus> {
                        override fun call(t: SyncResultStatus) {
                            runOnUiThread { onCollectionSuccessfullyCreatedOrEdited() }
                        }
                    })
                }
            }
        }
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
        addCollectionButton.isEnabled = false
    }

    internal fun hideProgress() {
        progressBar.visibility = View.GONE
        addCollectionButton.isEnabled = true
    }

    /**
     * Reached on the UI thread after every successful write's sync callback. It re-enables the
     * button, then notifies with a local broadcast before closing.
     */
    internal fun onCollectionSuccessfullyCreatedOrEdited() {
        hideProgress()
        sendLocalBroadcast(Intent("ACTION_COLLECTIONS_UPDATED"))
        finish()
    }

    companion object {
        /**
         * Intent extra key for the Serializable Collection to edit; when it is absent, the screen
         * creates a new collection.
         */
        const val COLLECTION = "COLLECTION"
    }
}
