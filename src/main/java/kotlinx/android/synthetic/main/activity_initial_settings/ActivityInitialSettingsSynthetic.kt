// Hand-written replacement for Kotlin Android Extensions' synthetic properties of layout activity_initial_settings.xml
package kotlinx.android.synthetic.main.activity_initial_settings

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import the.explorer.quran.app.R

inline val Activity.indicatorContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.indicatorContainer)
inline val Activity.backView: TextView get() = findViewById<TextView>(R.id.backView)
inline val Activity.nextView: TextView get() = findViewById<TextView>(R.id.nextView)
