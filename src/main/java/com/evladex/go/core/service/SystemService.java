/*
 * Serves the system admin's screens from one bean: install state and licence packs, this node and
 * the cluster's hosts, mail server and data folders, outside database connections, background
 * admin job runs, and system-wide settings. Most settings are read and written as named system
 * settings through ConfigProvider; the structured ones are stored as JSON text by readSetting and
 * writeSetting. Methods that change system-wide state call checkSystemAdmin before any read or
 * write, so a non-admin session fails before any effect. Connection records live in the
 * repository, while their live state (connected, error) is asked of JdbcTemplateFactory by
 * connection name, so renames and deletions also drop the factory's entry under the old name.
 */
package com.evladex.go.core.service;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.type.InstallState;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.component.db.JdbcTemplateFactory;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.AdminJobItem;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.Host;
import com.evladex.go.core.domain.JdbcTemplateConfig;
import com.evladex.go.core.domain.SystemCompaniesUserStatModel;
import com.evladex.go.core.domain.model.AdminJobItemModel;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.ExtensionConfigModel;
import com.evladex.go.core.domain.model.InstallInfoModel;
import com.evladex.go.core.domain.model.JdbcTemplateConfigModel;
import com.evladex.go.core.domain.model.LicensePackModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.PasswordRulesModel;
import com.evladex.go.core.domain.model.SimpleHostModel;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.domain.model.SystemPasswordConfigModel;
import com.evladex.go.core.domain.model.TmwCollaborationModel;
import com.evladex.go.core.repository.AdminJobItemRepository;
import com.evladex.go.core.repository.AdminJobRepository;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.HostRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.repository.JdbcTemplateConfigRepository;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.mail.domain.model.MailDomainIndexfsModel;
import com.evladex.go.mail.domain.model.MailServerModel;
import com.evladex.go.mail.repository.MailDomainRepository;
import com.evladex.go.mail.service.ladmin.MailAdminClient;
import com.evladex.go.scheduler.service.QuartzSchedulerService;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The install state of the system. The install registers its licence and marks the system
 * installed; nothing else does.
 */
@Service
public class SystemService {

	/**
	 * Name of the system setting whose value "true" marks the system installed.
	 */
	public static final String INSTALLED = "installed";

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * This host, as the clients connected to it see it.
	 */
	public SimpleHostModel getSystemConnectionInfo() {
		// When the local host name cannot be resolved, the node still answers, as "localhost" with
		// the loopback address, instead of failing.
		try {
			InetAddress host = InetAddress.getLocalHost();
			return new SimpleHostModel(configProvider.getServiceConfig("host_id"), host.getHostName(), host.getHostAddress());
		} catch (UnknownHostException e) {
			return new SimpleHostModel(configProvider.getServiceConfig("host_id"), "localhost", InetAddress.getLoopbackAddress().getHostAddress());
		}
	}

	public boolean installed() {
		// Only the exact text "true" counts; an unset (null) setting or any other value means not
		// installed.
		return "true".equals(configProvider.getServiceConfig(INSTALLED));
	}

	// --- Outside database connections and background admin jobs (system admin) ---

	@Autowired
	private JdbcTemplateConfigRepository jdbcTemplateConfigRepository;

	@Autowired
	private JdbcTemplateFactory jdbcTemplateFactory;

	@Autowired
	private AdminJobRepository adminJobRepository;

