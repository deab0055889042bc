/*
 * Shows one installation or setup guide in a WebView, chosen by the "position" intent extra.
 * onCreate takes the title from titles and, for positions 1 to 3, loads the matching page after
 * initWebView has configured the view. The loading background stays visible until the
 * WebViewClient reports a finished page. onDestroy then clears the WebView cache, form data and
 * cookies.
 */
package com.brararen.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.toole.L;

public class S3SettingActivity extends BaseActivity{
    /**
     * Indexed directly by position, so entry 0 is a title with no page behind it, while positions
     * 1 to 3 line up with urlStr1 to urlStr3.
     */
    private String [] titles =new String[]{"电箱安装指导","S3-T30S通讯模组操作指导","S3-T30通讯模组操作指导","S3系列物联网空开地址码设置指导"};
    private int position = 1;
    private WebView webView;
    private String urlStr1 = "http://docs.example/guide-s3-t30s.html";
    private String urlStr2 = "http://docs.example/guide-s3-t30.html";
    private String urlStr3 = "http://docs.example/guide-s3.html";

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.s3_setting);
        // Defaults to 1 when the extra is absent, which shows the second title and loads urlStr1.
        position = getIntent().getIntExtra("position",1);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titles[position]);
        title.setSelected(true);
        RelativeLayout loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);
        webView = (WebView)findViewById(R.id.webview);
        if (webView!=null){
            initWebView(webView,loadingbg);
            // Position 0 matches no branch, so no page loads and the loading background is never
            // hidden.
            if (position == 1){
                webView.loadUrl(urlStr1);
            }else if (position == 2){
                webView.loadUrl(urlStr2);
            }else if (position == 3){
                webView.loadUrl(urlStr3);
            }
        }
    }

    private void initWebView(WebView webView,RelativeLayout loadingBgView){
             WebSettings webSettings = webView.getSettings();
             webSettings.setJavaScriptEnabled(true);
             webSettings.setSupportZoom(true);
             webSettings.setBuiltInZoomControls(true);
             webSettings.setDisplayZoomControls(false);
             // Wide viewport with overview mode fits the page to the screen width. Together with
             // single-column layout and the 50 percent initial scale set below, pages start zoomed
             // out, and with caching off each load goes to the network.
             webSettings.setUseWideViewPort(true);
             webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
             webSettings.setLoadWithOverviewMode(true);
             webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
             webView.setInitialScale(50);
             webView.setWebViewClient(new WebViewClient() {
                 @Override
                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                     // Loads each navigated link inside this same WebView; returning true tells
                     // the WebView the app handled it, so links do not open in an external
                     // browser.
                     view.loadUrl(url);
                     return true;
                 }

                 @Override
                 public void onScaleChanged(WebView view, float oldScale, float newScale) {
                     super.onScaleChanged(view, oldScale, newScale);
                 }

                 @Override
                 public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                     super.onReceivedError(view, request, error);
                 }

                 @Override
                 public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                     super.onReceivedHttpError(view, request, errorResponse);

                     L.i("----------onReceivedHttpError------------");
                 }

                 @Override
                 public void onPageStarted(WebView view, String url, Bitmap favicon) {
                     super.onPageStarted(view, url, favicon);
                     L.i("开始加栽了");
                 }

                 @Override
                 public void onPageFinished(WebView view, String url) {
                     super.onPageFinished(view, url);
                     L.i("加载结束了::::"+url);
                     // Hides the loading background once any page completes; later navigations
                     // never show it again.
                     loadingBgView.setVisibility(View.GONE);
                 }
             });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops cached resources, including disk files because of the true argument, and saved
        // form entries, so nothing from the guide pages is kept after the screen closes.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearFormData();
        getCacheDir().delete();
        //清除cookies
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, cookies are removed through CookieManager and flush writes the
            // change to storage; older releases need the sync call instead.
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    public void backAction(View view){
        finish();
    }
}
