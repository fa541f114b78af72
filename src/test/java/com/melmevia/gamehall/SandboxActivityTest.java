/*
 * Robolectric tests of SandboxActivity, the screen that hosts a web page. The tests drive its
 * WebView through the shadow's WebViewClient and WebChromeClient callbacks. They check the title
 * bar, the loading overlay, the options menu, the leave dialog, links to other apps and the file
 * chooser. Host.open builds and sets up the activity for a URL, and open keeps its controller so a
 * test can send lifecycle and configuration changes to that same activity.
 */
package com.melmevia.gamehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmevia.gamehall.activity.SandboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SandboxActivityTest {
    private static final String HOME = "https://www.gamehall.example/m/game/home/";
    private static final String OTHER = "https://www.gamehall.example/m/game/other/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SandboxActivity> controller;

    private SandboxActivity open(String url) {
        controller = Host.open(url);
        return controller.get();
    }

    private static String text(SandboxActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePageWithItsTitleIconAndLoadingProgress() {
        SandboxActivity activity = open(HOME);
        ShadowWebView engine = Host.engine(activity);
        assertEquals(HOME, engine.getLastLoadedUrl());

        engine.getWebChromeClient().onReceivedTitle(Host.page(activity), "游戏大厅");
        engine.getWebChromeClient().onReceivedIcon(Host.page(activity), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // At 50 the overlay shows "50%" and the progress bar stays visible. At 100 both the
        // overlay and the bar are hidden.
        engine.getWebChromeClient().onProgressChanged(Host.page(activity), 50);
        assertEquals("游戏大厅", text(activity, R.id.titleView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconView).getVisibility());
        assertEquals("50%", text(activity, R.id.loading_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        engine.getWebChromeClient().onProgressChanged(Host.page(activity), 100);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // A new intent reuses the activity, and its data URL is loaded into the same WebView.
        controller.newIntent(new Intent(app, SandboxActivity.class).setData(Uri.parse("https://www.gamehall.example/m/game/list/")));
        assertEquals("https://www.gamehall.example/m/game/list/", engine.getLastLoadedUrl());
    }

    @Test
    public void theLoginPageCountsDownTwoSecondsBeforeShowingThePage() {
        // On this login URL, reaching 100 does not hide the overlay. A two-second countdown on the
        // main looper does.
        SandboxActivity activity = open("http://www.gamehall.example/m/game/login/");
        Host.engine(activity).getWebChromeClient().onProgressChanged(Host.page(activity), 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());

        // After 1000 ms the overlay is still shown. After 2100 ms in all it shows "100%" and is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("100%", text(activity, R.id.loading_text));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void theLoadingBoxMarginFollowsTheOrientation() {
        SandboxActivity activity = open(HOME);
        View box = activity.findViewById(R.id.loading_box);
        // The margin is 240 in portrait and 80 in landscape. The check reads the same view after
        // configurationChange, so the margin must be changed in place rather than on a re-created
        // layout.
        assertEquals(240, ((MarginLayoutParams) box.getLayoutParams()).topMargin);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(80, ((MarginLayoutParams) box.getLayoutParams()).topMargin);
    }

    private GridView openMenu(SandboxActivity activity) {
        activity.findViewById(R.id.menuButton).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (GridView) popup.getContentView();
    }

    /**
     * Matches the label against the adapter items, so the items are label strings. It clicks
     * position i with a null view and fails when no item has that label.
     */
    private static void choose(GridView menu, String label) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    @Test
    public void theMenuRefreshesClearsCopiesSharesAndGoesHome() {
        SandboxActivity activity = open(HOME);
        GridView menu = openMenu(activity);

        // onPageStarted makes OTHER the current URL even though HOME was loaded. Refresh, copy and
        // share all use OTHER.
        Host.engine(activity).getWebViewClient().onPageStarted(Host.page(activity), OTHER, null);
        choose(menu, "刷新");
        assertEquals(OTHER, Host.engine(activity).getLastLoadedUrl());

        CookieManager.getInstance().setCookie(HOME, "session=1");
        // Clearing must empty the WebView cache and remove the cookie, then show a toast.
        choose(menu, "清理缓存");
        assertTrue(Host.engine(activity).wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(HOME));
        assertEquals("清理缓存完毕", ShadowToast.getTextOfLatestToast());

        choose(menu, "复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(OTHER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(menu, "分享");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carries the current URL as EXTRA_TEXT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(OTHER, share.getStringExtra(Intent.EXTRA_TEXT));

        // This item only shows a toast with its label.
        choose(menu, "微博");
        assertEquals("点击：微博", ShadowToast.getTextOfLatestToast());

        choose(menu, "回到首页");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuRefusesToCopyOrShareALocalPage() {
        // For a file: URL, copy and share are refused with a toast each, and no activity is
        // started.
        SandboxActivity activity = open("file:///data/html5package/index.html#/home/");
        GridView menu = openMenu(activity);

        choose(menu, "复制");
        assertEquals("该页面无法复制", ShadowToast.getTextOfLatestToast());
        choose(menu, "分享");
        assertEquals("该页面无法分享", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAndCloseAskBeforeLeaving() {
        SandboxActivity activity = open(HOME);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
        // Idling runs work posted by the button before checking. The negative button keeps the
        // activity open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.closeButton).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAppsLinksOpenThoseAppsAndPageLinksStay() {
        SandboxActivity activity = open(HOME);
        ShadowWebView engine = Host.engine(activity);

        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(Host.page(activity), "alipays://platformapi/startapp?appId=1"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", view.getDataString());

        shadowOf(app).checkActivities(true);
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(Host.page(activity), "weixin://wap/pay?prepayid=1"));

        // An https link returns false, so the WebView loads it itself and no intent is started.
        assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(Host.page(activity), "https://www.gamehall.example/m/game/next/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFileChooserHandsThePickedImageOrNullToThePage() {
        SandboxActivity activity = open(HOME);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> callback = picked::set;

        assertTrue(Host.engine(activity).getWebChromeClient().onShowFileChooser(Host.page(activity), callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // RESULT_OK passes the picked URI to the page's callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked.get()[0]);

        Host.engine(activity).getWebChromeClient().onShowFileChooser(Host.page(activity), callback, null);
        // A cancel hands null to the same callback, which overwrites the earlier array.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }
}
