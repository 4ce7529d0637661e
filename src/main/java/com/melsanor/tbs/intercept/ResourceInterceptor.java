/*
 * Decides, request by request, whether a WebView load is answered by an ImageResponse. Only URLs
 * that pass UrlPatterns.isImageUrl and have no 'retry' query parameter are taken, and null is
 * returned for all others, which the WebView treats as a normal load.
 */
package com.melsanor.tbs.intercept;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melsanor.tbs.image.ImageResponse;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class ResourceInterceptor {
	private Context context;
	public ResourceInterceptor(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public WebResourceResponse interceptRequest(WebView webView, String imgUrl, Map<String, String> mHeaders) {
		WebResourceResponse response = null;
		// Requests carrying a "retry" parameter are left to the WebView itself
		String retry = Uri.parse(imgUrl).getQueryParameter("retry");
		if(TextUtils.isEmpty(retry) && UrlPatterns.isImageUrl(imgUrl)) {
			response = buildResponse(getContext(), imgUrl, mHeaders);
		}
		return response;
	}

	/**
	 * Builds with the interceptor's held context, as set by the constructor or setContext, rather
	 * than the context argument.
	 */
	public ImageResponse buildResponse(Context context, String imgUrl, Map<String, String> mHeaders){
		return new ImageResponse(getContext(), imgUrl, mHeaders);
	}
}
