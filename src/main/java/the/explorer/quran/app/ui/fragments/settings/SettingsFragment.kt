/*
 * Builds the settings tab. When the view is created, each row gets a click handler that either
 * flips a switch and saves the setting or opens another screen. Each summary label is filled from
 * Settings first, so it shows the stored value before any tap. Several rows hand their work to
 * separate listener classes, which receive this fragment or the exact views they must update.
 * setupLoginView and showArabic are public, so they can be called again to refresh those rows.
 * Rating first tries the in-app review flow and falls back to the store page.
 */
package the.explorer.quran.app.ui.fragments.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.play.core.review.ReviewManagerFactory
import java.io.Serializable
import java.util.Locale
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.enums.LoginStatus
import the.explorer.quran.app.ui.activities.FontSizeStyleActivity
import the.explorer.quran.app.ui.activities.HelpActivity
import the.explorer.quran.app.ui.activities.RecitersActivity
import the.explorer.quran.app.ui.activities.SelectTranslationsActivity
import the.explorer.quran.app.ui.activities.SupportUsActivity
import the.explorer.quran.app.ui.activities.WebActivity
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.fragments.BaseTabFragment
import the.explorer.quran.app.utils.Utils

/**
 * The app's settings: the account, what a verse shows and how, recitation, notifications, theme,
 * language, and the screens for help and support.
 */
class SettingsFragment : BaseTabFragment() {

    /**
     * The languages the app can be shown in, each named in its own language.
     */
    private val supportedLanguages = listOf(Locale("en"), Locale("ar"), Locale("ur"), Locale("fa"))

    override fun getLayoutIdToInflate(): Int = R.layout.fragment_settings

    override fun position(): Int = 4

    override fun getTitle(): Int = R.string.id_tab_settings

    override fun getIcon(): Int = R.drawable.ic_tab_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment has no context, but a fragment is attached while
        // onViewCreated runs.
        val ctx = context!!

        setupLoginView(view)
        view.findViewById<View>(R.id.loginView).setOnClickListener(LoginClickListener(this, view))

        view.findViewById<View>(R.id.translationsView).setOnClickListener(TranslationsClickListener(this, view))

        // The switch is set from the stored value before its row can toggle it.
        showArabic(view)
        // A tap on the whole row toggles the switch. The new state is saved first, and then a
        // local broadcast with the translations-changed action is sent so receivers of that action
        // can refresh.
        view.findViewById<View>(R.id.showArabicView).setOnClickListener {
            val showArabicSwitch = view.findViewById<SwitchCompat>(R.id.showArabicSwitch)
            showArabicSwitch.isChecked = !showArabicSwitch.isChecked
            Settings.setShowArabic(showArabicSwitch.isChecked)
            sendLocalBroadcast(Intent("ACTION_NEW_TRANSLATION_ADDED_REMOVED"))
        }

        view.findViewById<View>(R.id.compareTranslationsView).setOnClickListener {
            val intent = Intent(ctx, SelectTranslationsActivity::class.java)
            intent.putExtra(SelectTranslationsActivity.SELECT_TRANSLATIONS_TITLE, getString(R.string.id_compare))
            // The current compare selection goes in as an array cast to Serializable, so the
            // selection screen can open with those entries already chosen.
            intent.putExtra(SelectTranslationsActivity.SELECTED_TRANSLATIONS,
                    Settings.selectedTranslationsForCompare.toTypedArray() as Serializable)
            // Request code 28917 is answered by ExtraTranslationsResultHandler.
            startActivityForResult(intent, 28917, ExtraTranslationsResultHandler)
        }

        val selectedScriptNameView = view.findViewById<TextView>(R.id.selectedScriptNameView)
        selectedScriptNameView.text = Settings.getPreferredArabicScript().getShortName(ctx)
        // ArabicScriptClickListener gets the label view so it can show the newly chosen script.
        view.findViewById<View>(R.id.arabicScriptView).setOnClickListener(ArabicScriptClickListener(this, selectedScriptNameView))

        view.findViewById<View>(R.id.fontSizeStyleView).setOnClickListener {
            startActivity(Intent(ctx, FontSizeStyleActivity::class.java))
        }

        view.findViewById<View>(R.id.recitersView).setOnClickListener {
            startActivity(Intent(ctx, RecitersActivity::class.java))
        }

        val jumpToVerseWhileRecitingSwitch = view.findViewById<SwitchCompat>(R.id.jumpToVerseWhileRecitingSwitch)
        // The switch starts from the stored setting, and the row's listener receives only that
        // switch.
        jumpToVerseWhileRecitingSwitch.isChecked = Settings.shouldJumpToVerseWhileReciting()
        view.findViewById<View>(R.id.jumpToVerseWhileRecitingView)
                .setOnClickListener(JumpToVerseWhileRecitingClickListener(jumpToVerseWhileRecitingSwitch))

