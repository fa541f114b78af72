/*
 * Hosts one web page in a full-screen activity with a title bar, a thin progress bar and a loading
 * overlay that covers the page until it has loaded. The page URL comes from the launching or new
 * intent's data and goes through loadUrl. Each navigation goes through handleUrl: links ending in
 * .apk start a download whose completion message installs the file, jsbridge links go to JsBridge,
 * and a fixed list of app schemes is handed to external activities. File-chooser requests from the
 * page are stored and answered in onActivityResult. A menu popup held in a static field sends item
 * clicks to onItemSelected, which acts on the item's label.
 */
package com.melmevia.gamehall.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.melmevia.gamehall.R;
import com.melmevia.gamehall.listener.DebouncedClickListener;
import com.melmevia.gamehall.share.SocialManager;
import com.melmevia.gamehall.utils.AppUtils;
import com.melmevia.gamehall.utils.DownloadUtil;
import com.melmevia.gamehall.utils.JsBridge;
import com.melmevia.gamehall.utils.X5WebView;
import com.melmevia.gamehall.widget.MenuPopupWindow;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements the popup's item listener so menu clicks arrive in onItemSelected. The exit dialog,
 * the close button and page-requested window closing all end in finish().
 */
public class SandboxActivity extends AppCompatActivity implements MenuPopupWindow.OnMenuItemClickListener {
    private X5WebView webView;
    /**
     * Receives status messages from DownloadUtil tasks started in handleUrl. It is built in
     * initViews, after setupWebView and before the first load.
     */
    private Handler messageHandler;

    public View rootView;
    private RelativeLayout titleBar;
    private ProgressBar progressBar;
    private ImageView menuButton;
    private ImageView closeButton;

    private RelativeLayout loadingLayout;
    private LinearLayout loadingBox;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    /**
     * Two-second countdown that finishes the loading overlay when the loaded page is a login page.
     * It is created in initViews, started from onProgressChanged and cancelled in onDestroy.
     */
    private CountDownTimer progressTimer;

    private ImageView iconView;
    private TextView titleView;

    /**
     * Static, so one popup reference is shared by every instance of this activity. onResume points
     * its listener back at whichever instance is in front.
     */
    private static MenuPopupWindow menuPopup;
    /**
     * Pending chooser callbacks, one for the single-Uri form and one for the array form.
     * onActivityResult clears each after answering it, so a callback is answered only once.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbacks;

    /**
     * Set by loadUrl and by onPageStarted, so it follows redirects and in-page navigation.
     * Refresh, copy and share read it.
     */
    private URL currentUrl;
    /**
     * 0 while a load is in progress, 1 once the login-page timer has started. This stops repeated
     * 100% progress events from restarting the timer.
     */
    private int redirectState = 0;

    private CookieManager cookieManager;

