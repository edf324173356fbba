/*
 * Shows a six-page help walkthrough in a ViewPager with a page indicator, plus Skip and Next
 * buttons. Leaving always goes through the Skip button's handler: Next on the last page and the
 * back button both call it. If the activity was started with the FROM_INITIAL_SETTINGS extra set
 * to true, that handler opens HomeActivity before finishing. A page-change listener relabels Next
 * as Finish and hides Skip on the last page.
 */
package the.explorer.quran.app.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator

import the.explorer.quran.app.R
import the.explorer.quran.app.listeners.PageChangeListener
import the.explorer.quran.app.ui.views.textviews.QTextView

class HelpActivity : BaseActivity() {

    companion object {
        /**
         * Boolean intent extra key. When absent it is read as false, and Skip then just closes
         * this screen.
         */
        const val FROM_INITIAL_SETTINGS = "FROM_INITIAL_SETTINGS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val helpViewPager = findViewById<ViewPager>(R.id.helpViewPager)
        helpViewPager.adapter = HelpViewPagerAdapter()

        findViewById<ViewPagerIndicator>(R.id.helpViewPagerIndicator).setupWithViewPager(helpViewPager)

        findViewById<QTextView>(R.id.skipView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val opensFromInitialSettings = intent.getBooleanExtra(FROM_INITIAL_SETTINGS, false)
                if (opensFromInitialSettings) {
                    startActivity(Intent(this@HelpActivity, HomeActivity::class.java))
                }
                finish()
            }
        })

        findViewById<QTextView>(R.id.nextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val position = helpViewPager.currentItem + 1
                // With six pages, pressing Next on index 5 gives position 6, which is not less
                // than count. Control then falls through to the Skip handler and the screen
                // finishes.
                if (position < helpViewPager.adapter!!.count) {
                    helpViewPager.setCurrentItem(position, true)
                } else {
                    // callOnClick runs the click listener directly, so this still works while Skip
                    // is hidden on the last page.
                    findViewById<QTextView>(R.id.skipView).callOnClick()
                }
            }
        })

        helpViewPager.addOnPageChangeListener(object : PageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Runs only when the selected page changes. It keeps the Finish label and the
                // hidden Skip button in step with the last index, count - 1.
                if (position == helpViewPager.adapter!!.count - 1) {
                    findViewById<QTextView>(R.id.nextView).setText(R.string.id_finish)
                    findViewById<QTextView>(R.id.skipView).visibility = View.INVISIBLE
                } else {
                    findViewById<QTextView>(R.id.nextView).setText(R.string.id_next)
                    findViewById<QTextView>(R.id.skipView).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onBackPressed() {
        // Back leaves by the same path as Skip, so the HomeActivity hand-off still happens when
        // the extra is set.
        findViewById<QTextView>(R.id.skipView).callOnClick()
    }

    private data class HelpDataHolder(
            val imageRes: Int,
            val titleRes: Int,
            val messageRes: Int)

    private inner class HelpViewPagerAdapter : PagerAdapter() {

        /**
         * Pages are shown in the order of this list. Adding or removing an entry changes count,
         * and with it the last-page checks above.
         */
        val helpScreens = listOf(
                HelpDataHolder(R.drawable.help_advanced_search, R.string.id_help_4_title, R.string.advanced_research_message),
                HelpDataHolder(R.drawable.help_grammar, R.string.id_help_5_title, R.string.view_quranic_grammar_message),
                HelpDataHolder(R.drawable.help_chapters_list, R.string.id_help_2_title, R.string.id_help_2_detail),
                HelpDataHolder(R.drawable.help_verse_options, R.string.id_help_6_title, R.string.id_help_6_detail),
                HelpDataHolder(R.drawable.help_chapters, R.string.id_help_1_title, R.string.id_help_1_detail),
                HelpDataHolder(R.drawable.help_word_by_word, R.string.id_help_3_title, R.string.id_help_3_detail))

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so matching a view to its
            // key is a plain equality check.
            return any == view
        }

        override fun getCount(): Int {
            return helpScreens.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val data = helpScreens[position]
            // Inflated without attaching to the container, then added explicitly below so the view
            // is added to the container only once.
            val view = layoutInflater.inflate(R.layout.view_item_help, container, false)
            view.findViewById<ImageView>(R.id.helpImageView).setImageResource(data.imageRes)
            view.findViewById<TextView>(R.id.helpTitleView).text = getString(data.titleRes)
            view.findViewById<TextView>(R.id.helpMessageView).text = getString(data.messageRes)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // The key is the view returned by instantiateItem, so it can be cast back and removed
            // from the pager.
            container.removeView(any as View)
        }
    }
}
