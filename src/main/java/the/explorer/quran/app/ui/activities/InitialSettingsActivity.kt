/*
 * Runs a three-step first-launch wizard that walks the user through translation, reciter and
 * script fragments with back and next buttons and a row of dot indicators. The two click listeners
 * share a captured currentFragment and the currentPosition field. Each step swaps the fragment,
 * moves the highlighted dot and records the position so it survives recreation. Past the last
 * step, a bottom-sheet dialog marks the wizard as shown and opens either the help or the home
 * screen.
 */
package the.explorer.quran.app.ui.activities

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.activity_initial_settings.*
import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.ui.dialogs.ListBottomSheetDialog
import the.explorer.quran.app.ui.fragments.BaseFragment
import the.explorer.quran.app.ui.fragments.initial.settings.RecitersFragment
import the.explorer.quran.app.ui.fragments.initial.settings.SelectScriptFragment
import the.explorer.quran.app.ui.fragments.initial.settings.TranslationsFragment
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

class InitialSettingsActivity : BaseActivity() {

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores and onCreate reads the current step
         * index.
         */
        const val CURRENT_POSITION = "CURRENT_POSITION"
    }

    /**
     * Index into the fragments list of the step on screen; it is updated after every move and
     * restored on recreation.
     */
    private var currentPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_settings)

        // setup progress indicator

        val fragments = listOf(
            TranslationsFragment(),
            RecitersFragment(),
            SelectScriptFragment()
        )

        val context: Context = this
        // One dot per fragment, each 10dp square with 4dp side margins, created in list order so
        // child i matches fragment i.
        val indicatorSmallSide = Utils.toPixel(context, 10f).toInt()
        val indicatorMargin = Utils.toPixel(context, 4f).toInt()
        for (i in fragments.indices) {
            val indicator = ImageView(context)
            indicator.layoutParams = LinearLayout.LayoutParams(indicatorSmallSide, indicatorSmallSide).apply {
                setMargins(indicatorMargin, 0, indicatorMargin, 0)
            }
            indicator.setImageResource(R.drawable.ic_radio_deselected_circle)
            indicatorContainer.addView(indicator)
        }
        // Twice the dot size leaves room for the selected dot, which changeIndicator scales to
        // 1.2x.
        indicatorContainer.layoutParams.height = indicatorSmallSide * 2

        currentPosition = savedInstanceState?.getInt(CURRENT_POSITION, 0) ?: 0

        // show the first fragment if activity created for the first time
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the shown fragment itself, so this
            // first, unanimated replace runs only on a fresh start.
            replaceFragmentWith(fragments[0], true, true)
        }

        // Both listeners capture this variable and find the step with indexOf, so it must always
        // hold an instance from this list.
        var currentFragment: BaseFragment = fragments[currentPosition]
        changeIndicator(currentPosition)

        // back/next button logic
        if (currentPosition == 0) {
            backView.visibility = View.INVISIBLE
        }
        backView.setOnClickListener {
            // For example, from step 1 the position becomes 0 and the back button hides. From step
            // 0 it becomes -1 and the wizard closes.
            var position: Int = fragments.indexOf(currentFragment)
            position--
            if (position < 0) {
                finish()
                return@setOnClickListener
            }

            if (position == 0) {
                backView.visibility = View.INVISIBLE
            }

            // Both buttons stay off for one second so rapid taps cannot start a second transition
            // while one is still running.
            backView.isEnabled = false
            nextView.isEnabled = false
            Handler().postDelayed({
                backView.isEnabled = true
                nextView.isEnabled = true
            }, 1_000)

            currentFragment = fragments[position]
            // isGoingForward is false, so the new fragment slides in from the left.
            replaceFragmentWith(currentFragment, false)

            changeIndicator(position)

            currentPosition = position
        }
        nextView.setOnClickListener {
            // Any forward move leaves at least one step behind, so back becomes usable again.
            backView.visibility = View.VISIBLE

            backView.isEnabled = false
            nextView.isEnabled = false
            Handler().postDelayed({
                backView.isEnabled = true
                nextView.isEnabled = true
            }, 1_000)

            var position: Int = fragments.indexOf(currentFragment)
            position++
            if (position > fragments.lastIndex) {
                val dialog = ListBottomSheetDialog<String>(this)
                dialog.setTitle(getString(R.string.show_help_dialog_title))
                dialog.setMessage(getString(R.string.show_help_dialog_msg))
                val options = listOf(
                    getString(R.string.okay_sure),
                    getString(R.string.maybe_later)
                )
                dialog.addOptions(options)
                dialog.setItemNameCallback { options[it] }
                dialog.setOnItemSelectedCallback { itemIndex, _ ->
                    Settings.isInitialSettingsScreenShown = true

                    // Option 0 is the first string in options, "okay sure". It opens help with an
                    // extra telling it the wizard launched it, while any other choice opens home.
                    val startIntent = if (itemIndex == 0) {
                        Intent(this, HelpActivity::class.java).apply {
                            putExtra("FROM_INITIAL_SETTINGS", true)
                        }
                    } else {
                        Intent(this, HomeActivity::class.java)
                    }

                    startActivity(startIntent)
                    finish()
                }
                dialog.show()
                return@setOnClickListener
            }

            currentFragment = fragments[position]
            replaceFragmentWith(currentFragment, true)

            changeIndicator(position)

            currentPosition = position
        }
    }


    /**
     * Only the index is saved, and onCreate uses it to pick the step and the highlighted dot
     * again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_POSITION, currentPosition)
    }


    /**
     * While both buttons are disabled for a transition, system back does nothing. Otherwise it
     * behaves like the back button, so on step 0 it closes the activity even though the button is
     * invisible.
     */
    override fun onBackPressed() {
        if (backView.isEnabled) {
            backView.callOnClick()
        }
    }


    /**
     * Nothing is added to the back stack, so all backward navigation goes through the back
     * listener. commitNow applies the swap before the caller goes on.
     */
    private fun replaceFragmentWith(
        fragment: BaseFragment,
        isGoingForward: Boolean,
        skipAnimation: Boolean = false
    ) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                when {
                    // An animation id of 0 means no animation, which is used for the first
                    // fragment.
                    skipAnimation -> 0
                    isGoingForward -> R.anim.enter_from_right
                    else -> R.anim.enter_from_left
                },
                when {
                    skipAnimation -> 0
                    isGoingForward -> R.anim.exit_to_left
                    else -> R.anim.exit_to_right
                }
            )
            .replace(R.id.frameLayout, fragment)
            .commitNow()
    }


    /**
     * It visits every dot, so the previously selected one is reset in the same pass and only
     * selectedIndex ends up highlighted and enlarged.
     */
    fun changeIndicator(selectedIndex: Int) {
        for (i in 0 until indicatorContainer.childCount) {
            val indicator = indicatorContainer.getChildAt(i) as ImageView
            if (i == selectedIndex) {
                indicator.setImageResource(R.drawable.ic_radio_selected_circle)
                indicator.imageTintList =
                    ColorStateList.valueOf(getResColor(R.color.accent_or_white))

                indicator.scaleX = 1.2f
                indicator.scaleY = 1.2f
            } else {
                indicator.setImageResource(R.drawable.ic_radio_deselected_circle)
                indicator.imageTintList =
                    ColorStateList.valueOf(getResColor(R.color.extremely_dark_gray))

                indicator.scaleX = 1f
                indicator.scaleY = 1f
            }
        }
    }
}
