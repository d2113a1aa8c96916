/*
 * Gives a system admin read-only views of system configuration: the registered nodes, disk space
 * where this node keeps attachments, licence packs and mail security settings. Every public method
 * first calls checkSystemAdmin, so any other requester gets UnauthorizedException before anything
 * is read. Values come from the host repository, the ConfigProvider service configuration and the
 * local file system. The class-level read-only transaction covers every method.
 */
package com.evladex.go.core.openapi2.service;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.domain.Host;
import com.evladex.go.core.openapi2.model.HostFileSystemV1Model;
import com.evladex.go.core.openapi2.model.LicensePackV1Model;
import com.evladex.go.core.openapi2.model.MailSecuritySettingV1Model;
import com.evladex.go.core.openapi2.model.SimpleHostV1Model;
import com.evladex.go.core.repository.HostRepository;
import com.evladex.go.core.service.ConfigProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * System settings through the server API, for system admins: the nodes, the file system of this
 * node, the licence packs and the mail security settings.
 */
@Service
@Transactional(readOnly = true)
public class SystemConfigOpenApiService {

	@Autowired
	private HostRepository hostRepository;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private OpenApiRequesterService requesterService;

	/**
	 * The default is a relative path, so it resolves against the process working directory.
	 */
	@Value("${go.attach.dir:./data/attach}")
	private String attachDir;

	/** The registered nodes, by name. */
	public List<SimpleHostV1Model> getHostNames(Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		// Each host becomes an id, name and address, ordered by host name.
		return hostRepository.findAll(new Sort("hostName")).stream().map(host -> {
			SimpleHostV1Model model = new SimpleHostV1Model();
			model.setHostId(host.getHostId());
			model.setHostName(host.getHostName());
			model.setAddress(host.getAddress());
			return model;
		}).collect(Collectors.toList());
	}

	/**
	 * The space of the file system holding this node's attachments; hostName must name this node.
	 *
	 * @throws NotFoundException for another or an unknown node
	 */
	public HostFileSystemV1Model getHostFileSystemInfo(Long accountId, String hostName) {
		requesterService.checkSystemAdmin(accountId);
		String localName = ServiceEnvironmentHolder.getHostName();
		// Compares names without regard to case, so "NODE1" matches a host stored as "node1".
		boolean registered = hostRepository.findAll().stream().map(Host::getHostName).anyMatch(name -> name.equalsIgnoreCase(hostName));
		// The name must be non-empty, registered and this node's own name, so one node never
		// reports another node's disk.
		if (StringUtil.isEmpty(hostName) || !registered || !hostName.equalsIgnoreCase(localName)) {
			throw new NotFoundException("not this node: " + hostName);
		}
		File dir = new File(attachDir).getAbsoluteFile();
		// Walks up to the nearest existing ancestor, because File space queries on a missing path
		// return 0. For example, a missing data/attach falls back to data, or to the root.
		while (!dir.exists() && dir.getParentFile() != null) {
			dir = dir.getParentFile();
		}
		HostFileSystemV1Model model = new HostFileSystemV1Model();
		model.setHostName(localName);
		// Reports the configured path even when the space figures come from an ancestor.
		model.setPath(new File(attachDir).getAbsolutePath());
		model.setTotalSpace(dir.getTotalSpace());
		model.setFreeSpace(dir.getFreeSpace());
		model.setUsableSpace(dir.getUsableSpace());
		return model;
	}

	/** The licence packs the install registered (none without a licence). */
	public LicensePackV1Model getLicense(Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		LicensePackV1Model model = new LicensePackV1Model();
		String packs = configProvider.getServiceConfig(ConfigProvider.LICENSE_PACKS);
		if (StringUtil.isNotEmpty(packs)) {
			// Splits on commas, trims and drops empty entries, so " mobile, approval,,alliance "
			// gives [mobile, approval, alliance].
			model.setPacks(Arrays.stream(packs.split(",")).map(String::trim).filter(pack -> !pack.isEmpty()).collect(Collectors.toList()));
		}
		// These flags come from ConfigProvider itself and not from the pack list above.
		model.setMobile(configProvider.hasMobilePackLicense());
		model.setApproval(configProvider.hasApprovalPackLicense());
		model.setAlliance(configProvider.hasLicensePack(ConfigProvider.ALLIANCE_PACK));
		return model;
	}

	public MailSecuritySettingV1Model getMailSecuritySetting(Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		MailSecuritySettingV1Model model = new MailSecuritySettingV1Model();
		model.setSecureMail(isOn("mail_secure_mail"));
		model.setTlsRequired(isOn("mail_tls_required"));
		model.setForwardBlocked(isOn("mail_forward_blocked"));
		String maxAttach = configProvider.getServiceConfig("mail_max_attach_mb");
		try {
			// The value is trimmed before parsing, so " 25 " gives 25. An empty value gives null,
			// and so does a non-number such as "25MB", through the catch.
			model.setMaxAttachMb(StringUtil.isEmpty(maxAttach) ? null : Integer.valueOf(maxAttach.trim()));
		} catch (NumberFormatException e) {
			model.setMaxAttachMb(null);
		}
		return model;
	}

	private boolean isOn(String name) {
		String value = configProvider.getServiceConfig(name);
		// Only "on" or "true" count, in any case. A missing or other value reads as false.
		return "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}
}
