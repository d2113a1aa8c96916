package com.evladex.go.core.component.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.JdbcTemplateConfig;
import com.evladex.go.core.repository.JdbcTemplateConfigRepository;

/**
 * The JdbcTemplates of the outside databases the saved connections name. refresh() reopens them
 * all from the saved connections and remembers which opened.
 */
@Component
public class JdbcTemplateFactory {

	private static final Logger log = LoggerFactory.getLogger(JdbcTemplateFactory.class);

	@Autowired
	private JdbcTemplateConfigRepository configRepository;

	private volatile Map<String, JdbcTemplate> templates = new ConcurrentHashMap<>();
	/** Connection name to the reason it did not open at the last refresh (null when it opened). */
	private volatile Map<String, String> errors = new ConcurrentHashMap<>();

	/**
	 * Opens every saved connection; throws IOException when one does not open (the others are
	 * ready).
	 */
	public synchronized void refresh() throws IOException {
		Map<String, JdbcTemplate> opened = new ConcurrentHashMap<>();
		Map<String, String> failed = new LinkedHashMap<>();
		for (JdbcTemplateConfig config : configRepository.findAll()) {
			DriverManagerDataSource dataSource = new DriverManagerDataSource(config.getUrl(), config.getUsername(), config.getPassword());
			try (Connection connection = dataSource.getConnection()) {
				if (!connection.isValid(5)) {
					throw new SQLException("connection not valid");
				}
				opened.put(config.getName(), new JdbcTemplate(dataSource));
			} catch (SQLException e) {
				log.warn("database connection {} did not open: {}", config.getName(), e.getMessage());
				failed.put(config.getName(), e.getMessage());
			}
		}
		templates = opened;
		errors = new ConcurrentHashMap<>(failed);
		if (!failed.isEmpty()) {
			throw new IOException("database connections did not open: " + failed.keySet());
		}
	}

	/** The template of the named connection, as the last refresh opened it. */
	public JdbcTemplate getJdbcTemplate(String name) {
		JdbcTemplate template = templates.get(name);
		if (template == null) {
			throw new NotFoundException("no open database connection named " + name);
		}
		return template;
	}

	public boolean isConnected(String name) {
		return templates.containsKey(name);
	}

	/** Why the connection did not open at the last refresh, or null. */
	public String getError(String name) {
		return errors.get(name);
	}

	/** Forgets a deleted connection. */
	public void remove(String name) {
		templates.remove(name);
		errors.remove(name);
	}
}
