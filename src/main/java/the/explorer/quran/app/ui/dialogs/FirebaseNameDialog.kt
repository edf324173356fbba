package the.explorer.quran.app.ui.dialogs

import android.view.View
import android.widget.EditText

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.utils.isNullOrEmptyOrBlank

/**
 * Dialog to be displayed after user has signed into firebase account but
 * has not added his name.
 */
class FirebaseNameDialog(private val baseActivity: BaseActivity) :
    BottomSheetDialog(baseActivity, R.style.DefaultBottomDialogStyle) {

    var nameUpdatedCallback: (() -> Unit)? = null
    @JvmName("setNameUpdatedCallbackFunction") fun setNameUpdatedCallback(callback: () -> Unit) { nameUpdatedCallback = callback }

    override fun show() {
        // User is not allowed to hide dialog
        setCancelable(false)

        // Set view
        val view = View.inflate(context, R.layout.view_firebase_name_dialog, null)

        // Name edit view
        val nameEditText = view.findViewById<EditText>(R.id.nameEditView)

        // Save button
        view.findViewById<View>(R.id.saveView).setOnClickListener {
            val username = nameEditText.text.toString()

            // Blank input keeps the dialog open and saves nothing, since the dialog is not
            // cancelable.
            if (username.isNullOrEmptyOrBlank()) {
                baseActivity.showToast(R.string.firebase_name_dialog_error)
                return@setOnClickListener
            }

            // Basic firebase user update
            with(UserProfileChangeRequest.Builder()) {
                setDisplayName(username)
                // The profile is only updated when a user is signed in. The result is not awaited,
                // so the local name is saved either way.
                FirebaseAuth.getInstance().currentUser?.updateProfile(build())
            }

            // Save username
            Settings.hasPhoneUserEnteredName(true)
            // The flag is set back to true only here, after a non-blank name is entered.
            Settings.setUserName(username)

            // Callback
            nameUpdatedCallback?.invoke()

            dismiss()
        }

        setContentView(view)

        // Show sheet until user has entered name
        Settings.hasPhoneUserEnteredName(false)

        // The flag stays false from here until the save handler succeeds.
        super.show()
    }
}
