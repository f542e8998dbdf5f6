package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for the guide and ads pages: scripts on, and links open inside the view.
 */
public class ArbWebView extends WebView {

    public ArbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        setWebViewClient(new WebViewClient());
    }
}