        val receiveDailyVerseSwitch = view.findViewById<SwitchCompat>(R.id.receiveDailyVerseSwitch)
        receiveDailyVerseSwitch.isChecked = Settings.isDailyVerseNotificationEnabled()
        // The listener gets the fragment along with the row's icon, switch and label.
        view.findViewById<View>(R.id.receiveDailyVerseView).setOnClickListener(DailyVerseNotificationClickListener(this,
                view.findViewById<ImageView>(R.id.receiveDailyVerseIcon), receiveDailyVerseSwitch,
                view.findViewById<TextView>(R.id.receiveDailyVerseTextView)))

        val selectedThemeNameView = view.findViewById<TextView>(R.id.selectedThemeNameView)
        selectedThemeNameView.text = Settings.getSelectedTheme().getNameToDisplay(ctx)
        // ThemeClickListener gets the label that shows the current theme name.
        view.findViewById<View>(R.id.themeView).setOnClickListener(ThemeClickListener(this, selectedThemeNameView))

        // With no stored app language, the device default is shown.
        // getDisplayLanguage(appLanguage) names the language in itself, so Locale("ar") shows the
        // Arabic name rather than its English name.
        val appLanguage = Settings.getAppLanguage() ?: Locale.getDefault()
        view.findViewById<TextView>(R.id.selectedLanguageNameView).text = appLanguage.getDisplayLanguage(appLanguage)
        // The same supportedLanguages list supplies both the options and the names, and a
        // selection is passed to LanguageChangeCallback with this fragment.
        val languageListDialog = ListBottomSheetDialog<Locale>(ctx).apply {
            addOptions(supportedLanguages)
            itemNameCallback = DisplayLanguageNameProvider(supportedLanguages)
            onItemSelectedCallback = LanguageChangeCallback(this@SettingsFragment)
        }
        view.findViewById<View>(R.id.languageView).setOnClickListener(LanguageDialogClickListener(languageListDialog))

        view.findViewById<View>(R.id.helpView).setOnClickListener {
            startActivity(Intent(ctx, HelpActivity::class.java))
        }

        view.findViewById<View>(R.id.supportUsView).setOnClickListener {
            startActivity(Intent(ctx, SupportUsActivity::class.java))
        }

        view.findViewById<View>(R.id.websiteView).setOnClickListener {
            startActivity(Intent(ctx, WebActivity::class.java).apply {
                putExtra(WebActivity.WEB_URL, "https://home-site.example/")
                putExtra(WebActivity.TITLE, getString(R.string.app_name))
            })
        }

        view.findViewById<View>(R.id.rateUsView).setOnClickListener { rateUs() }
        // The rating row is shown or hidden from the stored flag each time the view is created.
        view.findViewById<View>(R.id.rateUsPanel).visibility =
                if (Settings.shouldShowRateUsView()) View.VISIBLE else View.GONE
    }

    /**
     * Shows who is logged in, or the sign-in label when nobody is.
     */
    fun setupLoginView(rootView: View) {
        val loginNameView = rootView.findViewById<TextView>(R.id.loginNameView)
        // Every status other than NOT_LOGGED_IN counts as signed in. The label then uses the user
        // name, or the email if there is no name, or the profile label if neither is stored.
        loginNameView.text = if (Utils.loginStatus == LoginStatus.NOT_LOGGED_IN) {
            getString(R.string.sign_in)
        } else {
            Settings.getUserName() ?: Settings.getUserEmail() ?: getString(R.string.id_profile)
        }
    }

    /**
     * The switch follows the setting, which the translations screen turns on when the last
     * translation is turned off.
     */
    fun showArabic(rootView: View) {
        rootView.findViewById<SwitchCompat>(R.id.showArabicSwitch).isChecked = Settings.shouldShowArabic()
    }

    /**
     * The store's own rating dialog is offered until it has been shown once; after that the app's
     * store page opens.
     */
    private fun rateUs() {
        // When the flag holds, a review is requested from the store, and the flow is launched only
        // if that request succeeds. A failed request shows nothing.
        if (Settings.shouldShowAndroidRatingDialog()) {
            val reviewManager = ReviewManagerFactory.create(context!!)
            reviewManager.requestReviewFlow().addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    reviewManager.launchReviewFlow(baseActivity, request.result).addOnCompleteListener(RateUsCompleteListener)
                }
            }
            // This return keeps the store page from also opening while the in-app flow is used.
            return
        }
        val packageName = baseActivity.packageName
        try {
            // The market scheme opens the store app. If no app handles it,
            // ActivityNotFoundException is caught and the store's web page opens instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (exception: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
