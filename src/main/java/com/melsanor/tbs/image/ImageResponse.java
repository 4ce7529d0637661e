/*
 * Serves an intercepted image request from a file that Glide downloads, so the WebView receives
 * the bytes through Glide's loader and disk cache. The Context constructor starts the download at
 * once, sending request headers only when it has a network URL and a non-empty header map. getData
 * later blocks on that download and opens the file, and getMimeType works the type out from the
 * URL through UrlPatterns. The other constructors never set the download, so their data comes from
 * the base class.
 */
package com.melsanor.tbs.image;

import android.content.Context;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.Priority;
import com.welbefen.util.DensityUtils;
import com.melsanor.tbs.intercept.UrlPatterns;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

public class ImageResponse extends WebResourceResponse {
	private String url;
	private Context context;
	private FutureTarget<File> fileTarget;

	public ImageResponse() {
		super();
	}

	/**
	 * Width and height are the screen size capped at 1080 by 1920: a 1440x2560 screen asks for
	 * 1080x1920 and a 720x1280 one for 720x1280. Using the application context keeps the request
	 * from being tied to the lifecycle of the component that was passed in.
	 */
	public ImageResponse(Context context, String imageUrl, Map<String, String> mHeaders) {
		this.url = imageUrl;
		this.context = context;
		// With an empty or null map, or a URL that is not a network URL, the plain string is
		// loaded and any headers are dropped.
		if(URLUtil.isNetworkUrl(imageUrl) && mHeaders != null && mHeaders.size() > 0){
			LazyHeaders.Builder builder = new LazyHeaders.Builder();
			for (String key : mHeaders.keySet()) {
				builder.addHeader(key, mHeaders.get(key));
			}
			GlideUrl glideUrl = new GlideUrl(url, builder.build());
			fileTarget = Glide.with(this.context.getApplicationContext())
					.asFile().apply(new com.bumptech.glide.request.RequestOptions().priority(Priority.IMMEDIATE)).load(glideUrl)
					.submit(Math.min(1080, DensityUtils.getScreenWidth(context)), Math.min(1920, DensityUtils.getScreenHeight(context)));
		}else {
			fileTarget = Glide.with(this.context.getApplicationContext())
					.asFile().apply(new com.bumptech.glide.request.RequestOptions().priority(Priority.IMMEDIATE)).load(url)
					.submit(Math.min(1080, DensityUtils.getScreenWidth(context)), Math.min(1920, DensityUtils.getScreenHeight(context)));
		}
	}

	public ImageResponse(String mimeType, String encoding, InputStream data) {
		super(mimeType, encoding, data);
	}

	public ImageResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> responseHeaders, InputStream data) {
		super(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
	}

	@Override
	public String getMimeType() {
		return UrlPatterns.getMimeType(url);
	}

	@Override
	public InputStream getData() {
		// Blocks until the download finishes. Any failure falls back to the base class data,
		// including the NullPointerException raised when fileTarget was never set by one of the
		// other constructors. Each call opens a new stream on the downloaded file.
		InputStream inputStream;
		try {
			File file = fileTarget.get();
			inputStream = new FileInputStream(file);
		}catch (Exception e){
			e.printStackTrace();
			inputStream = super.getData();
		}
		return inputStream;
	}
}
