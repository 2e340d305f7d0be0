/*
 * Fragment that shows a web page in a WebView. The page comes either from a direct url argument or
 * from a name turned into a site URL with the app version. Before loading, it copies stored cookie
 * and session strings into the WebView's cookie store for the API host. It sends non-http links to
 * other apps and shows a progress bar until loading is done. It passes page titles to the host
 * activity and lets the back key and back icon step through web history. Scripts in the page can
 * call into WebAppInterface under the name JS2Android.
 */
package com.garvinor.longnan.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvinor.http.BaseHttp;
import com.garvinor.longnan.R;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.utils.PreferencesUtil;

/**
 * 展示H5的Fragment。
 */
public class H5Fragment extends BaseFragment {

    /**
     * These keys must stay equal to H5Activity's keys, which are used to fill the arguments
     * bundle.
     */
    public static final String EX_URL = "url";
    public static final String EX_NAME = "name";

    private View mView;
    private ProgressBar mView_loading;
    private WebView mWeb_detail;
    private String mUrl;

    /**
     * 初始化View
     */
    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_h5, null);
        // initView must run before getData, because getData uses the WebView that initView looks
        // up.
        initView();
        getData();
        return mView;
    }

    private void initView() {

        mView_loading = (ProgressBar) mView.findViewById(R.id.view_loading);
        mWeb_detail = (WebView) mView.findViewById(R.id.webView);
        // 去除WebView侧边滚动条
        mWeb_detail.setVerticalScrollBarEnabled(false);
        mWeb_detail.setHorizontalScrollBarEnabled(false);
        WebSettings mSettings = mWeb_detail.getSettings();
        // 如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        mSettings.setJavaScriptEnabled(true);
        // 设置是否开启缩放功能
        mSettings.setBuiltInZoomControls(false);
        // 允许接触文件,加载本地html使用
        mSettings.setAllowFileAccess(true);
        mSettings.setPluginState(WebSettings.PluginState.ON);
        // Lets page scripts open windows without a user gesture.
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //增加js接口，h5可以调用本地接口
        mWeb_detail.addJavascriptInterface(new WebAppInterface(getContext()), "JS2Android");
        // 默认不加载，是从网络读取，没网读取不了，显示不了图片
        mSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, http resources inside https pages are blocked.
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 同步cookie
        String token = PreferencesUtil.getString(getContext(), "CookieAll");
        String session = PreferencesUtil.getString(getContext(), "session");
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are only replaced when both strings are stored; otherwise the WebView keeps
        // whatever cookies it already has.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(session)) {
            // Session cookies are cleared first, so stale login cookies do not sit next to the new
            // ones.
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(BaseHttp.HOST, token); // 指定要修改cookies的URL
            cookieManager.setCookie(BaseHttp.HOST, session);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 获取传递进来的数据
     */
    private void getData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String parameter_url = bundle.getString(EX_URL);
            String name = bundle.getString(EX_NAME);
            String version = MyApplication.getVersionName();
            // A direct URL wins over a name; for example, name "news" with version "1.0.3" gives
            // HOST + "h5/?name=news&version=1.0.3".
            if (!TextUtils.isEmpty(parameter_url)) {
                mUrl = parameter_url;
            } else if (!TextUtils.isEmpty(name)) {
                mUrl = BaseHttp.HOST + "h5/?name=" + name + "&version=" + version;
            }
            // If neither argument is given, nothing loads and no clients or key listener are
            // attached.
            if (!TextUtils.isEmpty(mUrl)) {
                mWeb_detail.loadUrl(mUrl); // 使用webView加载url
                mWeb_detail.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean ret = false;
                        if (url != null) {
                            try {
                                // Links with other schemes are handed to the system through
                                // ACTION_VIEW, and returning true stops the WebView from loading
                                // them.
                                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                    ret = true;
                                } else {
                                    view.loadUrl(url);
                                    ret = super.shouldOverrideUrlLoading(view, url);
                                }
                            } catch (Exception e) {
                                // No app handles the scheme: the page stays, with no error page.
                                ret = true;
                            }
                        }
                        // A null URL returns false, which leaves the WebView to handle it by
                        // default.
                        return ret;
                    }
                });

                mWeb_detail.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        // The bar stays visible until progress reaches 100.
                        if (newProgress < 100) {
                            mView_loading.setVisibility(View.VISIBLE);
                        } else {
                            mView_loading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        ((BaseAutoActivity) getActivity()).setTitle(title);
                    }
                });

                // 监听后退事件
                mWeb_detail.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back is consumed only while the page has history; otherwise the activity
                        // handles it.
                        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb_detail.canGoBack()) {
                            mWeb_detail.goBack();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
    }

    /**
     * 后退事件
     */
    public void setBack() {

        // H5Activity calls this from its back icon: it goes back one page, or closes the activity
        // at the first page.
        if (mWeb_detail.canGoBack()) {
            mWeb_detail.goBack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 供JS调用本地函数处理。
     */
    public class WebAppInterface {

        /**
         * This is the fragment's context, taken when the WebView is set up; it is used to build
         * intents.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * 商品详情。
         */
        @JavascriptInterface
        public void detailProduct(String pid) {
            // The page's product id is passed to the detail screen as the "id" extra.
            startActivity(new Intent(mContext, ProductDetailActivity.class).putExtra("id", pid));
        }

        /**
         * 邀请好友。
         */
        @JavascriptInterface
        public void inviteFriends() {
            // Called on the WebView's JS thread; the share menu can only be shown on the main one.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((H5Activity) getActivity()).share();
                }
            });
        }

    }
}
