/*
 * Checks, on each call, whether the database and the mail server's SMTP and IMAP ports answer, and
 * returns one DaemonStatus for each, in that order. The database is tested with a connection's
 * isValid, and each port by opening a TCP connection. Each status records UP or DOWN, the error
 * message when an exception occurs, and the time spent. The checks run one after another on the
 * calling thread, and nothing is cached.
 */
package com.evladex.go.health.service;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.health.domain.model.DaemonStatus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Checks the servers the program depends on: the database, and the mail server's SMTP and IMAP
 * ports (system settings "mail_host", "smtp_port", "imap_port"; localhost, 25 and 143 by default).
 */
@Service
public class HealthCheckService {

	/**
	 * In milliseconds for the socket connect; the database check divides it into seconds, 3000 /
	 * 1000 = 3.
	 */
	private static final int TIMEOUT_MILLIS = 3000;

	@Autowired
	private DataSource dataSource;

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * The status of each server, checked now.
	 */
	public List<DaemonStatus> healthCheck() {
		List<DaemonStatus> statuses = new ArrayList<>();
		statuses.add(checkDatabase());
		String mailHost = StringUtil.nvl(configProvider.getServiceConfig("mail_host"), "localhost");
		statuses.add(checkPort("smtp", mailHost, toPort(configProvider.getServiceConfig("smtp_port"), 25)));
		statuses.add(checkPort("imap", mailHost, toPort(configProvider.getServiceConfig("imap_port"), 143)));
		return statuses;
	}

	private DaemonStatus checkDatabase() {
		DaemonStatus status = new DaemonStatus("database", null, 0);
		long start = System.currentTimeMillis();
		try (Connection connection = dataSource.getConnection()) {
			// isValid takes seconds; a false result marks the status DOWN with no message.
			boolean valid = connection.isValid(TIMEOUT_MILLIS / 1000);
			status.setStatus(valid ? DaemonStatus.UP : DaemonStatus.DOWN);
			// The JDBC URL is reported as the host, and the port stays 0.
			status.setHost(connection.getMetaData().getURL());
		} catch (SQLException e) {
			status.setStatus(DaemonStatus.DOWN);
			status.setMessage(e.getMessage());
		}
		status.setElapsedMillis(System.currentTimeMillis() - start);
		return status;
	}

	private static DaemonStatus checkPort(String name, String host, int port) {
		DaemonStatus status = new DaemonStatus(name, host, port);
		long start = System.currentTimeMillis();
		try (Socket socket = new Socket()) {
			// Only the TCP handshake is tested, and no SMTP or IMAP greeting is read;
			// try-with-resources closes the socket.
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
			status.setStatus(DaemonStatus.UP);
		} catch (IOException e) {
			status.setStatus(DaemonStatus.DOWN);
			status.setMessage(e.getMessage());
		}
		status.setElapsedMillis(System.currentTimeMillis() - start);
		return status;
	}

	private static int toPort(String value, int defaultPort) {
		try {
			// Blank or non-numeric settings fall back to the default, e.g. ' 587 ' gives 587 and
			// 'abc' gives 25 for SMTP.
			return StringUtil.isEmpty(value) ? defaultPort : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultPort;
		}
	}
}
