// Stand-in for DSBridge's DWebView (wendu.dsbridge, not served): a plain WebView, enough for the
// activity_youtube_web layout that places it; nothing in the app calls its bridge members.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {
    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