    private JsBridge jsBridge;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        SocialManager.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, intent);
        Uri uri = null;
        if (resultCode == RESULT_OK) {
            if (requestCode != 0) {
                return;
            }
            if (this.fileCallback != null) {
                if (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                this.fileCallback.onReceiveValue(uri);
                this.fileCallback = null;
            }
            if (this.fileCallbacks != null) {
                if (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                // The single Uri is wrapped in a one-element array, so a result without data gives
                // an array holding one null rather than a null array.
                this.fileCallbacks.onReceiveValue(new Uri[]{uri});
                this.fileCallbacks = null;
                return;
            }
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            if (this.fileCallback != null) {
                this.fileCallback.onReceiveValue(null);
                this.fileCallback = null;
            }
            if (this.fileCallbacks != null) {
                this.fileCallbacks.onReceiveValue(null);
                this.fileCallbacks = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                if (this.loadingLayout != null && this.loadingBox != null && (this.loadingLayout.getVisibility() != View.GONE)) {
                    setViewMargins(this.loadingBox, 0, 80, 0, 0);
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                if (this.loadingLayout != null && this.loadingBox != null && (this.loadingLayout.getVisibility() != View.GONE)) {
                    setViewMargins(this.loadingBox, 0, 240, 0, 0);
                }
            }
            super.onConfigurationChanged(configuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 初始化JsBridge
        this.jsBridge = JsBridge.getInstance(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null) {
            try {
                this.currentUrl = new URL(intent.getData().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Window hardware acceleration is requested before initViews inflates and attaches the
            // layout.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                SandboxActivity.this.finish();
            }
        }).setNegativeButton("返回", null).show();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && this.webView != null && intent.getData() != null) {
            loadUrl(intent.getData().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (menuPopup != null) {
            menuPopup.setItemListener(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void openImageChooser() {
        // Asks for any openable image through a chooser. Request code 0 is the only code
        // onActivityResult passes to the stored callbacks.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            startActivityForResult(Intent.createChooser(intent, "选择操作"), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showMenu() {
        // The popup is shared and a closing screen drops it: the screen below makes its own.
        if (menuPopup == null) {
            menuPopup = MenuPopupWindow.getInstance(this);
            menuPopup.setItemListener(this);
        }
        // Anchored to the bottom centre of the root view with no offset.
        menuPopup.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The cookie sync manager is created before CookieManager is fetched, and the fetched manager
     * is kept for the clear-cache menu item. Remote debugging of page content is turned on only in
     * debug builds on API 19 and above.
     */
    private void setupWebView() {
        CookieSyncManager.createInstance(this);
        this.cookieManager = CookieManager.getInstance();

        if (AppUtils.isDebugMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                try {
                    // Runs for each page start, including redirects, so currentUrl matches the
                    // page being shown. A URL that java.net.URL cannot parse is logged and leaves
                    // the previous value in place.
                    currentUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels that load instead of continuing it.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The string form of the callback. Its result decides whether the web view loads
                // the URL itself (false) or the activity has taken it (true).
                return handleUrl(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // The request form goes through handleUrl only on API 24 and above. Below that it
                // falls back to the default behaviour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String url = webResourceRequest.getUrl().toString();
                    return handleUrl(webView, url);
                }
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public void onCloseWindow(WebView webView) {
                super.onCloseWindow(webView);
                // When the page closes its window, the whole activity finishes.
                SandboxActivity.this.finish();
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress < 100) {
                    redirectState = 0;

                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);

                    if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
                        if (newProgress < 90) {
                            loadingProgress.setProgress(newProgress);
                            loadingText.setText(String.valueOf(newProgress) + "%");
                        }
                    }
                } else {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);

                    if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
                        String url = webView.getUrl();
                        if (url.startsWith("http://www.gamehall.example/m/game/login/") || url.startsWith("https://www.gamehall.example/m/game/login/")) {
                            // Example: two 100% events for the same login page start the timer
                            // once. A later event below 100 sets the state back to 0, so the next
                            // completed load can start it again.
                            if (redirectState != 1) {
                                redirectState = 1;
                                progressTimer.start();
                            }
                        } else {
                            loadingProgress.setProgress(100);
                            loadingText.setText("100%");
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }

                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
                try {
                    // The icon view only becomes visible once the page supplies an icon.
                    iconView.setImageBitmap(bitmap);
                    iconView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                titleView.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                fileCallbacks = valueCallback;
                openImageChooser();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileCallback = valueCallback;
                openImageChooser();
            }
        });
    }

    /**
     * Works only when the view's layout params are margin params. Otherwise nothing changes.
     * Values are pixels, and requestLayout makes the new margins take effect.
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        try {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p =
                        ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
                p.setMargins(left, top, right, bottom);
                view.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: views are found, the overlay and then the title bar are raised above the
     * web content (the title bar last so it sits on top), margins are set for the current
     * orientation, and the layout is attached. The timer, web clients, listeners, popup and
     * download handler all exist before the first loadUrl, so early progress events and apk links
     * find them ready.
     */
    private void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.activity_sandbox, null);

        webView = rootView.findViewById(R.id.webContent);

        titleBar = rootView.findViewById(R.id.title_bar);
        progressBar = rootView.findViewById(R.id.progressBar);
        menuButton = rootView.findViewById(R.id.menuButton);
        closeButton = rootView.findViewById(R.id.closeButton);

        loadingLayout = rootView.findViewById(R.id.loading_layout);
        loadingBox = rootView.findViewById(R.id.loading_box);
        loadingProgress = rootView.findViewById(R.id.loading_progress);
        loadingText = rootView.findViewById(R.id.loading_text);

        iconView = rootView.findViewById(R.id.iconView);
        titleView = rootView.findViewById(R.id.titleView);

        loadingLayout.bringToFront();
        titleBar.bringToFront();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            if (this.loadingLayout != null && this.loadingBox != null) {
                setViewMargins(this.loadingBox, 0, 80, 0, 0);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (this.loadingLayout != null && this.loadingBox != null) {
                setViewMargins(this.loadingBox, 0, 240, 0, 0);
            }
        }

        setContentView(rootView);

        // Runs for 2000 ms and ticks every 200 ms. Progress is 100 minus the remaining time
        // divided by 200. With 1800 ms left that gives 91, and with 200 ms left it gives 99. So
        // the overlay climbs from about 90, where onProgressChanged stops updating it, to 100, and
        // onFinish then hides it.
        progressTimer = new CountDownTimer(2000L, 200) {
            @Override
            public void onFinish() {
                loadingProgress.setProgress(100);
                loadingText.setText("100%");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int progress = 100 - (int) (millisUntilFinished / 200);
                loadingProgress.setProgress(progress);
                loadingText.setText(String.valueOf(progress) + "%");
            }
        };

        setupWebView();

        menuButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showMenu();
            }
        });

        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Sends the close button through the same exit confirmation as the back key.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        // Points the shared popup field at this activity's popup and listener, so showMenu finds
        // it already set.
        menuPopup = MenuPopupWindow.getInstance(this);
        menuPopup.setItemListener(this);

        // Compares msg.what with FileDownloadStatus codes. Only a completed download carrying a
        // targetFilePath triggers installation, and warnings and other codes are ignored.
        // Returning false lets the Handler's own handleMessage run as well.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String targetFilePath;
                switch (msg.what) {
                    default:
                        break;
                    case FileDownloadStatus.warn:
                        break;
                    case FileDownloadStatus.completed:
                        targetFilePath = msg.getData().getString("targetFilePath");
                        if (targetFilePath != null) {
                            AppUtils.installApk(getApplicationContext(), targetFilePath);
                        }
                        break;
                }
                return false;
            }
        });

        // Nothing is loaded when the intent data was missing or unparseable.
        if (this.currentUrl != null) {
            loadUrl(this.currentUrl.toString());
        }
    }

    /**
     * Clears currentUrl before parsing, so a malformed string leaves it null and nothing is
     * loaded. A bad string therefore also drops the previously stored URL that refresh and copy
     * would use. Focus is requested after loading so the page receives key input.
     */
    private void loadUrl(String urlStr) {
        if (this.webView != null && urlStr != null) {
            this.currentUrl = null;
            try {
                this.currentUrl = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.currentUrl != null) {
                AppUtils.log("Sandbox loadUrl:" + currentUrl.toString());
                this.webView.loadUrl(this.currentUrl.toString());
                this.webView.requestFocus();
            }
        }
    }

    private boolean handleUrl(WebView webView, final String url) {
        AppUtils.log("Sandbox shouldOverrideUrlLoading:" + url);
        try {
            if (url.endsWith(".apk")) {
                if (!AppUtils.isWifiConnected()) {
                    new AlertDialog.Builder(this)
                            .setTitle("提醒")
                            .setMessage("当前不是使用WIFI网络，确定继续下载吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadUtil.startTask(url, messageHandler);
                                    dialog.dismiss();
                                    finish();
                                }

                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }

                            })
                            .show();
                } else {
                    DownloadUtil.startTask(url, messageHandler);
                    finish();
                }
                return true;
            } else if (url.startsWith("jsbridge://")) {
                JsBridge.handleJsBridgeUrl(this, getApplicationContext(), webView, url);
                return true;
            } else if (url.startsWith("weixin://") //微信
                    || url.startsWith("wechat://")
                    || url.startsWith("alipay://") //支付宝
                    || url.startsWith("alipays://")
                    || url.startsWith("alipayshare://")
                    || url.startsWith("mqq://") //QQ相关
                    || url.startsWith("mqqwpa://")
                    || url.startsWith("mqqapi://")
                    || url.startsWith("mqqconnect://")
                    || url.startsWith("wtloginmqq://")
                    || url.startsWith("wtloginmqq2://")
                    || url.startsWith("tencent://")
                    ) {

                // If no installed app handles the scheme, the error is logged and true is still
                // returned, so the web view does not try to load the scheme itself.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getAdapter().getItem(position).toString()) {
            case "刷新": {
                if (currentUrl != null) {
                    loadUrl(currentUrl.toString());
                }
                break;
            }
            case "清理缓存": {
                // Cache and cookies are cleared only while the web view exists, but the reload
                // below runs whenever a URL is stored.
                if (webView != null) {
                    webView.clearCache(true);
                    if (this.cookieManager != null) {
                        cookieManager.removeAllCookie();
                    }
                    AppUtils.showToast("清理缓存完毕");
                }
                if (currentUrl != null) {
                    loadUrl(currentUrl.toString());
                }
                break;
            }
            case "添加到桌面": {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
            case "复制": {
                if (currentUrl != null) {
                    // Local file pages are excluded from copying, as they are from sharing below.
                    if (!currentUrl.toString().startsWith("file:")) {
                        AppUtils.copyToClipboard(currentUrl.toString());
                        AppUtils.showToast("复制成功");
                    } else {
                        AppUtils.showToast("该页面无法复制");
                    }
                }
                break;
            }
            case "分享": {
                if (currentUrl != null) {
                    if (!currentUrl.toString().startsWith("file:")) {
                        try {
                            // Shares the current URL as plain text through the system chooser. A
                            // failure to start the chooser is logged.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, currentUrl.toString());
                            startActivity(Intent.createChooser(intent, "分享"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtils.showToast("该页面无法分享");
                    }
                }
                break;
            }
            case "微信": {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
            case "朋友圈": {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
            case "QQ": {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
            case "QQ空间": {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
            case "微博": {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
            case "腾讯微博": {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
            case "回到首页": {
                finish();
                break;
            }
            default: {
                AppUtils.showToast("点击：" + parent.getAdapter().getItem(position).toString());
                break;
            }
        }
    }
}
