/*
 * Wires an optional back button and title view once the layout is inflated. Subclasses return
 * their view ids, and an id of zero or below skips that view. Tapping either view goes back.
 * Titles go only to the title view, without calling the base setTitle, and are dropped if no title
 * view was found.
 */
package the.explorer.quran.app.ui.activities

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes

abstract class BaseBackButtonActivity : BaseActivity() {

    private var titleView: TextView? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        var id = getBackButtonResId()
        if (id > 0) {
            findViewById<View>(id).setOnClickListener { onBackPressed() }
        }

        id = getTitleViewResId()
        if (id > 0) {
            titleView = findViewById(id)
            titleView?.setOnClickListener { onBackPressed() }
        }
    }

    override fun setTitle(titleId: Int) {
        setTitle(getString(titleId))
    }

    override fun setTitle(title: CharSequence?) {
        titleView?.text = title
    }

    @IdRes
    abstract fun getBackButtonResId(): Int

    @IdRes
    abstract fun getTitleViewResId(): Int
}
