package com.evladex.go.config.initializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.ServletContext;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes each messages bundle (classpath messages/messages*.properties) as JSON under the web
 * app's /resources/i18n/, for the pages' scripts.
 */
public class MessagePropertiesConverter {

	static final String BUNDLE_FOLDER = "messages";
	static final String TARGET_FOLDER = "/resources/i18n";

	public void convertJsonResources(ServletContext servletContext) throws IOException, URISyntaxException {
		URL folder = getClass().getClassLoader().getResource(BUNDLE_FOLDER);
		// The target folder has no real path until it exists, so it is found under the web app's own.
		String webApp = servletContext.getRealPath("/");
		if (folder == null || webApp == null) {
			throw new FileNotFoundException("no messages bundle or no web app folder");
		}
		File[] bundles = new File(folder.toURI()).listFiles((dir, name) -> name.endsWith(".properties"));
		File targetFolder = new File(webApp, TARGET_FOLDER);
		if (bundles == null || (!targetFolder.isDirectory() && !targetFolder.mkdirs())) {
			throw new FileNotFoundException(targetFolder.getPath());
		}
		ObjectMapper mapper = new ObjectMapper();
		for (File bundle : bundles) {
			Properties properties = new Properties();
			try (Reader reader = new InputStreamReader(bundle.toURI().toURL().openStream(), StandardCharsets.UTF_8)) {
				properties.load(reader);
			}
			String name = bundle.getName().replace(".properties", ".json");
			mapper.writeValue(new File(targetFolder, name), new TreeMap<>(properties));
		}
	}
}
