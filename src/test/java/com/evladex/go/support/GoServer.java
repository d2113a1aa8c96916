/*
 * Starts the program once per JVM as two embedded Jetty servers, a user side and an admin side,
 * each a web app at /go told its side by an init parameter, both on one in-memory H2 database
 * filled from a SQL script once both are up. start sets the system properties the program reads
 * before any server starts, so the order of its steps matters; later calls return at once. userUrl
 * and adminUrl build addresses from each server's actual port, and execute lets tests change rows
 * in the shared database.
 */
package com.evladex.go.support;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.springframework.web.SpringServletContainerInitializer;

import com.evladex.go.config.initializer.GoAppInitializer;

/**
 * The program as its container starts it: an embedded Jetty per side (user and admin), each
 * started through GoAppInitializer on the web app folder, both on one H2 database in memory that
 * holds the installed-site fixture. Started once per test run.
 */
public final class GoServer {

	public static final String CONTEXT_PATH = "/go";
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
	 * short-lived connections here and in the tests all see the same data.
	 */
	static final String DB_URL = "jdbc:h2:mem:go-test;DB_CLOSE_DELAY=-1";

	private static Server userServer;
	private static Server adminServer;
	/**
	 * Relative to the working directory unless the go.webapp property gives another path.
	 */
	private static final String WEBAPP = System.getProperty("go.webapp", "src/main/webapp");

	private GoServer() {
	}

	public static synchronized void start() throws Exception {
		// The user server is the guard: once it has started, any later call from any test class
		// reuses both servers.
		if (userServer != null) {
			return;
		}
		System.setProperty("go.db.url", DB_URL);
		System.setProperty("go.log.dir", "target/logs");
		// A new temporary folder per run, so attachments, search and web folder data never carry
		// over between runs.
		java.nio.file.Path data = java.nio.file.Files.createTempDirectory("go-test");
		System.setProperty("go.attach.dir", data.resolve("attach").toString());
		System.setProperty("go.search.dir", data.resolve("search").toString());
		System.setProperty("go.webfolder.dir", data.resolve("webfolder").toString());
		// the message JSON is written at start, as on a clean checkout
		FileUtils.deleteDirectory(new File(WEBAPP, "resources/i18n"));
		userServer = startSide("user");
		adminServer = startSide("admin");
		loadFixture();
	}

	public static String userUrl(String path) {
		return "http://localhost:" + port(userServer) + CONTEXT_PATH + path;
	}

	public static String adminUrl(String path) {
		return "http://localhost:" + port(adminServer) + CONTEXT_PATH + path;
	}

	private static int port(Server server) {
		// Port 0 was asked for, so the real port is read back from the first connector after the
		// server has started.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static Server startSide(String service) throws Exception {
		// 0 asks for any free port, so parallel runs and busy machines don't clash.
		Server server = new Server(0);
		WebAppContext context = new WebAppContext();
		context.setContextPath(CONTEXT_PATH);
		// as under jetty:run: the web app folder, then the jars' META-INF/resources (Swagger UI's)
		context.setBaseResource(new ResourceCollection(new String[] {WEBAPP, GoServer.class.getClassLoader().getResource("META-INF/resources").toString()}));
		// Both servers run the same code; only this parameter tells the program which side it is.
		context.setInitParameter("go.profile.service", service);
		// Classes come from the test class path first, so the program and the tests share one copy
		// of each class and its static state.
		context.setParentLoaderPriority(true);
		context.setConfigurations(new Configuration[]{new WebXmlConfiguration(), new AnnotationConfiguration() {
			@Override
			public void configure(WebAppContext webApp) {
				ContainerInitializer spring = new ContainerInitializer(new SpringServletContainerInitializer(), null);
				spring.addApplicableTypeName(GoAppInitializer.class.getName());
				ContainerInitializer jsp = new ContainerInitializer(new JettyJasperInitializer(), null);
				webApp.setAttribute(AnnotationConfiguration.CONTAINER_INITIALIZERS, new java.util.ArrayList<>(java.util.Arrays.asList(jsp, spring)));
				StandardJarScanner jarScanner = new StandardJarScanner();
				jarScanner.setScanManifest(false);
				webApp.setAttribute("org.apache.tomcat.JarScanner", jarScanner);
				webApp.addBean(new ServletContainerInitializersStarter(webApp), true);
			}
		}});
		server.setHandler(context);
		server.start();
		// Jetty does not fail server.start() when the web app itself fails to deploy; it records
		// the error here, so it is rethrown to stop the run.
		if (context.getUnavailableException() != null) {
			throw new IllegalStateException(context.getUnavailableException());
		}
		return server;
	}

	private static void loadFixture() throws IOException, SQLException {
		String sql;
		try (InputStream in = GoServer.class.getResourceAsStream("/fixture/installed-site.sql")) {
			sql = new String(readAll(in), StandardCharsets.UTF_8);
		}
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", ""); Statement statement = connection.createStatement()) {
			// Splits at a semicolon ending a line, allowing spaces before the line break; whole
			// lines starting with -- are then removed, and pieces left empty are skipped, so
			// comment-only blocks run nothing.
			for (String line : sql.split(";\\s*\\n")) {
				String command = line.replaceAll("(?m)^--.*$", "").trim();
				if (!command.isEmpty()) {
					statement.execute(command);
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream; the loop copies each chunk until then.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs one SQL statement on the shared database (for tests that need another state). */
	public static void execute(String sql) throws SQLException {
		// A new connection per call; the close delay keeps the data after it closes.
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", ""); Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

}
