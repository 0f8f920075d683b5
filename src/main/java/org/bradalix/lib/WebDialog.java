/*
 * A full-screen translucent dialog that loads a URL in a WebView and offers back, forward, reload
 * and close buttons from an inflated layout. onCreate wires the buttons and the back key, then
 * records the live dialog in sInstance. initWebView builds the WebView from the mFlags bits and
 * starts loading; the view replaces the layout's first child only after the first page finishes.
 * dismiss posts a close message to the native side, clears sInstance and destroys the WebView.
 * show applies immersive system UI flags while the window is still unfocusable.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jyonlinewsttxxb.ggws.R;

public class WebDialog extends Dialog {
	/**
	 * Set only at the end of a successful onCreate and cleared in dismiss.
	 */
	public static WebDialog sInstance = null;
	
	private String mUrl;
	private int mFlags;
	private WebView mWebView;
	private ImageButton mBackButton;
	private ImageButton mForwardButton;
	
	/**
	 * True only if all of onCreate's setup ran without throwing.
	 */
	public boolean mIsCreated = false;
	/**
	 * Decides whether onPageFinished inserts the view (first page) or only refreshes the
	 * navigation buttons (later pages).
	 */
	private boolean mIsPageLoaded = false;
	
	/**
	 * Posts tag 1012 followed by 1 for a user close or 0 otherwise; dismiss always passes true,
	 * including for the back key.
	 */
	public static void postCloseMessage(boolean byUser) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1012);
		EvtHelper.nativePostMsgInt(byUser ? 1 : 0);
		EvtHelper.nativeEndPostMsg();
	}
	
	public WebDialog(Activity activity, String url, int flags) {
		// This theme gives a translucent, full-screen dialog with no title bar.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		mUrl = url;
		mFlags = flags;
	}
	
    private void applySystemUiFlags(View view) {
        // Below KITKAT no flags are applied, since IMMERSIVE_STICKY needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    
	private void addWebViewToLayout(WebView webView) {
		// The first child of R.id.goback is removed and the WebView takes index 0, sharing
		// leftover space along the layout's orientation through weight 1.
		LinearLayout layout = (LinearLayout)findViewById(R.id.goback);
		layout.removeViewAt(0);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p.weight = 1.0f;
		p.gravity = Gravity.CENTER;
		
		// Both side margins equal the notch height when it is positive, else 0; for example, notch
		// 80 gives 80 on the left and 80 on the right.
		int notchMargin = EvtHelper.mScreenNotchHeight > 0 ? EvtHelper.mScreenNotchHeight : 0;
		
		p.leftMargin = notchMargin;
		p.rightMargin = notchMargin;
		
		layout.addView(webView, 0, p);
	}
	
	private void updateNavButtons() {
		// Runs only for pages after the first, so both buttons stay disabled until a second page
		// finishes.
		if (mWebView != null) {
			mBackButton.setEnabled(mWebView.canGoBack());
			mForwardButton.setEnabled(mWebView.canGoForward());
		}
	}
	
    @Override
    public void dismiss() {
		// The close message is sent before super.dismiss and before the WebView is destroyed; the
		// close button and the back key both end up here.
		postCloseMessage(true);
		sInstance = null;
        
		super.dismiss();
      
		// On success mWebView is set to null, which turns the button handlers into no-ops.
		if (mWebView != null) {
			try {
				mWebView.destroy();
				mWebView = null;
			}
			catch (Exception | Error e) {
				Log.e("xgame-log", e.toString());
			}
		} 	
    }
    
    public void onPostShow() {
    }
    
	public void initWebView() {
        final WebView webView = new WebView(getContext());
        WebSettings webSettings = webView.getSettings();
       
        // bit 0x1: disable JavaScript; 0x10 / 0x8 / 0x4: cache mode; 0x2: swallow long clicks
        webSettings.setJavaScriptEnabled((mFlags & 1) == 0);
        // Cache bits are tested from highest to lowest, so 0x10 beats 0x8 and 0x4; for example,
        // flags 0x0C give LOAD_CACHE_ELSE_NETWORK.
        if ((mFlags & 0x10) != 0) {
        	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        else if ((mFlags & 8) != 0) {
        	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        else if ((mFlags & 4) != 0) {
        	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        else {
        	webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        
        if ((mFlags & 2) != 0) {
            webView.setLongClickable(true);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long click, so the WebView does no default
                    // long-press handling.
                    return true;
                }
           });
        }
        
        webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("xgame-log", "--->onPageFinished " + url);
            	
				// Until the first page finishes, the layout's placeholder stays in place and the
				// loading view remains detached.
				if (!mIsPageLoaded) {
					mIsPageLoaded = true;
					addWebViewToLayout(webView);
				}
				else {
					updateNavButtons();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("xgame-log", "--->shouldOverrideUrlLoading " + url);
				// Returning false lets the WebView load every link itself.
				return false;
			}
		});
        
        mWebView = webView;
        // Loading starts while the view is still detached; onPageFinished attaches it.
        webView.loadUrl(mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Any failure during setup is only logged, which leaves mIsCreated false and sInstance
        // unset.
        try {
	        setContentView(getLayoutInflater()
	        		.inflate(R.layout.evt_fullscreen_web_dialog, null));
	        
	        mBackButton = (ImageButton)findViewById(R.id.fg_my_point);
	        mForwardButton = (ImageButton)findViewById(R.id.fg_mygift);
	        mBackButton.setEnabled(false);
	        mForwardButton.setEnabled(false);
	        
	        mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView != null) {
						mWebView.goBack();
					}
				}
			});
	        
	        mForwardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView != null) {
						mWebView.goForward();
					}
				}
			});
	        
	        findViewById(R.id.fg_net_click).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView != null) {
						mWebView.reload();
					}
				}
			});
	        
	        findViewById(R.id.fg_my_wallet).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebDialog.this.dismiss();
				}
			});
	        
	        setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Records the back press in EvtHelper before dismissing; returning true
						// stops the dialog's default cancel.
						EvtHelper.sIsBackPressed = true;
						WebDialog.this.dismiss();
						return true;
					}
					return false;
				}
			});
	        
			sInstance = this;
			mIsCreated = true;
        }
        catch (Exception | Error e) {
        	Log.e("xgame-log", e.toString());
        }
    }
    
    @Override
	public void show() {
    	// Showing the window while it is unfocusable lets the immersive flags be set before it
    	// takes focus; clearing the flag afterwards lets it receive input.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    	super.show();
        applySystemUiFlags(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