	@Autowired
	private AdminJobItemRepository adminJobItemRepository;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * Saves an outside database connection (a new one when configId is null); its name is unique.
	 * A system admin's work; the factory opens it at the next refresh.
	 */
	@Transactional
	public JdbcTemplateConfigModel saveDBConfig(Long configId, JdbcTemplateConfigModel model) {
		checkSystemAdmin();
		// A URL must start with "jdbc:"; a missing model, name or URL is a 400 before any lookup.
		if (model == null || StringUtil.isEmpty(model.getName()) || StringUtil.isEmpty(model.getUrl()) || !model.getUrl().startsWith("jdbc:")) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// A null configId builds a new record; an unknown configId is a 404.
		JdbcTemplateConfig config = configId == null ? new JdbcTemplateConfig() : jdbcTemplateConfigRepository.findOne(configId);
		if (config == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		// Names are compared trimmed; a record found with the same id as config is the one being
		// edited, so keeping one's own name passes.
		JdbcTemplateConfig sameName = jdbcTemplateConfigRepository.findByName(model.getName().trim());
		if (sameName != null && !sameName.getId().equals(config.getId())) {
			throw new BadRequestException("database connection name taken already: " + model.getName());
		}
		// On a rename the factory drops its entry under the old name, so no live connection stays
		// behind under a name no record has.
		if (config.getName() != null && !config.getName().equals(model.getName().trim())) {
			jdbcTemplateFactory.remove(config.getName());
		}
		config.setName(model.getName().trim());
		config.setVendor(model.getVendor());
		config.setUrl(model.getUrl().trim());
		config.setUsername(model.getUsername());
		// A new connection always takes the given password; an edit keeps the stored one when the
		// model's password is null.
		if (configId == null || model.getPassword() != null) {
			config.setPassword(model.getPassword());
		}
		config.setDescription(model.getDescription());
		// New records get no update time; edits are stamped with the current time.
		config.setUpdatedAt(configId == null ? null : new Date());
		return toModel(jdbcTemplateConfigRepository.save(config));
	}

	@Transactional
	public void removeDBConfig(Long[] ids) {
		checkSystemAdmin();
		// A null array deletes nothing; the first unknown id stops the loop with a 404, after the
		// ids before it were handled in this call.
		for (Long id : ids == null ? new Long[0] : ids) {
			JdbcTemplateConfig config = jdbcTemplateConfigRepository.findOne(id);
			if (config == null) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
			}
			// The factory's entry goes first, by the record's name, then the record itself.
			jdbcTemplateFactory.remove(config.getName());
			jdbcTemplateConfigRepository.delete(config);
		}
	}

	/** The saved connections by name, each with how the last refresh opened it. */
	public List<JdbcTemplateConfigModel> getDBConfigs() {
		checkSystemAdmin();
		// Sorted by name ascending; toModel adds each connection's live state from the factory.
		return jdbcTemplateConfigRepository.findAll(new Sort(Sort.Direction.ASC, "name")).stream().map(this::toModel).collect(Collectors.toList());
	}

