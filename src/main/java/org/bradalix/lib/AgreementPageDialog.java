/*
 * Shows a list of agreement titles in a centered dialog; picking one loads its page in a WebView
 * and swaps it in place of the list. A row click sets selectedItem, puts a loading view into slot
 * 2 of the container and starts loadSelectedPage. onPageFinished then swaps the page in and clears
 * selectedItem, and the back button returns to the list and destroys the page. selectedItem is the
 * shared state: non-null means a page is still loading, which blocks further clicks and tells late
 * callbacks whether to act. dismiss, reached from the close button or the back key, posts message
 * 1011 with value 1, clears EvtHelper.sAgreementDlg and destroys any page.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jyonlinewsttxxb.ggws.R;

public class AgreementPageDialog extends Dialog {

	public static class AgreementItem {
		String title;
		String url;
		/**
		 * Used as the page's initial scroll in dp in showWebView, not as a font size.
		 */
		float textSize;
	}

	/**
	 * Builds one TextView row per title with a fixed pixel height and a text size in sp; getItem
	 * and getItemId carry nothing, as clicks are resolved by position against items.
	 */
	class ItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		String[] titles;
		int height;
		float textSize;
		
		ItemAdapter(String[] titles, Context context, int height, float textSize) {
			this.titles = titles;
			this.height = height;
			this.textSize = textSize;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = (TextView) inflater.inflate(R.layout.evt_agreement_item, parent, false);
			text.setText(this.titles[position]);
			ViewGroup.LayoutParams lp = text.getLayoutParams();
			// Height in px as computed in onCreate, overriding what the row layout declares.
			lp.height = this.height;
			text.setLayoutParams(lp);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
			return text;
		}
	}
	
	private Activity activity;
	private LinearLayout container;
	private ListView listView;
	private View loadingView;
	private Button backButton;
	private WebView webView;
	private AgreementItem[] items;
	/**
	 * The item whose page is loading; null when the list is idle or a page is already shown.
	 */
	private AgreementItem selectedItem;
	/**
	 * Bit 1 enables JavaScript, a clear bit 2 blocks long presses, and 0x10, 0x08 and 0x04 pick
	 * the cache mode in that order.
	 */
	private int flags;
	public boolean created = false;

	// Send agreement result message.
	public static void sendAgreementMsg(boolean result) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1011);
		EvtHelper.nativePostMsgInt(result ? 1 : 0);
		EvtHelper.nativeEndPostMsg();
	}

	public AgreementPageDialog(Activity act, AgreementItem[] items, int flags) {
		super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = act;
		this.items = items;
		this.flags = flags;
	}

	private int dpToPx(float dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	private void hideSystemUi(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private void showWebView(final WebView webView) {
		showContentView(webView, true);
		// Must run while selectedItem is still set, as the offset comes from its textSize;
		// onPageFinished clears it only after this call.
		webView.setScrollY(dpToPx(this.selectedItem.textSize));
	}

	/**
	 * Cancels only a page that is still loading; once selectedItem is null this leaves webView
	 * alone.
	 */
	private void stopLoadingPage() {
		if (this.selectedItem != null) {
			this.selectedItem = null;
			if (webView != null) {
				try {
					webView.stopLoading();
					webView.destroy();
				} catch (Exception e) {
					Log.e("xgame-log", e.toString());
				} catch (Error e) {
					Log.e("xgame-log", e.toString());
				}
				this.webView = null;
			}
		}
	}
	
	private void loadSelectedPage() {
		// Requires selectedItem to be set, as its url is loaded at the end.
		final WebView page = new WebView(getContext());
		WebSettings settings = page.getSettings();
		settings.setJavaScriptEnabled((this.flags & 1) != 0);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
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
			page.setLongClickable(true);
			page.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}

		page.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("xgame-log", "--->onPageFinished " + url);
				// A null selectedItem means the back button cancelled this load or the page is
				// already shown, so a late or repeated finish doesn't insert the view again.
				if (AgreementPageDialog.this.selectedItem != null) {
					showWebView(page);
					AgreementPageDialog.this.selectedItem = null;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("xgame-log", "--->shouldOverrideUrlLoading " + url);
				// Links open in this same view.
				view.loadUrl(url);
				return true;
			}
		});

		// Stored before loading so stopLoadingPage can stop and destroy it if the user goes back
		// mid-load.
		this.webView = page;
		page.loadUrl(this.selectedItem.url);
	}

	@Override
	public void dismiss() {
		// The value is 1 whichever path closes the dialog.
		AgreementPageDialog.sendAgreementMsg(true);
		EvtHelper.sAgreementDlg = null;
		super.dismiss();
		if (webView != null) {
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

	View getLoadingView() {
		// Inflated once and reused; it can be added again each time because showContentView
		// removes it from the container first.
		if (this.loadingView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.loadingView  = inflater.inflate(R.layout.evt_agreement_loading, null);
		}
		return this.loadingView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Failures are logged and leave created false instead of crashing.
		try {
			setContentView(getLayoutInflater().inflate(R.layout.evt_agreement_new, null));

			this.container = (LinearLayout) findViewById(R.id.fg_bind_mobile);
			this.listView = (ListView) findViewById(R.id.fg_bind_mobile_now);

			String[] titles = new String[items.length];
			for (int i = 0; i < items.length; ++i)
				titles[i] = items[i].title;

			// Rows are an eighth of the decor view's height but never under 50 dp, and text grows
			// with them up to 40 sp. Example: at density 2.0 hpxMin is 100 px, a 1080 px decor
			// view gives hpx 135, and textSize is 20*135/100 = 27 in integer math. If the decor
			// view isn't laid out yet its height is 0, so rows fall back to 100 px and 20 sp.
			int hpxMin = dpToPx(50);
			int hpx = Math.max((int) (activity.getWindow().getDecorView().getHeight() / 8.0f), hpxMin);
			int textSize = Math.min(40, 20 * hpx / hpxMin);
			listView.setAdapter(new ItemAdapter(titles, activity, hpx, textSize));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
					// Clicks are ignored while a page is loading.
					if (AgreementPageDialog.this.selectedItem == null) {
						if (index < items.length) {
							AgreementPageDialog.this.selectedItem = items[index];
							showContentView(getLoadingView(), false);
							loadSelectedPage();
							// The back button appears as soon as loading starts so the load can be
							// cancelled.
							backButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			this.backButton = (Button) findViewById(R.id.fg_bind_email);
			this.backButton.setVisibility(View.INVISIBLE);
			this.backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Once a page has finished, selectedItem is already null and stopLoadingPage
					// does nothing, so the page is destroyed and dropped here instead, once the
					// list has taken its place.
					stopLoadingPage();
					showContentView(listView, false);
					if (webView != null) {
						webView.destroy();
					}
					webView = null;
					// Hidden again so it shows only while a page is loading or shown.
					backButton.setVisibility(View.INVISIBLE);
				}
			});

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
						case KeyEvent.KEYCODE_BACK: {
							// Records in EvtHelper that the back key closed the dialog, before
							// dismiss posts the result.
							EvtHelper.sIsBackPressed = true;
							dismiss();
							return true;
						}
					}
					return false;
				}
			});

			setCanceledOnTouchOutside(false);
			EvtHelper.sAgreementDlg = this;
			// Set last, so it is true only if every step above succeeded.
			created = true;

		} catch (Exception e) {
			Log.e("xgame-log", e.toString());
		} catch (Error e) {
			Log.e("xgame-log", e.toString());
		}
	}

	void showContentView(View view, boolean isWebView) {
		// Slot 2 of the inflated container holds the list, the loading view or the page; whatever
		// is there is removed and the new view placed at the same index.
		this.container.removeViewAt(2);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		// The page fills the slot edge to edge, while the list and the loading view get 6 dp
		// margins.
		lp.topMargin = dpToPx(isWebView ? 0 : 6);
		lp.leftMargin = dpToPx(isWebView ? 0 : 6);
		lp.rightMargin = dpToPx(isWebView ? 0 : 6);
		lp.gravity = Gravity.CENTER;
		this.container.addView(view, 2, lp);
	}

	public void adjustWindowSize() {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.gravity = Gravity.CENTER;
		// Here let the dialog be proportional to the screen size.
		p.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.95f);
		p.width = Math.min((int) (p.height * 1.7f), (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f));
		getWindow().setAttributes(p);
	}

	@Override
	public void show() {
		// The window is not focusable while it is added, so showing it doesn't bring the system
		// bars back; focus is restored afterwards so the back key still arrives.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		hideSystemUi(getWindow().getDecorView());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
