// Stand-in, not the real service: the document converter of the previews. Started by the tests, or on its own (see README.md).
package com.evladex.go.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the document converter (system setting "preview_converter_url", default
 * http://localhost:18098). GET /formats lists the extensions it converts; POST /convert?name={file
 * name} with the file as the body answers a zip of the preview: index.html always; for text also
 * document.pdf and pdfinfo.properties (pages, width, height); for an image also image.png. Text
 * becomes a page of its lines and a PDF of them; HTML keeps its text and plain structure tags
 * (no scripts, no attributes); images are drawn as PNG; Word, Excel and PowerPoint files give
 * their text when Apache POI is on the class path. JDK only otherwise; start it with
 * {@code java stubs/java/com/evladex/go/stubs/PreviewConverterStub.java [port]}.
 */
public class PreviewConverterStub {

	private static final Set<String> TEXT = new HashSet<>(Arrays.asList("txt", "csv", "log", "md", "json", "xml"));
	private static final Set<String> HTML_TYPES = new HashSet<>(Arrays.asList("html", "htm"));
	private static final Set<String> IMAGE = new HashSet<>(Arrays.asList("png", "jpg", "jpeg", "gif", "bmp"));
	private static final Set<String> OFFICE = new HashSet<>(Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx"));
	private static final Set<String> KEPT_TAGS = new HashSet<>(Arrays.asList("p", "br", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol",
			"li", "b", "i", "u", "strong", "em", "pre", "blockquote", "table", "tr", "td", "th", "div", "span", "hr"));
	private static final int PAGE_WIDTH = 595;
	private static final int PAGE_HEIGHT = 842;
	private static final int LINES_PER_PAGE = 54;
	private static final int LINE_LENGTH = 90;

	private final HttpServer server;

	private PreviewConverterStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/formats", this::formats);
		server.createContext("/convert", this::convert);
		server.start();
	}

	public static PreviewConverterStub start(int port) throws IOException {
		return new PreviewConverterStub(port);
	}

	public static void main(String[] args) throws IOException {
		PreviewConverterStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18098);
		System.out.println("document converter stand-in at " + stub.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static boolean hasPoi() {
		try {
			Class.forName("org.apache.poi.ooxml.extractor.ExtractorFactory");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private void formats(HttpExchange exchange) throws IOException {
		List<String> formats = new ArrayList<>(TEXT);
		formats.addAll(HTML_TYPES);
		formats.addAll(IMAGE);
		if (hasPoi()) {
			formats.addAll(OFFICE);
		}
		reply(exchange, 200, "text/plain", String.join(",", formats).getBytes(StandardCharsets.UTF_8));
	}

	private void convert(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String name = query != null && query.startsWith("name=") ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		byte[] body = readAll(exchange.getRequestBody());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			if (TEXT.contains(ext)) {
				String text = new String(body, StandardCharsets.UTF_8);
				entry(out, "index.html", page(name, "<pre>" + escape(text) + "</pre>"));
				List<String> lines = wrap(text);
				entry(out, "document.pdf", pdf(lines));
				int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
				entry(out, "pdfinfo.properties", ("pages=" + pages + "\nwidth=" + PAGE_WIDTH + "\nheight=" + PAGE_HEIGHT + "\n").getBytes(StandardCharsets.UTF_8));
			} else if (HTML_TYPES.contains(ext)) {
				entry(out, "index.html", page(name, cleanHtml(new String(body, StandardCharsets.UTF_8))));
			} else if (IMAGE.contains(ext)) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
				if (image == null) {
					reply(exchange, 422, "text/plain", "not an image".getBytes(StandardCharsets.UTF_8));
					return;
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				entry(out, "image.png", png.toByteArray());
				entry(out, "index.html", page(name, "<img src=\"image.png\" alt=\"" + escape(name) + "\">"));
			} else if (OFFICE.contains(ext) && hasPoi()) {
				entry(out, "index.html", page(name, "<pre>" + escape(officeText(body)) + "</pre>"));
			} else {
				reply(exchange, 415, "text/plain", ("cannot convert ." + ext).getBytes(StandardCharsets.UTF_8));
				return;
			}
		} catch (Exception e) {
			reply(exchange, 422, "text/plain", ("cannot convert: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(exchange, 200, "application/zip", zip.toByteArray());
	}

	/** The text of an Office file through POI's extractor (by reflection, so POI stays optional). */
	private static String officeText(byte[] body) throws Exception {
		Object extractor = Class.forName("org.apache.poi.ooxml.extractor.ExtractorFactory").getMethod("createExtractor", InputStream.class)
				.invoke(null, new ByteArrayInputStream(body));
		return (String) extractor.getClass().getMethod("getText").invoke(extractor);
	}

	/** The text of the HTML with only plain structure tags, without attributes, scripts or styles. */
	private static String cleanHtml(String html) throws IOException {
		StringBuilder clean = new StringBuilder();
		new ParserDelegator().parse(new StringReader(html), new HTMLEditorKit.ParserCallback() {
			private int skip;

			@Override
			public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position) {
				if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE || tag == HTML.Tag.TITLE) {
					skip++;
				} else if (KEPT_TAGS.contains(tag.toString())) {
					clean.append('<').append(tag).append('>');
				}
			}

			@Override
			public void handleEndTag(HTML.Tag tag, int position) {
				if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE || tag == HTML.Tag.TITLE) {
					skip--;
				} else if (KEPT_TAGS.contains(tag.toString())) {
					clean.append("</").append(tag).append('>');
				}
			}

			@Override
			public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int position) {
				if (tag == HTML.Tag.BR || tag == HTML.Tag.HR) {
					clean.append('<').append(tag).append('>');
				}
			}

			@Override
			public void handleText(char[] data, int position) {
				if (skip == 0) {
					clean.append(escape(new String(data)));
				}
			}
		}, true);
		return clean.toString();
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head>\n<body>\n" + body
				+ "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<String> wrap(String text) {
		List<String> lines = new ArrayList<>();
		for (String line : text.replace("\r\n", "\n").split("\n", -1)) {
			do {
				lines.add(line.substring(0, Math.min(LINE_LENGTH, line.length())));
				line = line.substring(Math.min(LINE_LENGTH, line.length()));
			} while (!line.isEmpty());
		}
		return lines;
	}

	/** A PDF of the lines in Helvetica, A4 pages of LINES_PER_PAGE lines. */
	private static byte[] pdf(List<String> lines) throws IOException {
		int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < pages; i++) {
			StringBuilder content = new StringBuilder("BT /F1 10 Tf 14 TL 50 " + (PAGE_HEIGHT - 60) + " Td\n");
			for (String line : lines.subList(i * LINES_PER_PAGE, Math.min(lines.size(), (i + 1) * LINES_PER_PAGE))) {
				content.append('(').append(pdfText(line)).append(") Tj T*\n");
			}
			content.append("ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
		}
		int xref = out.size();
		write(out, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			write(out, String.format("%010d 00000 n \n", offset));
		}
		write(out, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	/** Latin-1 text for a PDF string: other characters become "?", and \ ( ) are escaped. */
	private static String pdfText(String line) {
		StringBuilder text = new StringBuilder();
		for (char c : line.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')') {
				text.append('\\').append(c);
			} else {
				text.append(c >= 32 && c < 256 && c != 127 ? c : '?');
			}
		}
		return text.toString();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void entry(ZipOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
