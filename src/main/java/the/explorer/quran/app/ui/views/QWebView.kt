/*
 * A WebView that passes through each standard constructor and replaces the input connection used
 * by the soft keyboard.
 */
package the.explorer.quran.app.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebView

class QWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, privateBrowsing: Boolean) : super(context, attrs, defStyleAttr, privateBrowsing)


    /**
     * A BaseInputConnection built with fullEditor false runs in its minimal mode and delivers
     * typed text as key events. outAttrs is left unchanged, so no editor hints are filled in here.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        return BaseInputConnection(this, false)
    }
}
