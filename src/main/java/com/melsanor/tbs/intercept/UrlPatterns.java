/*
 * Decides by regex what kind of file a URL points to, and turns that verdict into a MIME type, a
 * file extension or a resize-query URL. Each extension has four pattern strings, grouped into
 * per-type arrays. Every check compiles each pattern with CASE_INSENSITIVE and calls matches(), so
 * a pattern must cover the whole URL, and the check stops at the first hit. isImageUrl decides
 * which requests ResourceInterceptor intercepts and getMimeType gives ImageResponse its content
 * type, so changing a pattern changes both.
 */
package com.melsanor.tbs.intercept;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.regex.Pattern;

public class UrlPatterns {
	/**
	 * Bare form: anything that ends in the extension, optionally followed by '?' and one or more
	 * characters other than a double quote. So 'a/b.png', 'a/b.PNG' and 'a/b.png?w=1' match, but
	 * 'a/b.png#x' and 'a/b.pngx' do not. Because no scheme is required, any URL matching an
	 * http-prefixed pattern below also matches its bare twin.
	 */
	public static String pngPattern = ".*\\.png(\\?[^\\\"]+)?";
	public static String jpgPattern = ".*\\.jpg(\\?[^\\\"]+)?";
	public static String gifPattern = ".*\\.gif(\\?[^\\\"]+)?";
	public static String jpegPattern = ".*\\.jpeg(\\?[^\\\"]+)?";
	public static String bmpPattern = ".*\\.bmp(\\?[^\\\"]+)?";
	public static String mp3Pattern = ".*\\.mp3(\\?[^\\\"]+)?";
	public static String docPattern = ".*\\.doc(\\?[^\\\"]+)?";
	public static String docxPattern = ".*\\.docx(\\?[^\\\"]+)?";
	public static String xlsPattern = ".*\\.xls(\\?[^\\\"]+)?";
	public static String xlsxPattern = ".*\\.xlsx(\\?[^\\\"]+)?";
	public static String pptPattern = ".*\\.ppt(\\?[^\\\"]+)?";
	public static String pptxPattern = ".*\\.pptx(\\?[^\\\"]+)?";
	public static String pdfPattern = ".*\\.pdf(\\?[^\\\"]+)?";

	/**
	 * The lookahead pins the start of the URL to this host prefix without consuming it. The
	 * extension must then be followed by '/' and zero or more word characters before the optional
	 * query, as in prefix + '/x.JPG/small?v=2'. Despite the Upper names, the case-insensitive
	 * compile lets '.jpg/' match as well.
	 */
	public static String ossJpgUpperPattern = "(?=https:\\/\\/static\\.example).*\\.JPG/[\\w]*(\\?[^\\\"]+)?";
	public static String ossPngUpperPattern = "(?=https:\\/\\/static\\.example).*\\.PNG/[\\w]*(\\?[^\\\"]+)?";
	public static String ossGifUpperPattern = "(?=https:\\/\\/static\\.example).*\\.GIF/[\\w]*(\\?[^\\\"]+)?";
	public static String ossJpegUpperPattern = "(?=https:\\/\\/static\\.example).*\\.JPEG/[\\w]*(\\?[^\\\"]+)?";
	public static String ossBmpUpperPattern = "(?=https:\\/\\/static\\.example).*\\.BMP/[\\w]*(\\?[^\\\"]+)?";
	public static String ossMp3UpperPattern = "(?=https:\\/\\/static\\.example).*\\.MP3/[\\w]*(\\?[^\\\"]+)?";
	public static String ossDocUpperPattern = "(?=https:\\/\\/static\\.example).*\\.DOC/[\\w]*(\\?[^\\\"]+)?";
	public static String ossDocxUpperPattern = "(?=https:\\/\\/static\\.example).*\\.DOCX/[\\w]*(\\?[^\\\"]+)?";
	public static String ossXlsUpperPattern = "(?=https:\\/\\/static\\.example).*\\.XLS/[\\w]*(\\?[^\\\"]+)?";
	public static String ossXlsxUpperPattern = "(?=https:\\/\\/static\\.example).*\\.XLSX/[\\w]*(\\?[^\\\"]+)?";
	public static String ossPptUpperPattern = "(?=https:\\/\\/static\\.example).*\\.PPT/[\\w]*(\\?[^\\\"]+)?";
	public static String ossPptxUpperPattern = "(?=https:\\/\\/static\\.example).*\\.PPTX/[\\w]*(\\?[^\\\"]+)?";
	public static String ossPdfUpperPattern = "(?=https:\\/\\/static\\.example).*\\.PDF/[\\w]*(\\?[^\\\"]+)?";


