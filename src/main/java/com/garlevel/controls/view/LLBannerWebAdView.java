/*
 * Shows a banner ad as HTML inside a WebView that starts hidden and becomes visible only once an
 * ad has loaded. Construction inflates the layout, picks a background banner, reads the
 * source-class and ad-code attributes and sets up the WebView. While the view is attached, a
 * broadcast receiver re-runs requestAdIfShow, which looks up the ad position off the UI thread,
 * sizes the view and fetches content. The static defaultBg map is shared by all instances, keyed
 * by source class.
 */
package com.garlevel.controls.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garlevel.R;
import com.garlevel.common.webview.ProxyBridge;
import com.garlevel.entity.GlobalAdsPositionItem;
import com.garlevel.entity.LLSize;
import com.garlevel.util.b_2;
import com.bratarel.android.lib.ui.BaseActivity;
import com.bratarel.android.lib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LLBannerWebAdView extends RelativeLayout {

	private final static int[] resID = new int[] { R.drawable.banner_1, R.drawable.banner_2, R.drawable.banner_3,
			R.drawable.banner_4, };
	/**
	 * Holds the last background index per source class, so the next view for that class takes the
	 * next banner in turn.
	 */
	public static Map<String, Integer> defaultBg = new HashMap<>();

	private String fromClass = null;
	WebView webview;
	String mAdCode;
	Activity mActivity;
	private OnAdLoadStatusListener onAdLoadStatusListener;

	public LLBannerWebAdView(Context context) {
		super(context);
		init(context, null);
	}

	public LLBannerWebAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setFromClass(String className) {
		fromClass = className;
	}

	/**
	 * Seeds a new Random with the current time on each call; the remainder by resID.length keeps
	 * the index within 0..3.
	 */
	private int getRandomIndex() {
		return Math.abs(new Random(System.currentTimeMillis()).nextInt()) % resID.length;
	}

	/**
	 * With no earlier entry a random banner is chosen; otherwise it steps one ahead and wraps,
	 * e.g. a stored 3 gives (3+1)%4 = 0.
	 */
	private int getBgIndexByFromclass(String fromClass) {
		Integer bg = defaultBg.get(fromClass);
		if (bg == null) {
			return getRandomIndex();
		}
		return (bg + 1) % resID.length;

	}

	private void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_garlevel_banner_ad_web_view, this);

		webview = (WebView) findViewById(R.id.webview);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GarleVelAd);
			int count = a.getIndexCount();
			for (int i = 0; i < count; i++) {
				// getIndex gives the attribute's position within R.styleable.GarleVelAd, which is
				// what the case labels match.
				int attr = a.getIndex(i);
				// 0: 来源类名, 1: 广告代码
				switch (attr) {
					case 0:
						fromClass = a.getString(attr);
						break;
					case 1:
						mAdCode = a.getString(attr);
						break;
					default:
						break;
				}
			}
			a.recycle();
		}

		// Falls back to this class's simple name, so views with no source class all share one
		// defaultBg entry.
		if (fromClass == null) {
			fromClass = getClass().getSimpleName();
		}

		int bgIdx = getBgIndexByFromclass(fromClass);
		LogUtils.e("LLBannerWebAdView", fromClass + "  " + bgIdx);
		setBackgroundResource(resID[bgIdx]);
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Recording the index here is what makes the next view for the same source class rotate to
		// a different banner.
		defaultBg.put(fromClass, bgIdx);
		setVisibility(View.GONE);
		// The context must be an Activity, and initWebView further casts it to BaseActivity; any
		// other context throws ClassCastException.
		mActivity = (Activity) context;
		initWebView(context);
	}

	private void initWebView(Context context) {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ProxyBridge proxy = new ProxyBridge(((BaseActivity) context), webview);
		// Exposes ProxyBridge to page scripts under the name proxyBridge.
		webview.addJavascriptInterface(proxy, "proxyBridge");

		// 设置客户端
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error hides the view again even though loadOnSuccess already showed it
				// before the content was loaded.
				LLBannerWebAdView.this.loadOnFaild(true);
			}
		});

	}

	private IntentFilter intentFilter;
	private BroadcastReceiver broadcastReceiver;
	private int adWidth;

	/**
	 * Receiver ,监听广告数据的更改
	 */
	private void initReceiver() {
		// Filter and receiver are built once and reused, so repeated attach/detach cycles register
		// the same receiver object.
		if (intentFilter == null) {
			intentFilter = new IntentFilter("com.garlevel.global.ads.data.changed");
		}
		if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					requestAdIfShow();
				}
			};
		}
		mActivity.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onAttachedToWindow() {
		initReceiver();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mActivity != null) {
			// Balances the registration made in onAttachedToWindow.
			mActivity.unregisterReceiver(broadcastReceiver);
		}
		// Dropping the entry means the next view for this source class starts from a random banner
		// again.
		defaultBg.remove(fromClass);
		super.onDetachedFromWindow();
	}

	final void loadOnFaild(boolean needSetVisibility) {
		if (needSetVisibility)
			setVisibility(View.GONE);
		if (onAdLoadStatusListener != null) {
			onAdLoadStatusListener.onLoadFailed(this);
		}
	}

	final void loadOnSuccess() {
		setVisibility(View.VISIBLE);
		if (onAdLoadStatusListener != null) {
			onAdLoadStatusListener.onLoadSuccess(this);
		}

	}

	public void requestAdIfShow() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The position lookup runs on a worker thread; results go back through
				// runOnUiThread because view changes must happen on the UI thread.
				final GlobalAdsPositionItem item = b_2.getAdPositionItemByPage(BusinessConsts.VIEW_GLOBAL_AD);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (item == null || item.getResources() == null) {// 没有广告位置
							loadOnFaild(true);
						} else {
							requestAdIfShow(item);
						}
					}
				});
			}
		}).start();

	}

	final void requestAdIfShow(GlobalAdsPositionItem item) {
		final String type = item.getStyle();
		final int width = item.getWidth();
		final int height = item.getHeight();
		setSize(width, height);
		// Layout params are set from the item's width and height before the request, so the view
		// already has its final size when shown.
		final Map<String, Object> params = b_2.a(type, new LLSize(width, height), mAdCode);
		com.garlevel.c.al.a(com.garlevel.c.ar.bP, "get", Object.class, params,
				new j_q.Response3Listener<Object, OnResponse<GlobalRes>, Throwable>() {
					@Override
					public void onResponse5(OnResponse<GlobalRes> response) {
						if (response.getData() == null) {
							loadOnFaild(true);
							return;
						}
						GlobalRes globalAd = response.getData();
						if (globalAd == null || globalAd.s == null || globalAd.s.size() == 0) {
							loadOnFaild(true);
						} else {
							// The view is made visible and listeners told of success before the
							// HTML is loaded; only the first entry of s is shown.
							loadOnSuccess();
							fillWebContent(globalAd.s.get(0).content);
						}

					}

					@Override
					public void onErrorResponse(Throwable error) {
						loadOnFaild(true);
					}
				});
	}

	/**
	 * @param content
	 *            实际显示内容
	 */
	final void fillWebContent(String content) {
		// Empty base URL and history URL; the content is treated as UTF-8 HTML.
		webview.loadDataWithBaseURL("", content, "text/html;charset=UTF-8", "utf-8", "");
	}

	public void setOnAdLoadStatusListener(OnAdLoadStatusListener onAdLoadStatusListener) {
		this.onAdLoadStatusListener = onAdLoadStatusListener;
	}

	public static interface OnAdLoadStatusListener {
		void onLoadSuccess(LLBannerWebAdView adForm);

		void onLoadFailed(LLBannerWebAdView adForm);
	}

	/**
	 * 
	 * @param aWidthDisplay
	 * @param aWidthWeb
	 * @param aHeightWeb
	 */
	public void setSize(float aWidthDisplay, float aWidthWeb, float aHeightWeb) {
		ViewGroup.LayoutParams parms = this.getLayoutParams();
		int screenWidth = com.garlevel.util.j.a(mActivity);
		parms.width = screenWidth;
		// 根据网页的比例计算自己的高度
		parms.height = (int) (screenWidth / aWidthWeb * aHeightWeb);
		this.setLayoutParams(parms);
	}

	/**
	 * 设置广告大小 若当前的adWidth 大于0 及之前已经设置过宽高,默认会按照之前的宽计算 否则以屏幕的宽为默认AdWidth
	 * 
	 * @param width
	 * @param height
	 */
	private void setSize(float width, float height) {
		// An adWidth of zero or less, the default, is replaced once by the width from j.a and then
		// kept for later calls.
		if (adWidth <= 0) {
			adWidth = com.garlevel.util.j.a(mActivity);
		}
		// getLayoutParams is only non-null after the view has layout params, such as after being
		// added to a parent.
		ViewGroup.LayoutParams parms = this.getLayoutParams();
		parms.height = (int) (adWidth / width * height);
		parms.width = adWidth;
		this.setLayoutParams(parms);
	}

	/**
	 * Takes effect only on the next setSize call; a value of zero or less lets setSize pick its
	 * own width.
	 */
	public void setAdWidth(int width) {
		adWidth = width;
	}

	public void setAdCode(String code) {
		mAdCode = code;
	}

	public String getAdCode() {
		return mAdCode;
	}
}
