package com.evladex.go.core;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import com.evladex.go.config.CommonConfig;

/** The user side, the admin side and a shell share the database file. */
public class SharedDatabaseTest {

	@Test
	public void theProcessThatOpensTheDatabaseKeepsItOpenForTheOthers() throws Exception {
		Properties settings = new Properties();
		settings.load(getClass().getResourceAsStream("/go.properties"));
		File dir = Files.createTempDirectory("go-db").toFile();
		String url = settings.getProperty("go.db.url").replace("./data/", dir.getPath() + "/");
		new CommonConfig().dataSource(url, "sa", "").getConnection().close();
		// the lock file names this process's server until the process ends; a closed database removes it
		assertTrue(new File(dir, "go.lock.db").exists());
	}
}
