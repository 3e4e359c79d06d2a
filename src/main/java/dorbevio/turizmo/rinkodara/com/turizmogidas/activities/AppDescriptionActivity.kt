/*
 * Shows the app description HTML stored in preferences in a WebView. Headings and paragraphs are
 * recoloured to theme colours. The toolbar title comes from the launching intent's "title" extra.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.HtmlFontColorSetter
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager
import org.jsoup.Jsoup

class AppDescriptionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_description)

        loadAppDescription()
        setupToolbar()
    }

    override fun usesGPS(): Boolean {
        return false
    }

    private fun loadAppDescription() {
        val webView = findViewById<WebView>(R.id.webView)
        // The !! throws if the stored description is null. With a null base URL, relative links in
        // the HTML have no base to resolve against.
        webView.loadDataWithBaseURL(null, processHtml(PreferencesManager.getInstance(this).getPrefValue("APP_DESCRIPTION", true)!!), "text/html", "utf-8", null)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // If the intent carries no "title" extra, this is null and the action bar gets a null
        // title.
        val title = intent.getStringExtra("title")
        supportActionBar?.title = title
    }

    /**
     * Every h1, h2 and h3 gets colorPrimary and every p gets detailText. Jsoup.parse wraps a
     * fragment in html and body, so the whole document is returned.
     */
    private fun processHtml(htmlContent: String): String {
        val primari = ContextCompat.getColor(this, R.color.colorPrimary)
        val secondari = ContextCompat.getColor(this, R.color.detailText)
        val doc = Jsoup.parse(htmlContent)
        for (header in doc.select("h1,h2,h3")) {
            HtmlFontColorSetter().set(header, primari)
        }
        for (p in doc.select("p")) {
            HtmlFontColorSetter().set(p, secondari)
        }
        return doc.toString()
    }

    override fun tag(): String {
        return "appDescription"
    }
}