	/** The database vendors a connection may name: name, JDBC driver and URL form. */
	public List<Map<String, String>> getVendors() {
		// A fixed list, in this order; each entry is an ordered map so the keys come out as name,
		// driver, url.
		List<Map<String, String>> vendors = new ArrayList<>();
		vendors.add(vendor("H2", "org.h2.Driver", "jdbc:h2:<path or mem:name>"));
		vendors.add(vendor("MySQL", "com.mysql.cj.jdbc.Driver", "jdbc:mysql://<host>:3306/<database>"));
		vendors.add(vendor("MariaDB", "org.mariadb.jdbc.Driver", "jdbc:mariadb://<host>:3306/<database>"));
		vendors.add(vendor("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://<host>:5432/<database>"));
		vendors.add(vendor("Oracle", "oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@<host>:1521:<sid>"));
		vendors.add(vendor("MSSQL", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://<host>:1433;databaseName=<database>"));
		return vendors;
	}

	/**
	 * One page of admin job runs: the system's (system admins only) or the company's; sort holds
	 * "property direction".
	 */
	public PageModel<AdminJobStatusModel> getAdminJobs(boolean system, Long companyId, int page, int offset, String[] sort) {
		// Page numbers start at 0 and offset is the page size; with no usable sort the newest runs
		// (startedAt descending) come first.
		Pageable pageable = new PageRequest(page, offset, toSort(sort, "startedAt"));
		Page<AdminJob> jobs;
		if (system) {
			checkSystemAdmin();
			// System runs are the ones with no company id.
			jobs = adminJobRepository.findByCompanyIdIsNull(pageable);
		} else {
			jobs = adminJobRepository.findByCompanyId(companyId, pageable);
		}
		return new PageModel<>(jobs.getContent().stream().map(AdminJobStatusModel::new).collect(Collectors.toList()),
				new PageInfo(jobs.getNumber(), jobs.getSize(), jobs.getTotalElements()));
	}

	/** One page of a run's items: status "success", "fail" or "all". */
	public PageModel<AdminJobItemModel> getAdminJobItems(Long jobId, String status, int page, int offset, String[] sort) {
		Pageable pageable = new PageRequest(page, offset, toSort(sort, "id"));
		// Matching ignores case: "FAIL" and "fail" both give FAIL; a null status matches neither
		// branch nor "all", so it is rejected.
		AdminJobItem.ItemStatus itemStatus = "success".equalsIgnoreCase(status) ? AdminJobItem.ItemStatus.SUCCESS
				: "fail".equalsIgnoreCase(status) ? AdminJobItem.ItemStatus.FAIL : null;
		if (itemStatus == null && !"all".equalsIgnoreCase(status)) {
			throw new InvalidArgumentException("status must be success, fail or all");
		}
		// A null itemStatus here can only mean "all", so every item of the run is paged.
		Page<AdminJobItem> items = itemStatus == null ? adminJobItemRepository.findByJobId(jobId, pageable)
				: adminJobItemRepository.findByJobIdAndStatus(jobId, itemStatus, pageable);
		return new PageModel<>(items.getContent().stream().map(AdminJobItemModel::new).collect(Collectors.toList()),
				new PageInfo(items.getNumber(), items.getSize(), items.getTotalElements()));
	}

	/**
	 * Turns entries like "name desc" into orders: {"name desc", "id"} gives name DESC then id ASC,
	 * and an unknown direction such as "up" falls back to ASC.
	 */
	private static Sort toSort(String[] sort, String defaultProperty) {
		List<Sort.Order> orders = new ArrayList<>();
		for (String value : sort == null ? new String[0] : sort) {
			String[] parts = value.trim().split("\\s+");
			// Blank entries add no order, since a trimmed blank entry splits into one empty part.
			if (parts.length > 0 && !parts[0].isEmpty()) {
				Sort.Direction direction = parts.length > 1 ? Sort.Direction.fromStringOrNull(parts[1]) : null;
				orders.add(new Sort.Order(direction == null ? Sort.Direction.ASC : direction, parts[0]));
			}
		}
		// With no order at all (null, empty or only blank entries) the default property sorts
		// descending.
		return orders.isEmpty() ? new Sort(Sort.Direction.DESC, defaultProperty) : new Sort(orders);
	}

	private static Map<String, String> vendor(String name, String driver, String url) {
		Map<String, String> vendor = new LinkedHashMap<>();
		vendor.put("name", name);
		vendor.put("driver", driver);
		vendor.put("url", url);
		return vendor;
	}

	/**
	 * connected and error are read from the factory under the record's name at call time, not
	 * stored in the record.
	 */
	private JdbcTemplateConfigModel toModel(JdbcTemplateConfig config) {
		JdbcTemplateConfigModel model = new JdbcTemplateConfigModel(config);
		model.setConnected(jdbcTemplateFactory.isConnected(config.getName()));
		model.setError(jdbcTemplateFactory.getError(config.getName()));
		return model;
	}

	/** System-wide work is the system admin's (Shiro's exception: both kinds of API controller answer 403). */
	private void checkSystemAdmin() {
		// Shiro's UnauthorizedException, as the existing note says, is what the controllers turn
		// into a 403.
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException("system admins only");
		}
	}

	// --- Install state, licence packs, hosts, servers and system-wide settings (system admin) ---

	@Autowired
	private HostRepository hostRepository;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private MailDomainRepository mailDomainRepository;

	@Autowired
	private QuartzSchedulerService quartzSchedulerService;

	/**
	 * The three folders default to paths relative to the working directory; callers make them
	 * absolute and normalized before use.
	 */
	@Value("${go.attach.dir:./data/attach}")
	private String attachDir;

	@Value("${go.search.dir:./data/search}")
	private String searchDir;

	@Value("${go.custom.dir:./data/custom}")
	private String customDir;

	/**
	 * One mapper serves every JSON setting read and written by readSetting and writeSetting.
	 */
	private final ObjectMapper settingMapper = new ObjectMapper();

	/** The licence packs the install registered; none when it registered no licence. */
	public LicensePackModel getLicensePacks() {
		// Packs are stored as one comma-separated setting: " a, ,b" gives [a, b], with blanks
		// dropped and the rest trimmed.
		String packs = configProvider.getServiceConfig(ConfigProvider.LICENSE_PACKS);
		return new LicensePackModel(packs == null ? new ArrayList<String>()
				: Arrays.stream(packs.split(",")).map(String::trim).filter(StringUtil::isNotEmpty).collect(Collectors.toList()));
	}

	public String getInstallState() {
		return configProvider.getInstallState();
	}

	public InstallInfoModel getInstallInfo() {
		InstallInfoModel model = new InstallInfoModel();
		model.setInstalled(installed());
		model.setInstallState(getInstallState());
		model.setInstallLocale(configProvider.getInstallLocale());
		model.setDefaultDomain(configProvider.getDefaultDomain());
		model.setVersion(configProvider.getVersion());
		return model;
	}

	/**
	 * Records the step the install reached; a system admin's work. The last step (done) is taken
	 * only once the system is installed: this records steps, it never installs.
	 */
	@Transactional
	public void changeInstallState(String state) {
		checkSystemAdmin();
		InstallState step = InstallState.of(state);
		// InstallState.of yielding null (an unknown state) is a 400, as is DONE while installed()
		// is still false.
		if (step == null || (step == InstallState.DONE && !installed())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// Stored as the step's own state text, which is what getInstallState reads back.
		configProvider.saveServiceConfig("install_state", step.getState());
	}

	/** The registered nodes of the cluster, by host name. */
	public List<SimpleHostModel> getHostNames() {
		return hostRepository.findAllByOrderByHostNameAsc().stream().map(host -> new SimpleHostModel(host.getHostId(), host.getHostName(), host.getAddress()))
				.collect(Collectors.toList());
	}

	/** This node, with the address (host:port) of its web admin. */
	public SimpleHostModel getWebAdminPort() {
		// Hosts are keyed by the host id as text; with no row for this node the address falls back
		// to "localhost".
		Host host = hostRepository.findOne(String.valueOf(ServiceEnvironmentHolder.getHostId()));
		String address = host == null ? "localhost" : host.getAddress();
		// The port is appended to the address: address "h" and port 8080 give "h:8080".
		return new SimpleHostModel(ServiceEnvironmentHolder.getHostId(), ServiceEnvironmentHolder.getHostName(), address + ":" + configProvider.getWebadminPort());
	}

	/** The mail server the system uses (system settings; this machine by default). */
	public List<MailServerModel> getServers() {
		MailServerModel server = new MailServerModel();
		// Each unset setting falls back to this machine's defaults; a non-numeric port setting
		// makes parseInt throw NumberFormatException.
		server.setHost(StringUtil.nvl(configProvider.getServiceConfig("mail_host"), "localhost"));
		server.setSmtpPort(Integer.parseInt(StringUtil.nvl(configProvider.getServiceConfig("smtp_port"), "25")));
		server.setImapPort(Integer.parseInt(StringUtil.nvl(configProvider.getServiceConfig("imap_port"), "143")));
		server.setAdminUrl(StringUtil.nvl(configProvider.getServiceConfig(MailAdminClient.MAIL_ADMIN_URL), "http://localhost:18110"));
		return Collections.singletonList(server);
	}

	/** Where the host keeps the search index of each mail domain. */
	public List<MailDomainIndexfsModel> getIndexfss(String hostName) {
		// An unknown or null host name is a 404 before any path is built.
		checkHost(hostName);
		// Each domain gets a subfolder of <searchDir>/mail: with the default ./data/search and
		// domain d the path is <working dir>/data/search/mail/d.
		Path root = Paths.get(searchDir, "mail").toAbsolutePath().normalize();
		return mailDomainRepository.findAll(new Sort(Sort.Direction.ASC, "mailDomain")).stream()
				.map(domain -> new MailDomainIndexfsModel(domain.getMailDomain(), root.resolve(domain.getMailDomain()).toString())).collect(Collectors.toList());
	}

	/** The folders the host keeps data in: attachments and search indexes. */
	public List<String> getDatafss(String hostName) {
		checkHost(hostName);
		// Attachments first, then search indexes, both absolute and normalized.
		return Arrays.asList(Paths.get(attachDir).toAbsolutePath().normalize().toString(), Paths.get(searchDir).toAbsolutePath().normalize().toString());
	}

	/**
	 * Puts an uploaded file (in this node's temp folder) into the custom patch folder (setting
	 * go.custom.dir).
	 */
	public void copyTempFileForCustomPatch(String hostId, String path) throws IOException {
		checkSystemAdmin();
		// Only files in this node's own temp folder can be copied; another host id is a 400 before
		// the disk is touched.
		if (hostId == null || !hostId.equals(ServiceEnvironmentHolder.getHostId())) {
			throw new BadRequestException("the patch file is not on this host: " + hostId);
		}
		File file = attachFileHelper.getTempFile(hostId, path);
		Path target = Paths.get(customDir).toAbsolutePath().normalize();
		// Creating the folder is a no-op when it exists already.
		Files.createDirectories(target);
		// The file keeps its name in the target folder and overwrites a file of the same name.
		Files.copy(file.toPath(), target.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Counts the active users of each company now (a background admin job). */
	public void countCompanyUsersBatch() {
		checkSystemAdmin();
		// The run is started in the background under the current session user's id; this method
		// returns without waiting for it.
		quartzSchedulerService.triggerJob(QuartzSchedulerService.SchedulerId.ADMIN_SERIAL, "BATCH", "CountCompanyUsersJob", sessionContext.getSessionUserId());
	}

	public StringModel getSystemCertConfig() {
		return new StringModel(configProvider.getServiceConfig("system_cert_config"));
	}

	@Transactional
	public StringModel saveSystemCertConfig(StringModel model) {
		checkSystemAdmin();
		// A null model stores a null value for the setting.
		configProvider.saveServiceConfig("system_cert_config", model == null ? null : model.getStr());
		return getSystemCertConfig();
	}

	public SystemPasswordConfigModel getPasswordConfigModel() {
		// Falls back to a fresh default model when the setting is unset.
		return readSetting("system_password_config", SystemPasswordConfigModel.class, new SystemPasswordConfigModel());
	}

	/** The system admins' password policy: lengths 4 to 64, no negative expiry or limit. */
	@Transactional
	public void savePasswordConfigModel(SystemPasswordConfigModel model) {
		checkSystemAdmin();
		// Min length at least 4, max at most 64 and not below min: min 8 with max 6 is rejected,
		// min 4 with max 64 passes.
		if (model.getMinLength() < 4 || model.getMaxLength() > 64 || model.getMaxLength() < model.getMinLength() || model.getExpireDays() < 0
				|| model.getLoginFailLimit() < 0) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		writeSetting("system_password_config", model);
	}

	public PasswordRulesModel getPasswordRulesModel() {
		return readSetting("system_password_rules", PasswordRulesModel.class, new PasswordRulesModel());
	}

	@Transactional
	public PasswordRulesModel saveSystemPasswordRules(PasswordRulesModel model) {
		// Stored as given and read back, so the answer is what was stored.
		writeSetting("system_password_rules", model);
		return getPasswordRulesModel();
	}

	public ExtensionConfigModel getExtensionConfig() {
		return readSetting("system_extension_config", ExtensionConfigModel.class, new ExtensionConfigModel());
	}

	/** The blocked attachment extensions, lower case without the dot, each once. */
	@Transactional
	public ExtensionConfigModel saveExtensionConfig(ExtensionConfigModel model) {
		checkSystemAdmin();
		// Only the used flag and cleaned extensions are copied; nothing else from the input
		// reaches the setting.
		ExtensionConfigModel clean = new ExtensionConfigModel();
		clean.setUsed(model.isUsed());
		// ".PDF " becomes "pdf", a lone "." becomes empty and is dropped, and repeats keep only
		// their first place.
		clean.setExtensions(model.getExtensions() == null ? new ArrayList<String>() : model.getExtensions().stream()
				.map(extension -> extension.trim().toLowerCase().replaceFirst("^\\.", "")).filter(StringUtil::isNotEmpty).distinct().collect(Collectors.toList()));
		writeSetting("system_extension_config", clean);
		return clean;
	}

	public TmwCollaborationModel getTmwCollaboration() {
		TmwCollaborationModel model = new TmwCollaborationModel();
		// Unset flags read as "off"; the approver stays null when unset.
		model.setSmartFilterApply(StringUtil.nvl(configProvider.getServiceConfig("tmw_smart_filter_apply"), "off"));
		model.setSecurityCenterApply(StringUtil.nvl(configProvider.getServiceConfig("tmw_security_center_apply"), "off"));
		model.setDirectedApprover(configProvider.getServiceConfig("tmw_directed_approver"));
		return model;
	}

	/** The TMW collaboration: "on" or "off" for the filter and the security center, and the approver. */
	@Transactional
	public void setTmwSetting(String smartFilterApply, String securityCenterApply, String directedApprover) {
		checkSystemAdmin();
		// && binds tighter than ||, so either flag not exactly "on" or "off" (case-sensitive, null
		// included) is a 400; the approver is stored unchecked.
		if (!"on".equals(smartFilterApply) && !"off".equals(smartFilterApply) || !"on".equals(securityCenterApply) && !"off".equals(securityCenterApply)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// The three settings are saved one after another in this transaction.
		configProvider.saveServiceConfig("tmw_smart_filter_apply", smartFilterApply);
		configProvider.saveServiceConfig("tmw_security_center_apply", securityCenterApply);
		configProvider.saveServiceConfig("tmw_directed_approver", directedApprover);
	}

	/** The TMW directed approver, as "directedApprover". */
	public Map<String, String> getDirectedApprover() {
		Map<String, String> approver = new LinkedHashMap<>();
		approver.put("directedApprover", configProvider.getServiceConfig("tmw_directed_approver"));
		return approver;
	}

	private void checkHost(String hostName) {
		// Host names match ignoring case; null is a 404 without a query.
		if (hostName == null || hostRepository.findFirstByHostNameIgnoreCase(hostName) == null) {
			throw new NotFoundException("no host named " + hostName);
		}
	}

	private <T> T readSetting(String name, Class<T> type, T defaults) {
		String value = configProvider.getServiceConfig(name);
		try {
			// An empty or unset setting returns the caller's defaults object, else the JSON is
			// mapped onto the type.
			return StringUtil.isEmpty(value) ? defaults : settingMapper.readValue(value, type);
		} catch (IOException e) {
			// Malformed stored JSON surfaces as IllegalStateException naming the setting, not as a
			// 400.
			throw new IllegalStateException("unreadable setting " + name, e);
		}
	}

	private void writeSetting(String name, Object value) {
		try {
			// The whole value is replaced by its JSON text; a serialization failure becomes
			// IllegalStateException.
			configProvider.saveServiceConfig(name, settingMapper.writeValueAsString(value));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	private CompanyApiProcessor companyApiProcessor;

	/** A company as the admin sees it; NotFoundException when there is none. */
	public CompanyBaseModel getCompany(Long companyId) {
		CompanyBaseModel model = companyApiProcessor.getCompanyBase(companyId);
		// channel_service is a site setting of the company.
		CompanyConfig service = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId,
				CompanyConfig.ConfigType.SITE, "channel_service");
		// No setting gives null (unset); "on" in any case gives true; any other value gives false.
		model.getConfig().setChannelService(service == null ? null : "on".equalsIgnoreCase(service.getConfigValue()));
		return model;
	}

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserRepository userRepository;

	/** The active users of every company now (system admins only). */
	public SystemCompaniesUserStatModel getSystemCompaniesUserStat() {
		checkSystemAdmin();
		SystemCompaniesUserStatModel model = new SystemCompaniesUserStatModel();
		// One count query per company; each count adds to the running total, so the total equals
		// the sum of the listed counts.
		for (Company company : companyService.getAllCompanies()) {
			SystemCompaniesUserStatModel.CompanyUserStat stat = new SystemCompaniesUserStatModel.CompanyUserStat();
			stat.setCompanyId(company.getId());
			stat.setName(company.getName());
			// Only users whose status is in UserService.ACTIVE_STATUSES are counted.
			stat.setUserCount(userRepository.countByCompanyIdAndStatusIn(company.getId(), UserService.ACTIVE_STATUSES));
			model.getCompanies().add(stat);
			model.setTotalUserCount(model.getTotalUserCount() + stat.getUserCount());
		}
		// The company count is the number of entries built in the loop.
		model.setCompanyCount(model.getCompanies().size());
		return model;
	}
}
