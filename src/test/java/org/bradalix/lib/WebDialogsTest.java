/*
 * Drives the game's agreement page, agreement list and web dialog under Robolectric. Each test
 * shows a dialog on a started game, sets up its WebView and fakes the page load, since the shadow
 * WebView loads nothing. The WebView is read from the dialog's private field by name, so renaming
 * that field breaks these tests. Closing is checked through the line the game posts, "1011 1" for
 * agreements and "1012 1" for the web dialog.
 */
package org.bradalix.lib;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jyonlinewsttxxb.ggws.R;
import com.ralravel.xgame.MainActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebDialogsTest extends GameHost {

    private static WebView page(Dialog dialog, String field) throws Exception {
        Field webView = dialog.getClass().getDeclaredField(field);
        webView.setAccessible(true);
        return (WebView) webView.get(dialog);
    }

    private static void finishLoading(WebView page) {
        // Calls the dialog's own WebViewClient.onPageFinished with the last URL loaded, the only
        // way a page ever finishes here.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    private static boolean swallowsLongPress(WebView page) {
        View.OnLongClickListener listener = shadowOf(page).getOnLongClickListener();
        // True only when the page is long-clickable and its listener consumes the press.
        return page.isLongClickable() && listener != null && listener.onLongClick(page);
    }

    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theAgreementPageReplacesTheSlotOnceAndClosingReports1011() throws Exception {
        MainActivity activity = startGame();
        AgreementDialog dialog = new AgreementDialog(activity, "file:///agreement.html", 0, 20f);
        dialog.show();
        assertTrue(dialog.created);
        assertSame(dialog, EvtHelper.sAgreementDlg);

        // setupWebView is called by hand after show; it loads the URL at once while a ProgressBar
        // holds slot 1 of the container.
        dialog.setupWebView();
        WebView page = page(dialog, "webView");
        assertEquals("file:///agreement.html", shadowOf(page).getLastLoadedUrl());
        LinearLayout container = dialog.findViewById(R.id.fg_bind_mobile);
        assertTrue(container.getChildAt(1) instanceof ProgressBar);
        finishLoading(page);
        // Finishing twice still leaves two children with the page in slot 1, so the progress bar
        // is swapped out once and the page is not added again; the scroll of 20 is the 20f given
        // to the constructor.
        finishLoading(page);
        assertEquals(2, container.getChildCount());
        assertSame(page, container.getChildAt(1));
        assertEquals(20, page.getScrollY());

        dialog.findViewById(R.id.fg_net_again).performClick();
        assertEquals(List.of("1011 1"), received);
        assertNull(EvtHelper.sAgreementDlg);
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void theAgreementFlagsSetJavaScriptCacheModeAndLongPress() throws Exception {
        MainActivity activity = startGame();
        // Each row is a flag word and the cache mode it must give; 0x01 turns JavaScript on and a
        // clear 0x02 makes the page swallow long presses. For example 0x0D holds 0x01, 0x04 and
        // 0x08, so JavaScript is on, long presses are swallowed and the mode is
        // LOAD_CACHE_ELSE_NETWORK.
        int[][] flagsAndCacheMode = {{0x1C, WebSettings.LOAD_CACHE_ONLY}, {0x0D, WebSettings.LOAD_CACHE_ELSE_NETWORK},
                {0x06, WebSettings.LOAD_NO_CACHE}, {0x01, WebSettings.LOAD_DEFAULT}};
        for (int[] flags : flagsAndCacheMode) {
            AgreementDialog dialog = new AgreementDialog(activity, "file:///agreement.html", flags[0], 0f);
            dialog.show();
            dialog.setupWebView();
            WebSettings settings = page(dialog, "webView").getSettings();
            assertEquals(flags[1], settings.getCacheMode());
            assertEquals((flags[0] & 1) != 0, settings.getJavaScriptEnabled());
            assertEquals((flags[0] & 2) == 0, swallowsLongPress(page(dialog, "webView")));
            pressBack(dialog);
        }
        assertTrue(EvtHelper.sIsBackPressed);
        assertEquals(List.of("1011 1", "1011 1", "1011 1", "1011 1"), received);
    }

    @Test
    public void theAgreementListShowsTheChosenPageAndGoesBackToTheList() throws Exception {
        MainActivity activity = startGame();
        AgreementPageDialog.AgreementItem[] items = new AgreementPageDialog.AgreementItem[2];
        for (int i = 0; i < 2; i++) {
            items[i] = new AgreementPageDialog.AgreementItem();
            items[i].title = "协议" + i;
            items[i].url = "file:///agreement" + i + ".html";
            // The textSize value turns up below as the page's scroll, so item 1's 10f gives
            // scrollY 10.
            items[i].textSize = 10f * i;
        }
        AgreementPageDialog dialog = new AgreementPageDialog(activity, items, 0);
        dialog.show();
        assertSame(dialog, EvtHelper.sAgreementDlg);
        LinearLayout container = dialog.findViewById(R.id.fg_bind_mobile);
        ListView list = dialog.findViewById(R.id.fg_bind_mobile_now);
        View back = dialog.findViewById(R.id.fg_bind_email);
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("协议1", row.getText().toString());
        // Rows are an eighth of the decor height but at least 50, with text 20 * height / 50
        // capped at 40 in integer maths: a 320-pixel decor gives rows 50 high and text 20, an
        // 800-pixel one rows 100 and text 40.
        int rowHeight = Math.max(activity.getWindow().getDecorView().getHeight() / 8, 50);
        assertEquals(rowHeight, row.getLayoutParams().height);
        assertEquals(Math.min(40, 20 * rowHeight / 50), row.getTextSize(), 0.01f);
        assertEquals(View.INVISIBLE, back.getVisibility());

        // Picking item 1 swaps the list in slot 2 for a ProgressBar and shows the back button.
        list.performItemClick(null, 1, 0);
        WebView page = page(dialog, "webView");
        assertTrue(container.getChildAt(2) instanceof ProgressBar);
        assertEquals(View.VISIBLE, back.getVisibility());
        // A second pick while a page is up keeps the same WebView and does not load item 0's URL.
        list.performItemClick(null, 0, 0);
        assertSame(page, page(dialog, "webView"));
        assertEquals("file:///agreement1.html", shadowOf(page).getLastLoadedUrl());

        finishLoading(page);
        assertSame(page, container.getChildAt(2));
        assertEquals(10, page.getScrollY());
        back.performClick();
        assertSame(list, container.getChildAt(2));
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(3, container.getChildCount());

        pressBack(dialog);
        assertEquals(List.of("1011 1"), received);
        assertNull(EvtHelper.sAgreementDlg);
    }

    @Test
    public void theWebDialogShowsThePageAndItsButtonsGoBackForwardReloadAndClose() throws Exception {
        MainActivity activity = startGame();
        // This notch height becomes the page's left and right margins once it has loaded.
        EvtHelper.mScreenNotchHeight = 30;
        WebDialog dialog = new WebDialog(activity, "file:///notice.html", 0b11);
        dialog.show();
        assertTrue(dialog.mIsCreated);
        assertSame(dialog, WebDialog.sInstance);
        dialog.initWebView();
        WebView page = page(dialog, "mWebView");
        assertFalse(page.getSettings().getJavaScriptEnabled());
        assertTrue(swallowsLongPress(page));
        ImageButton back = dialog.findViewById(R.id.fg_my_point);
        ImageButton forward = dialog.findViewById(R.id.fg_mygift);
        assertFalse(back.isEnabled());

        finishLoading(page);
        LinearLayout layout = dialog.findViewById(R.id.goback);
        assertSame(page, layout.getChildAt(0));
        assertEquals(30, ((LinearLayout.LayoutParams) page.getLayoutParams()).leftMargin);
        assertEquals(30, ((LinearLayout.LayoutParams) page.getLayoutParams()).rightMargin);
        // Two history entries make back possible; after the next finish the page is still the only
        // one in slot 0, back is enabled and forward, at the newest entry, is not.
        shadowOf(page).pushEntryToHistory("file:///notice.html");
        shadowOf(page).pushEntryToHistory("file:///notice2.html");
        finishLoading(page);
        assertSame(page, layout.getChildAt(0));
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // performClick runs a click listener even on a disabled button, so each count of one shows
        // only that button's wiring.
        back.performClick();
        forward.performClick();
        dialog.findViewById(R.id.fg_net_click).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        dialog.findViewById(R.id.fg_my_wallet).performClick();
        assertEquals(List.of("1012 1"), received);
        assertNull(WebDialog.sInstance);
        assertTrue(shadowOf(page).wasDestroyCalled());

        // A dialog whose WebView was never set up still closes on back, posting a second "1012 1".
        WebDialog backed = new WebDialog(activity, "file:///notice.html", 0);
        backed.show();
        pressBack(backed);
        assertTrue(EvtHelper.sIsBackPressed);
        assertEquals(List.of("1012 1", "1012 1"), received);
    }
}
