/*
 * Shows one web page in a borderless centered dialog and reports through EvtHelper when it closes.
 * The caller builds it with a URL, flag bits and a scroll amount. onCreate inflates the layout and
 * registers the dialog in EvtHelper.sAgreementDlg, and setupWebView starts loading off-screen. The
 * first finished load swaps the WebView into the layout. show hides the system bars, and dismiss,
 * reached from the button or the back key, posts message 1011 with value 1, clears the static
 * reference and destroys the WebView.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jyonlinewsttxxb.ggws.R;

public class AgreementDialog extends Dialog {

	private Activity activity;
	private String url;
	/**
	 * Bit 1 enables JavaScript, a clear bit 2 swallows long presses, and bits 0x10, 0x08 and 0x04
	 * pick the cache mode, checked in that order.
	 */
	private int flags;
	/**
	 * Used as the page's initial vertical scroll in dp, converted to pixels in addWebView.
	 */
	private float scale;
	private WebView webView;
	/**
	 * Set on the first finished page so later loads inside the same view, such as followed links,
	 * don't insert it into the layout again.
	 */
	private boolean pageLoaded = false;
	/**
	 * True only once onCreate ran without throwing, so callers can check it before relying on the
	 * dialog.
	 */
	public boolean created = false;

	// Send agreement result message.
	public static void sendAgreementMsg(boolean result) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1011);
		EvtHelper.nativePostMsgInt(result ? 1 : 0);
		EvtHelper.nativeEndPostMsg();
	}

	public AgreementDialog(Activity act, String url, int flags, float scale) {
		super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = act;
		this.url = url;
		this.flags = flags;
		this.scale = scale;
	}

	private int dpToPx(float dp) {
		// Convert the dps to pixels, based on density scale
		float density = getContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Immersive sticky mode keeps the bars hidden and lets a swipe show them only briefly; below
	 * KitKat nothing is changed.
	 */
	private void hideSystemUi(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					// hide nav bar
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					// hide status bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void addWebView(WebView webView) {
		LinearLayout container = (LinearLayout) this
				.findViewById(R.id.fg_bind_mobile);
		// Child 1 of the inflated container is replaced, and the WebView takes the same position,
		// so the layout must have at least two children there.
		container.removeViewAt(1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 with a wrap-content height lets the page fill whatever space its siblings
		// leave.
		lp.weight = 1;
		lp.topMargin = dpToPx(3);
		lp.leftMargin = dpToPx(3);
		lp.rightMargin = dpToPx(3);
		lp.gravity = Gravity.CENTER;
		container.addView(webView, 1, lp);
		// Example: with scale 10 on a screen of density 3.0 the page starts scrolled down 30 px.
		webView.setScrollY(dpToPx(this.scale));
	}

	@Override
	public void dismiss() {
		// Sent before the window closes, and the value is 1 whichever path called dismiss.
		AgreementDialog.sendAgreementMsg(true);
		EvtHelper.sAgreementDlg = null;
		super.dismiss();
		if (webView != null) {
			// A failure in destroy is logged and swallowed so dismissal still completes.
			try {
				webView.destroy();
				webView = null;
			} catch (Exception e) {
				Log.e("xgame-log", e.toString());
			} catch (Error e) {
				Log.e("xgame-log", e.toString());
			}
		}
	}

	public void setupWebView() {
		final WebView webView = new WebView(getContext());
		WebSettings settings = webView.getSettings();
		// Example: flags 0x19 turns JavaScript on, leaves bit 2 clear so long presses are
		// consumed, and picks cache-only because 0x10 is checked before 0x08.
		settings.setJavaScriptEnabled((this.flags & 1) != 0);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// Images in the page are not loaded automatically.
		settings.setLoadsImagesAutomatically(false);
		if ((this.flags & 0x10) != 0) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else if ((this.flags & 0x08) != 0) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else if ((this.flags & 0x04) != 0) {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		if ((this.flags & 2) == 0) {
			webView.setLongClickable(true);
			// Returning true consumes the long press, so no selection or context menu appears.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("xgame-log", "--->onPageFinished " + url);
				if (!pageLoaded) {
					pageLoaded = true;
					// Uses the captured local view, which still refers to this page even if the
					// field is later cleared.
					addWebView(webView);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("xgame-log", "--->shouldOverrideUrlLoading " + url);
				// Every link is loaded in this same view instead of leaving the dialog.
				view.loadUrl(url);
				return true;
			}
		});

		this.webView = webView;
		// The view isn't attached yet; it enters the layout only when onPageFinished fires.
		webView.loadUrl(this.url);
	}

	public void adjustWindowSize() {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.gravity = Gravity.CENTER;
		// Here let the dialog be proportional to the screen size.
		p.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
		p.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.95f);
		getWindow().setAttributes(p);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure while inflating or wiring the views is logged and leaves created false
		// instead of crashing.
		try {
			getWindow().setBackgroundDrawableResource(R.drawable.evt_dlg_bg_round);
			setContentView(getLayoutInflater().inflate(R.layout.evt_agreement_dialog, null));
	
			View btn = findViewById(R.id.fg_net_again);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
	
			setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Records in EvtHelper that the back key closed the dialog, before dismiss
						// posts the result.
						EvtHelper.sIsBackPressed = true;
						dismiss();
						return true;
					}
	
					return false;
				}
			});
			setCanceledOnTouchOutside(false);
			EvtHelper.sAgreementDlg = this;
			created = true;
		} catch (Exception e) {
			Log.e("xgame-log", e.toString());
		} catch (Error e) {
			Log.e("xgame-log", e.toString());
		}
	}

	@Override
	public void show() {
		// The window is not focusable while it is added, so showing it doesn't bring the system
		// bars back; focus is restored afterwards so the key listener still receives the back key.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		hideSystemUi(getWindow().getDecorView());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
