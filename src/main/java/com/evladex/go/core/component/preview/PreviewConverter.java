package com.evladex.go.core.component.preview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.exception.ServiceRuntimeException;
import com.evladex.go.core.service.ConfigProvider;

/**
 * The client of the document converter at the system setting "preview_converter_url" (default
 * http://localhost:18098): GET /formats lists the extensions it converts, POST /convert?name=
 * with the file as the body answers the preview as a zip (index.html and the files it uses).
 */
@Component
public class PreviewConverter {

	private static final Logger log = LoggerFactory.getLogger(PreviewConverter.class);

	static final String DEFAULT_URL = "http://localhost:18098";
	private static final int CONNECT_TIMEOUT_MILLIS = 5_000;
	private static final int READ_TIMEOUT_MILLIS = 120_000;

	@Autowired
	private ConfigProvider configProvider;

	/** Whether the converter makes previews of files with the extension; false when it does not answer. */
	public boolean checkConvertible(String fileExt) {
		if (StringUtil.isEmpty(fileExt)) {
			return false;
		}
		try {
			HttpURLConnection connection = open("/formats");
			if (connection.getResponseCode() != 200) {
				return false;
			}
			String formats;
			try (InputStream in = connection.getInputStream()) {
				formats = new String(readAll(in), "UTF-8");
			}
			return Arrays.asList(formats.trim().toLowerCase(Locale.ROOT).split("\\s*,\\s*")).contains(fileExt.toLowerCase(Locale.ROOT));
		} catch (IOException e) {
			log.warn("document converter not reached: {}", e.toString());
			return false;
		}
	}

	/** Converts the file (named fileName) into the folder target; ServiceRuntimeException if it can not. */
	public void convert(File source, String fileName, File target) {
		try {
			HttpURLConnection connection = open("/convert?name=" + URLEncoder.encode(fileName, "UTF-8"));
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = connection.getOutputStream()) {
				Files.copy(source.toPath(), out);
			}
			if (connection.getResponseCode() != 200) {
				throw new ServiceRuntimeException("the converter did not convert " + fileName + ": " + connection.getResponseCode());
			}
			unzip(connection.getInputStream(), target);
		} catch (IOException e) {
			throw new ServiceRuntimeException("document converter failed for " + fileName, e);
		}
	}

	private HttpURLConnection open(String path) throws IOException {
		String url = StringUtil.nvl(configProvider.getServiceConfig("preview_converter_url"), DEFAULT_URL);
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceAll("/+$", "") + path).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		return connection;
	}

	/** Writes the zip's files under target; an entry that would leave it is refused. */
	private static void unzip(InputStream in, File target) throws IOException {
		File root = target.getCanonicalFile();
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File file = new File(root, entry.getName()).getCanonicalFile();
				if (!file.getPath().startsWith(root.getPath() + File.separator)) {
					throw new IOException("zip entry outside the preview folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
