/*
 * Shows one web page under a toolbar, choosing between a terms page and a second page from a
 * single boolean intent extra. Callers build the launching intent with IntentBuilder. onCreate
 * sets up the toolbar title and then loads the matching URL, and both are chosen from the same
 * flag, so they always agree. The progress bar is hidden once a page finishes loading.
 */
package io.solbetor.elfmail.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import io.solbetor.elfmail.R
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {

    // build returns the same Intent instance, so calls to addIsTermsAndConditions made after build
    // still change it.
    class IntentBuilder(context: Context?) {
        private val intent = Intent(context, WebViewActivity::class.java)

        fun addIsTermsAndConditions(isTermsAndConditions: Boolean): IntentBuilder {
            intent.putExtra(EXTRA_IS_TERMS, isTermsAndConditions)
            return this
        }

        fun build() = intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        setupToolbar()
        initView()
    }

    // Returning true marks the up arrow as handled after it has acted like back.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbarTitleTextView.text = getText(if (isTermsAndConditions()) R.string.terms_title else R.string.settings_made_by)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // The built-in title is off because the custom toolbarTitleTextView shows the title.
            setDisplayShowTitleEnabled(false)
        }
    }

    private fun initView() {
        webView.apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Every finished page hides the bar, and nothing shows it again.
                    progressBar.visibility = View.GONE
                }
            }
            loadUrl(if (isTermsAndConditions()) TERMS_URL else SOLBETOR_URL)
        }
    }

    // An intent without the extra opens the terms, as sign up's does.
    private fun isTermsAndConditions() = intent.getBooleanExtra(EXTRA_IS_TERMS, true)
}

/**
 * The one key shared by IntentBuilder and isTermsAndConditions.
 */
private const val EXTRA_IS_TERMS = "isTermsAndConditions"
private const val TERMS_URL =
    "https://docs.google.com/document/d/e/2PACX-1vRbOyJ48QNO8w5z07TELtiYnT2hRROECFbze8N4jLpb_lTaJwvLyyo_JjIG8FBV3WYNV5Tu8x50oJCc/pub"
private const val SOLBETOR_URL = "https://studio.example/"
