package the.explorer.quran.app.ui.fragments

import the.explorer.quran.app.ui.activities.HomeActivity

/**
 * A tab of HomeActivity. Tabs are sorted by position(), which is also the id of the tab's menu
 * item and its index in HomeActivity's list, so the positions run from 0 with no gaps.
 */
abstract class BaseTabFragment : BaseFragmentWithArguments(), Comparable<BaseTabFragment> {

    abstract fun position(): Int

    abstract fun getTitle(): Int

    abstract fun getIcon(): Int

    // Returning false stops HomeActivity from handling the back press
    open fun canProceedWithBack(): Boolean = true

    fun homeActivity(): HomeActivity = activity as HomeActivity

    override fun compareTo(other: BaseTabFragment): Int = position().compareTo(other.position())
}
