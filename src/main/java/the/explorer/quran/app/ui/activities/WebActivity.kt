/*
 * Shows a single web page in a WebView built in code, and closes itself with RESULT_OK when
 * navigation reaches a fixed home address or when a main-frame page under HttpClient.BASE_URL
 * fails to load. onCreate reads the url and title from the intent extras, builds and configures
 * the view, and installs a WebViewClient that handles every navigation itself before it starts
 * loading. Once any navigation targets the API base url, the back button is ignored for the rest
 * of the screen's life.
 */
package the.explorer.quran.app.ui.activities

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import the.explorer.quran.app.R
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.ui.views.QWebView
import the.explorer.quran.app.utils.isNeitherNullNorEmptyNorBlank

class WebActivity: BaseBackButtonActivity() {

    override fun getBackButtonResId() = R.id.backButtonView
    override fun getTitleViewResId() = R.id.titleView

    companion object {
        /**
         * Intent extra keys: WEB_URL is required and TITLE is optional.
         */
        const val WEB_URL = "WEB_URL"
        const val TITLE = "TITLE"
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView

    /**
     * Cleared in shouldOverrideUrlLoading and never set back, so after the first navigation under
     * the API base url, onBackPressed does nothing.
     */
    private var canProceedWithBack = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get passed data.
        val url = intent.getStringExtra(WEB_URL)
        // The activity refuses to start when the helper rejects the url, and the later url!!
        // relies on this check.
        if (url.isNeitherNullNorEmptyNorBlank().not()) throw IllegalArgumentException(
            "A web url must be passed to WebActivity")
        // An empty title falls back to the app name, while a missing (null) title is passed on as
        // null.
        val title = intent.getStringExtra(TITLE).run {
            if (this?.isEmpty() == true) {
                getString(R.string.app_name)
            } else {
                this
            }
        }

        // Setup the activity.
        setContentView(R.layout.activity_web)
        setTitle(title)
        progressBar = findViewById(R.id.progressBar)

        // The webview is created with a fresh configuration context instead of the activity itself.
        val contextWithAppCtx = createConfigurationContext(Configuration())
        webView = QWebView(contextWithAppCtx).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        }

        // Setup webview.
        webView.settings.apply {
            @Suppress("DEPRECATION") javaScriptEnabled = true
        }
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                webResourceRequest: WebResourceRequest?
            ): Boolean {
                val url = webResourceRequest?.url.toString()
                log(url)
                // Returning true tells the WebView the app has handled the navigation, so every
                // url other than the home address is loaded explicitly through loadUrl.
                return when (url) {
                    "https://home-site.example/" -> { // website home url is loaded
                        setResult(RESULT_OK)
                        finish()
                        true
                    }
                    else -> {
                        view?.loadUrl(url)
                        // The back lock applies only to urls under the API base url; any other url
                        // loads without changing canProceedWithBack.
                        if (url.startsWith(HttpClient.BASE_URL)) {
                            canProceedWithBack = false
                        }
                        true
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Close the screen when a page of the API base url fails to load.
                val url = request?.url.toString()
                // A failed main-frame request under the API base url ends the screen with the same
                // RESULT_OK as reaching the home url, so callers cannot tell the two apart.
                if (request?.isForMainFrame == true && url.startsWith(HttpClient.BASE_URL)) {
                    setResult(RESULT_OK)
                    finish()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // onPageStarted and onPageFinished toggle the spinner, so it is visible only while
                // a page loads.
                progressBar.visibility = View.VISIBLE
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }
        }

        // Load url and add the webview as a view to be displayed.
        webView.loadUrl(url!!)
        log(url)
        val layout = findViewById<RelativeLayout>(R.id.webViewContainer)
        // Index 0 makes the WebView the container's first child, so any later siblings draw above
        // it.
        layout.addView(webView, 0)
    }

    override fun onBackPressed() {
        if (canProceedWithBack.not()) return // cannot proceed with back
        super.onBackPressed()
    }
}
