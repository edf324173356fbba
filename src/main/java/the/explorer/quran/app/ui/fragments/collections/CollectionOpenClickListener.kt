/*
 * Opens the tapped collection in ViewCollectionActivity, passing it as the "DATA_COLLECTION"
 * extra. When that screen returns RESULT_OK, its result Intent goes to the fragment's jumpToVerse;
 * any other result code is ignored.
 */
package the.explorer.quran.app.ui.fragments.collections

import android.app.Activity
import android.content.Intent
import android.view.View
import the.explorer.quran.app.pojos.CollectionResultFromDb
import the.explorer.quran.app.ui.activities.ViewCollectionActivity

internal class CollectionOpenClickListener(
    private val adapter: CollectionsFragment.CollectionAdapter,
    private val collectionResult: CollectionResultFromDb
) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(adapter.fragment.context!!, ViewCollectionActivity::class.java)
        intent.putExtra(
            "DATA_COLLECTION",
            collectionResult.collection
        )
        // The lambda receives the request code, the result code and the data, but the request code
        // is not checked here.
        adapter.fragment.startActivityForResult(
            intent,
            47296
        ) { _: Int, resultCode: Int, data: Intent? ->
            if (resultCode != Activity.RESULT_OK) return@startActivityForResult
            adapter.fragment.jumpToVerse(data)
        }
    }

}