	public static String httpsJpgUpperPattern = "(?=https:\\/\\/).*\\.JPG/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsPngUpperPattern = "(?=https:\\/\\/).*\\.PNG/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsGifUpperPattern = "(?=https:\\/\\/).*\\.GIF/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsJpegUpperPattern = "(?=https:\\/\\/).*\\.JPEG/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsBmpUpperPattern = "(?=https:\\/\\/).*\\.BMP/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsMp3UpperPattern = "(?=https:\\/\\/).*\\.MP3/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsDocUpperPattern = "(?=https:\\/\\/).*\\.DOC/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsDocxUpperPattern = "(?=https:\\/\\/).*\\.DOCX/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsXlsUpperPattern = "(?=https:\\/\\/).*\\.XLS/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsXlsxUpperPattern = "(?=https:\\/\\/).*\\.XLSX/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsPptUpperPattern = "(?=https:\\/\\/).*\\.PPT/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsPptxUpperPattern = "(?=https:\\/\\/).*\\.PPTX/[\\w]*(\\?[^\\\"]+)?";
	public static String httpsPdfUpperPattern = "(?=https:\\/\\/).*\\.PDF/[\\w]*(\\?[^\\\"]+)?";

	/**
	 * The lookahead accepts 'http' followed by any run of 's' and then '://'; the rest is the
	 * bare-form tail, so the extension must end the path or come just before the query.
	 */
	public static String httpJpgPattern = "(?=http[s]*:\\/\\/).*\\.jpg(\\?[^\\\"]+)?";
	public static String httpPngPattern = "(?=http[s]*:\\/\\/).*\\.png(\\?[^\\\"]+)?";
	public static String httpGifPattern = "(?=http[s]*:\\/\\/).*\\.gif(\\?[^\\\"]+)?";
	public static String httpJpegPattern = "(?=http[s]*:\\/\\/).*\\.jpeg(\\?[^\\\"]+)?";
	public static String httpBmpPattern = "(?=http[s]*:\\/\\/).*\\.bmp(\\?[^\\\"]+)?";
	public static String httpMp3Pattern = "(?=http[s]*:\\/\\/).*\\.mp3(\\?[^\\\"]+)?";
	public static String httpDocPattern = "(?=http[s]*:\\/\\/).*\\.doc(\\?[^\\\"]+)?";
	public static String httpDocxPattern = "(?=http[s]*:\\/\\/).*\\.docx(\\?[^\\\"]+)?";
	public static String httpXlsPattern = "(?=http[s]*:\\/\\/).*\\.xls(\\?[^\\\"]+)?";
	public static String httpXlsxPattern = "(?=http[s]*:\\/\\/).*\\.xlsx(\\?[^\\\"]+)?";
	public static String httpPptPattern = "(?=http[s]*:\\/\\/).*\\.ppt(\\?[^\\\"]+)?";
	public static String httpPptxPattern = "(?=http[s]*:\\/\\/).*\\.pptx(\\?[^\\\"]+)?";
	public static String httpPdfPattern = "(?=http[s]*:\\/\\/).*\\.pdf(\\?[^\\\"]+)?";

	/**
	 * Holds only the five image extensions; mp3 and the document types are left out, so isImageUrl
	 * returns false for them and ResourceInterceptor does not intercept such requests.
	 */
	public static String[] imagePatterns = new String[] {ossPngUpperPattern, ossJpgUpperPattern,
			ossJpegUpperPattern, ossGifUpperPattern, ossBmpUpperPattern, httpsPngUpperPattern,
			httpsJpgUpperPattern, httpsJpegUpperPattern, httpsGifUpperPattern, httpsBmpUpperPattern,
			jpgPattern, pngPattern, gifPattern, jpegPattern, bmpPattern, httpJpgPattern, httpPngPattern,
			httpGifPattern, httpJpegPattern, httpBmpPattern};

	/**
	 * Each per-type list holds the four forms of one extension and is tested through matchesAny by
	 * getMimeType and getFileExtension.
	 */
	public static String[] bmpPatterns = new String[] {ossBmpUpperPattern, httpsBmpUpperPattern,
			bmpPattern, httpBmpPattern};

	public static String[] pngPatterns = new String[] {ossPngUpperPattern, httpsPngUpperPattern,
			pngPattern, httpPngPattern};

	public static String[] jpegPatterns = new String[] {ossJpegUpperPattern, httpsJpegUpperPattern,
			jpegPattern, httpJpegPattern};

	public static String[] jpgPatterns = new String[] {ossJpgUpperPattern, httpsJpgUpperPattern,
			jpgPattern, httpJpgPattern};

	public static String[] gifPatterns = new String[] {ossGifUpperPattern, httpsGifUpperPattern,
			gifPattern, httpGifPattern};

	/**
	 * Despite the general name, this list holds only mp3 forms; isAudioUrl and isMp3Url both test
	 * it, so the two always agree.
	 */
	public static String[] audioPatterns = new String[] {ossMp3UpperPattern, httpsMp3UpperPattern,
			mp3Pattern, httpMp3Pattern};

	/**
	 * All seven document extensions in all four forms, 28 entries. In this class only isOfficeUrl
	 * reads it; getMimeType tests the per-type lists below one at a time instead.
	 */
	public static String[] officePatterns = new String[] {ossDocUpperPattern, ossDocxUpperPattern,
			ossXlsUpperPattern, ossXlsxUpperPattern, ossPptUpperPattern, ossPptxUpperPattern,
			ossPdfUpperPattern, httpsDocUpperPattern, httpsDocxUpperPattern, httpsXlsUpperPattern,
			httpsXlsxUpperPattern, httpsPptUpperPattern, httpsPptxUpperPattern,
			httpsPdfUpperPattern, docPattern, docxPattern, xlsPattern, xlsxPattern, pptPattern,
			pptxPattern, pdfPattern, httpDocPattern, httpDocxPattern, httpXlsPattern,
			httpXlsxPattern, httpPptPattern, httpPptxPattern, httpPdfPattern};

	public static String[] docPatterns = new String[] {ossDocUpperPattern, httpsDocUpperPattern,
			docPattern, httpDocPattern};

	public static String[] docxPatterns = new String[] {ossDocxUpperPattern, httpsDocxUpperPattern,
			docxPattern, httpDocxPattern};

	public static String[] xlsPatterns = new String[] {ossXlsUpperPattern, httpsXlsUpperPattern,
			xlsPattern, httpXlsPattern};

	public static String[] xlsxPatterns = new String[] {ossXlsxUpperPattern, httpsXlsxUpperPattern,
			xlsxPattern, httpXlsxPattern};

	public static String[] pptPatterns = new String[] {ossPptUpperPattern, httpsPptUpperPattern,
			pptPattern, httpPptPattern};

	public static String[] pptxPatterns = new String[] {ossPptxUpperPattern, httpsPptxUpperPattern,
			pptxPattern, httpPptxPattern};

	public static String[] pdfPatterns = new String[] {ossPdfUpperPattern, httpsPdfUpperPattern,
			pdfPattern, httpPdfPattern};


	public static boolean isImageUrl(String url){

		boolean isImage = false;
		for(int i=0;i < imagePatterns.length;i++) {
			if (Pattern.compile(imagePatterns[i], Pattern.CASE_INSENSITIVE).matcher(url).matches()) {
				isImage = true;
				break;
			}
		}
		return isImage;
	}

	public static boolean isAudioUrl(String url){
		boolean isAudio = false;
		for(int i=0;i < audioPatterns.length;i++) {
			if (Pattern.compile(audioPatterns[i], Pattern.CASE_INSENSITIVE).matcher(url).matches()) {
				isAudio = true;
				break;
			}
		}
		return isAudio;
	}

	public static boolean isOfficeUrl(String url){
		boolean isOffice = false;
		for(int i=0;i < officePatterns.length;i++) {
			if (Pattern.compile(officePatterns[i], Pattern.CASE_INSENSITIVE).matcher(url).matches()) {
				isOffice = true;
				break;
			}
		}
		return isOffice;
	}

	public static String getMimeType(String url){
		String postfix = null;
		if(isJpgUrl(url)){
			postfix = "image/" + "jpg";
		}else if(isPngUrl(url)){
			postfix = "image/" + "png";
		}else if(isGifUrl(url)){
			postfix = "image/" + "gif";
		}else if(isJpegUrl(url)){
			postfix = "image/" + "jpeg";
		}else if(isBmpUrl(url)){
			postfix = "image/" + "bmp";
		}else if(isMp3Url(url)){
			postfix = "audio/" + "mp3";
		}else if(isDocUrl(url)){
			postfix = "application/" + "msword";
		}else if(isDocxUrl(url)){
			postfix = "application/" + "vnd.openxmlformats-officedocument.wordprocessingml.document";
		}else if(isXlsUrl(url)){
			postfix = "application/" + "vnd.ms-excel";
		}else if(isXlsxUrl(url)){
			postfix = "application/" + "vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		}else if(isPptUrl(url)){
			postfix = "application/" + "vnd.ms-powerpoint";
		}else if(isPptxUrl(url)){
			postfix = "application/" + "vnd.openxmlformats-officedocument.presentationml.presentation";
		}else if(isPdfUrl(url)){
			postfix = "application/" + "pdf";
		}
		return postfix;
	}

	public static String getFileExtension(String url){
		String postfix = null;
		if(isJpgUrl(url)){
			postfix = "." + "jpg";
		}else if(isPngUrl(url)){
			postfix = "." + "png";
		}else if(isGifUrl(url)){
			postfix = "." + "gif";
		}else if(isJpegUrl(url)){
			postfix = "." + "jpeg";
		}else if(isBmpUrl(url)){
			postfix = "." + "bmp";
		}else if(isMp3Url(url)){
			postfix = "." + "mp3";
		}else if(isDocUrl(url)){
			postfix = "." + "doc";
		}else if(isDocxUrl(url)){
			postfix = "." + "docx";
		}else if(isXlsUrl(url)){
			postfix = "." + "xls";
		}else if(isXlsxUrl(url)){
			postfix = "." + "xlsx";
		}else if(isPptUrl(url)){
			postfix = "." + "ppt";
		}else if(isPptxUrl(url)){
			postfix = "." + "pptx";
		}else if(isPdfUrl(url)){
			postfix = "." + "pdf";
		}else {
			// Reached only when no known pattern matches; an empty or null result from the helper
			// becomes null rather than a lone '.'.
			String subtype = com.welbefen.common.util.file.FileUtils.getFileExtension(url);
			postfix = TextUtils.isEmpty(subtype) ? null : "." + subtype;
		}
		return postfix;
	}

	/**
	 * Shared by every per-type check. A null array yields false, and the loop stops at the first
	 * pattern that matches the whole URL. Each pattern is compiled again on every call.
	 */
	private static boolean matchesAny(String[] patterns, String url){
		boolean found = false;
		if(patterns != null) {
			for (String pattern : patterns) {
				if(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(url).matches()){
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public static boolean isGifUrl(String url){
		return matchesAny(gifPatterns, url);
	}

	public static boolean isJpgUrl(String url){
		return matchesAny(jpgPatterns, url);
	}

	public static boolean isPngUrl(String url){
		return matchesAny(pngPatterns, url);
	}

	public static boolean isJpegUrl(String url){
		return matchesAny(jpegPatterns, url);
	}

	public static boolean isBmpUrl(String url){
		return matchesAny(bmpPatterns, url);
	}

	public static boolean isMp3Url(String url){
		return matchesAny(audioPatterns, url);
	}

	/**
	 * The document checks are private and are reached only through getMimeType and
	 * getFileExtension.
	 */
	private static boolean isPdfUrl(String url) {
		return matchesAny(pdfPatterns, url);
	}

	private static boolean isPptxUrl(String url) {
		return matchesAny(pptxPatterns, url);
	}

	private static boolean isPptUrl(String url) {
		return matchesAny(pptPatterns, url);
	}

	private static boolean isXlsxUrl(String url) {
		return matchesAny(xlsxPatterns, url);
	}

	private static boolean isXlsUrl(String url) {
		return matchesAny(xlsPatterns, url);
	}

	private static boolean isDocxUrl(String url) {
		return matchesAny(docxPatterns, url);
	}

	private static boolean isDocUrl(String url) {
		return matchesAny(docPatterns, url);
	}

	// Appends an OSS resize instruction (target width) to network image URLs
	public static String resizeImageUrl(String imageUrl, int resize) {

		// Both checks use the URL as given, but the returned URL is trimmed. A URL that is not a
		// network URL or not an image comes back unchanged and untrimmed.
		if(URLUtil.isNetworkUrl(imageUrl)){
			if(UrlPatterns.isImageUrl(imageUrl)) {
				return imageUrl.trim() + (imageUrl.trim().contains("?") ? "&" : "?")
						+ "x-oss-process=image/resize,w_" + resize;
			}
		}

		return imageUrl;
	}
}
