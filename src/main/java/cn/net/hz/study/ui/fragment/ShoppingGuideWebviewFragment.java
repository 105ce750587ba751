/*
 * Shows one web page whose url lives in the fragment arguments, so a view built again after
 * recreation loads the latest url.
 */
package cn.net.hz.study.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page tab, such as the handouts. */
public class ShoppingGuideWebviewFragment extends Fragment {
    private static final String ARG_URL = "url";
    private WebView webView;

    public static ShoppingGuideWebviewFragment newInstance(String url) {
        ShoppingGuideWebviewFragment fragment = new ShoppingGuideWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh WebView is made each time the view is created; giving it a WebViewClient keeps
        // followed links inside it rather than handing them to another app.
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    /** Loads url now when the page is shown, else when it is. */
    public void setUrlAndLoad(String url) {
        // The url is stored first, so onCreateView picks it up even when no view exists yet.
        getArguments().putString(ARG_URL, url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
