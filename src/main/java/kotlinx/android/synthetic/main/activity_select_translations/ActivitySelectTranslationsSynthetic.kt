// Hand-written replacement for Kotlin Android Extensions' synthetic properties of layout activity_select_translations.xml
package kotlinx.android.synthetic.main.activity_select_translations

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.R

/**
 * Each read runs a fresh findViewById and nothing is cached, so read it only after setContentView,
 * and keep a local copy in hot code.
 */
inline val Activity.recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
inline val Activity.shareView: TextView get() = findViewById<TextView>(R.id.shareView)
inline val Activity.emptyView: TextView get() = findViewById<TextView>(R.id.emptyView)
/**
 * Same id as the activity_translations progressBar, so either import finds the same view.
 */
inline val Activity.progressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBar)
