// Hand-written replacement for Kotlin Android Extensions' synthetic properties of layout activity_reciters.xml
package kotlinx.android.synthetic.main.activity_reciters

import android.app.Activity
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.R

inline val Activity.recyclerReciters: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerReciters)
inline val Activity.progressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBar)
