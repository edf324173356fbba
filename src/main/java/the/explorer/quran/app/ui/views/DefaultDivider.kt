package the.explorer.quran.app.ui.views

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * The theme's list divider under every item of a vertical list.
 */
class DefaultDivider(context: Context) : DividerItemDecoration(context, VERTICAL)
