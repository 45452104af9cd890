/*
 * Shows one web page full screen in a WebView under a title bar. start passes the title and URL as
 * intent extras, which onCreate reads before building anything. initWebView runs before
 * initTitleBar because the back button uses the WebView it assigns. Only http-prefixed links load
 * in place, and other schemes go to external apps. JavaScript alerts, confirms and location
 * requests become ConfirmDialog prompts, and file choosing holds its callback in fileCallback
 * until onActivityResult answers request code 10001.
 */
package com.sf.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.util.UiUtils;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

public class WebViewPage extends Activity {

    // 打开WebView界面
    public static void start(Activity activity, String title, String url) {
        // Any exception while building or starting the intent is printed and swallowed, so a
        // failed launch does not crash the caller.
        try {
            Intent intent = new Intent(activity, WebViewPage.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String title;       // 填充标题
    private String url;         // 加载地址
    private WebView webView;    // 核心组件

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        ((TextView) UiUtils.findViewByName(this, "R.id.sf_webview_title")).setText(title);

        ((ImageView) UiUtils.findViewByName(this, "R.id.sf_webview_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back first walks the WebView's own history and closes the activity only when
                // there is no earlier page.
                if (webView.canGoBack())
                    webView.goBack();
                else
                    closePage();
            }
        });
    }

    //关闭当前页面
    private void closePage() {
        finish();
    }

    // 定位提示
    private void showLocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        String host;
        // The prompt shows just the host part of the origin; if parsing throws, the whole origin
        // string is used instead.
        try {
            Uri uri = Uri.parse(origin);
            host = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            host = origin;
        }

        String message = UiUtils.getStringByName(this, "R.string.sf_web_location_tips");
        // 构造关联（授权）提示
        ConfirmDialog dialog = new ConfirmDialog(this, String.format(message, host));

        // 监听按钮点击事件
        dialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                // The third argument false means the choice is not retained, so the page is asked
                // again on its next location request.
                callback.invoke(origin, true, false);
            }

            @Override
            public void onCancel() {
                callback.invoke(origin, false, false);
            }
        });
        dialog.showDialog(true, true);
    }

    /**
     * The page's script waits until the JsResult is confirmed or cancelled, which happens only
     * from the dialog buttons; alerts pass showCancel false so they offer only confirm.
     */
    private void showJsDialog(Context context, String message, final JsResult result, boolean showCancel) {

        ConfirmDialog dialog = new ConfirmDialog(context, message);

        dialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                result.confirm();
            }

            @Override
            public void onCancel() {
                result.cancel();
            }
        });
        dialog.showDialog(showCancel, true);
    }

    // 初始化核心
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) UiUtils.findViewByName(this, "R.id.sf_webview_content");
        WebSettings settings = webView.getSettings();

        settings.setAllowFileAccess(true);

        // html支持js
        settings.setJavaScriptEnabled(true);

        // 允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置编码格式 utf-8
        settings.setDefaultTextEncodingName(StandardCharsets.UTF_8.name());

        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 启用数据库
        settings.setDatabaseEnabled(true);

        // 设置localStorage
        settings.setDomStorageEnabled(true);

        //设置内置的缩放控件
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // A wide viewport with overview mode starts the page zoomed out to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // 加载界面处理
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (url.startsWith("http") || url.startsWith("https")) {
                    // The http prefix also covers https; super returns false here, so the WebView
                    // loads these pages itself.
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // 使用外部程序打开链接
                boolean result = SdkUtils.openIntentUri(view.getContext(), toBrowsableIntentUri(url));

                LogManager.info("SFSDK", "WebView load url: [" + result + "] --> " + url);

                // Returning true for every other scheme stops the WebView loading it, whether or
                // not an external app opened it; the outcome is only logged.
                return true;
            }
        });

        // js交互处理
        webView.setWebChromeClient(new WebChromeClient() {

            // 定位授权提示
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                showLocationPrompt(origin, callback);
            }

            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                showJsDialog(view.getContext(), message, result, false);

                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                showJsDialog(view.getContext(), message, result, true);

                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Its return tells the WebView whether a choice is under way; true means
                // filePathCallback is answered later in onActivityResult.
                return WebViewPage.this.openFileChooser(filePathCallback, fileChooserParams);
            }
        });

        webView.loadUrl(url);
    }

    // intent: 链接仅可打开可浏览的外部组件
    private static String toBrowsableIntentUri(String url) {
        // The scheme check ignores case over the first seven characters, so INTENT: is rewritten
        // too; null, other schemes and unparsable intent URIs come back unchanged.
        if (url == null || !url.regionMatches(true, 0, "intent:", 0, 7)) {
            return url;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // With CATEGORY_BROWSABLE added and the explicit component and selector cleared, the
            // intent can resolve only by its action, data and categories to activities accepting
            // browsable launches.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return url;
        }
    }

    private ValueCallback fileCallback;

    // 上传文件
    private boolean openFileChooser(ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stored before launching so onActivityResult can answer it.
        this.fileCallback = valueCallback;
        Intent intent = fileChooserParams.createIntent();
        if (intent == null) {
            // When the WebView supplies no intent, the fallback requests any openable content of
            // any type.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }

        intent = Intent.createChooser(intent, "");

        // 没有可处理的应用时不启动
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 10001);
            return true;
        } else {
            return false;
        }
    }

    // 处理上传文件的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10001 && fileCallback != null) {
            // parseResult turns the result into URIs, or null when cancelled; clearing the field
            // keeps a later 10001 result from calling the same callback twice.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkUtils.setFullScreen(this, true);

        setContentView(UiUtils.getResourceIdByName(this, "R.layout.sf_layout_webview"));

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        initWebView();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loading stops and child views are removed before destroy frees the WebView; the null
            // check covers a destroy before initWebView assigned it.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
