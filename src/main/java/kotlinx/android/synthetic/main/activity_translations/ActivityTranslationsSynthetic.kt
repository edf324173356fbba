// Hand-written replacement for Kotlin Android Extensions' synthetic properties of layout activity_translations.xml
package kotlinx.android.synthetic.main.activity_translations

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.R

/**
 * Each property looks the view up again on every read rather than caching it, and works only once
 * the activity's content view contains that id.
 */
inline val Activity.recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
/**
 * Typed as plain View, so callers get no widget-specific methods without a cast.
 */
inline val Activity.translationTypeIndicatorView: View get() = findViewById<View>(R.id.translationTypeIndicatorView)
/**
 * The declared type must match the widget class in the layout, or the first read fails with a
 * class cast error.
 */
inline val Activity.downloadedView: LinearLayout get() = findViewById<LinearLayout>(R.id.downloadedView)
inline val Activity.downloadedLabel: TextView get() = findViewById<TextView>(R.id.downloadedLabel)
inline val Activity.readyToDownloadView: TextView get() = findViewById<TextView>(R.id.readyToDownloadView)
inline val Activity.downloadedCountView: TextView get() = findViewById<TextView>(R.id.downloadedCountView)
/**
 * Same id as the emptyView in activity_select_translations, so either import finds the same view.
 */
inline val Activity.emptyView: TextView get() = findViewById<TextView>(R.id.emptyView)
inline val Activity.progressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBar)
