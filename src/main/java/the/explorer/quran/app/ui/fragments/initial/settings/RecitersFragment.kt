/*
 * Shows the reciters in a vertical RecyclerView with dividers, filled by a ReciterAdapter built on
 * the host activity. The adapter reports the start and end of loading through its listener, which
 * shows and hides the progress bar, while picking a reciter triggers nothing in this fragment.
 */
package the.explorer.quran.app.ui.fragments.initial.settings

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.ui.adapters.ReciterAdapter
import the.explorer.quran.app.ui.fragments.BaseFragment
import the.explorer.quran.app.ui.views.DefaultDivider

class RecitersFragment: BaseFragment() {
    override fun getLayoutIdToInflate(): Int {
        return R.layout.fragment_reciters
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup recyclerView
        requireView().findViewById<RecyclerView>(R.id.recyclerReciters).apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DefaultDivider(requireContext()))
            // The listener is set as soon as the adapter is built, before it becomes the
            // RecyclerView's adapter.
            adapter = ReciterAdapter(baseActivity).apply {
                setListener(object: ReciterAdapter.Listener {
                    override fun onLoadingStarted() {
                        // The progress bar is looked up again on each callback rather than kept in
                        // a field, and the safe call skips the change if the layout has no such
                        // view.
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    }

                    override fun onLoadingEnded() {
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    }

                    override fun onReciterSelected(reciter: Reciter) {
                    }
                })
            }
        }
    }
}
