package com.evladex.go.core.service;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.domain.Host;
import com.evladex.go.core.repository.HostRepository;

/**
 * This node's host id: kept in a file of the node (setting go.host.file, default data/hostid
 * beside the attachments; without it the host name), and registered in the database with the
 * host name and the address other nodes reach it at (go.host.address, default localhost).
 */
@Service
public class HostService {

	private static final Logger log = LoggerFactory.getLogger(HostService.class);

	@Autowired
	private HostRepository hostRepository;

	@Value("${go.host.file:${go.attach.dir:./data/attach}/../hostid}")
	private String hostFile;

	@Value("${go.host.address:localhost}")
	private String hostAddress;

	@Value("${go.host.name:}")
	private String configuredHostName;

	@PostConstruct
	void init() {
		reloadHostId();
		syncHostIdWithDb();
	}

	/**
	 * Reads the host id from the node's file again (another process may have changed it).
	 */
	public void reloadHostId() {
		String hostName = StringUtil.nvl(configuredHostName, localHostName());
		String hostId = null;
		File file = hostIdFile();
		if (file.isFile()) {
			try {
				hostId = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
			} catch (IOException e) {
				log.warn("host id file {} not readable", file, e);
			}
		}
		ServiceEnvironmentHolder.set(StringUtil.nvl(hostId, hostName), hostName);
	}

	/**
	 * Gives this node a new host id (letters, digits, '-', '_' and '.') and keeps it in its file.
	 */
	public void updateHostId(String hostId) {
		if (hostId == null || !hostId.trim().matches("[A-Za-z0-9._-]{1,64}")) {
			throw new BadRequestException("invalid host id: " + hostId);
		}
		File file = hostIdFile();
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), hostId.trim().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new InternalServerErrorException(e);
		}
		ServiceEnvironmentHolder.set(hostId.trim(), ServiceEnvironmentHolder.getHostName());
	}

	/**
	 * Registers this node under its host id; a registration of this host name under an older id
	 * goes.
	 */
	@Transactional
	public void syncHostIdWithDb() {
		String hostId = ServiceEnvironmentHolder.getHostId();
		String hostName = ServiceEnvironmentHolder.getHostName();
		for (Host old : hostRepository.findByHostNameIgnoreCase(hostName)) {
			if (!old.getHostId().equals(hostId)) {
				hostRepository.delete(old);
			}
		}
		Host host = hostRepository.findOne(hostId);
		if (host == null) {
			host = new Host(hostId, hostName, hostAddress);
		}
		host.setHostName(hostName);
		host.setAddress(hostAddress);
		host.setUpdatedAt(new Date());
		hostRepository.save(host);
	}

	/** The address other nodes reach the host at; localhost for an unknown host. */
	public String getAddress(String hostId) {
		Host host = hostId == null ? null : hostRepository.findOne(hostId);
		return host == null || StringUtil.isEmpty(host.getAddress()) ? "localhost" : host.getAddress();
	}

	private File hostIdFile() {
		return Paths.get(hostFile).toAbsolutePath().normalize().toFile();
	}

	private static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
