package com.evladex.go.core.component;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads what a web page tells of itself for a link preview: its Open Graph title, description and
 * image, else its title, description meta and first image.
 */
public final class HtmlParseHelper {

	private static final int TIMEOUT_MILLIS = 10000;

	private HtmlParseHelper() {
	}

	/** The page's url (where redirects ended), title, description and image (absolute); IOException if it is not read. */
	public static Map<String, String> getLinkMetaInfo(String url, String userAgent) throws IOException {
		Document page = Jsoup.connect(url).userAgent(userAgent == null ? "Mozilla/5.0" : userAgent).timeout(TIMEOUT_MILLIS).followRedirects(true).get();
		Map<String, String> meta = new HashMap<>();
		meta.put("url", page.location());
		meta.put("title", first(meta(page, "og:title"), page.title()));
		meta.put("description", first(meta(page, "og:description"), meta(page, "description")));
		Element image = page.selectFirst("meta[property=og:image]");
		Element img = page.selectFirst("img[src]");
		meta.put("image", image != null ? image.absUrl("content") : img == null ? null : img.absUrl("src"));
		return meta;
	}

	private static String meta(Document page, String name) {
		Element element = page.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
		return element == null ? null : element.attr("content");
	}

	private static String first(String value, String other) {
		return value == null || value.isEmpty() ? other : value;
	}
}
