/*
 * Shows a scrollable, divided list of reciters and shows the progress bar only while the adapter
 * reports loading. When the user picks a reciter, it returns that reciter to the caller as an OK
 * result under the "DATA_SELECTED_RECITER" extra and closes.
 */
package the.explorer.quran.app.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_reciters.*
import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.ui.adapters.ReciterAdapter
import the.explorer.quran.app.ui.views.DefaultDivider

class RecitersActivity : BaseBackButtonActivity() {

    override fun getBackButtonResId(): Int = R.id.backButtonView

    override fun getTitleViewResId(): Int = 2131231414

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reciters)
        title = getString(R.string.id_reciters)

        recyclerReciters.layoutManager = LinearLayoutManager(this)
        recyclerReciters.addItemDecoration(DefaultDivider(this))
        // The adapter drives the progress bar through the listener's start and end callbacks.
        recyclerReciters.adapter = ReciterAdapter(this).apply {
            listener = object : ReciterAdapter.Listener {
                override fun onLoadingStarted() {
                    progressBar.visibility = View.VISIBLE
                }

                override fun onLoadingEnded() {
                    progressBar.visibility = View.GONE
                }

                override fun onReciterSelected(reciter: Reciter) {
                    val data = Intent().apply {
                        putExtra("DATA_SELECTED_RECITER", reciter)
                    }
                    // The result is set before finish so the launching screen receives the chosen
                    // reciter.
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }
}
