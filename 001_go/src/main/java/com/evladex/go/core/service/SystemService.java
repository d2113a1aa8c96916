package com.evladex.go.core.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.db.JdbcTemplateFactory;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.AdminJobItem;
import com.evladex.go.core.domain.JdbcTemplateConfig;
import com.evladex.go.core.domain.model.AdminJobItemModel;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.JdbcTemplateConfigModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleHostModel;
import com.evladex.go.core.repository.AdminJobItemRepository;
import com.evladex.go.core.repository.AdminJobRepository;
import com.evladex.go.core.repository.JdbcTemplateConfigRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * The install state of the system. The install registers its licence and marks the system
 * installed; nothing else does.
 */
@Service
public class SystemService {

	public static final String INSTALLED = "installed";

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * This host, as the clients connected to it see it.
	 */
	public SimpleHostModel getSystemConnectionInfo() {
		try {
			InetAddress host = InetAddress.getLocalHost();
			return new SimpleHostModel(configProvider.getServiceConfig("host_id"), host.getHostName(), host.getHostAddress());
		} catch (UnknownHostException e) {
			return new SimpleHostModel(configProvider.getServiceConfig("host_id"), "localhost", InetAddress.getLoopbackAddress().getHostAddress());
		}
	}

	public boolean installed() {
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
		if (model == null || StringUtil.isEmpty(model.getName()) || StringUtil.isEmpty(model.getUrl()) || !model.getUrl().startsWith("jdbc:")) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		JdbcTemplateConfig config = configId == null ? new JdbcTemplateConfig() : jdbcTemplateConfigRepository.findOne(configId);
		if (config == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		JdbcTemplateConfig sameName = jdbcTemplateConfigRepository.findByName(model.getName().trim());
		if (sameName != null && !sameName.getId().equals(config.getId())) {
			throw new BadRequestException("database connection name taken already: " + model.getName());
		}
		if (config.getName() != null && !config.getName().equals(model.getName().trim())) {
			jdbcTemplateFactory.remove(config.getName());
		}
		config.setName(model.getName().trim());
		config.setVendor(model.getVendor());
		config.setUrl(model.getUrl().trim());
		config.setUsername(model.getUsername());
		if (configId == null || model.getPassword() != null) {
			config.setPassword(model.getPassword());
		}
		config.setDescription(model.getDescription());
		config.setUpdatedAt(configId == null ? null : new Date());
		return toModel(jdbcTemplateConfigRepository.save(config));
	}

	@Transactional
	public void removeDBConfig(Long[] ids) {
		checkSystemAdmin();
		for (Long id : ids == null ? new Long[0] : ids) {
			JdbcTemplateConfig config = jdbcTemplateConfigRepository.findOne(id);
			if (config == null) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
			}
			jdbcTemplateFactory.remove(config.getName());
			jdbcTemplateConfigRepository.delete(config);
		}
	}

	/** The saved connections by name, each with how the last refresh opened it. */
	public List<JdbcTemplateConfigModel> getDBConfigs() {
		checkSystemAdmin();
		return jdbcTemplateConfigRepository.findAll(new Sort(Sort.Direction.ASC, "name")).stream().map(this::toModel).collect(Collectors.toList());
	}

	/** The database vendors a connection may name: name, JDBC driver and URL form. */
	public List<Map<String, String>> getVendors() {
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
		Pageable pageable = new PageRequest(page, offset, toSort(sort, "startedAt"));
		Page<AdminJob> jobs;
		if (system) {
			checkSystemAdmin();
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
		AdminJobItem.ItemStatus itemStatus = "success".equalsIgnoreCase(status) ? AdminJobItem.ItemStatus.SUCCESS
				: "fail".equalsIgnoreCase(status) ? AdminJobItem.ItemStatus.FAIL : null;
		if (itemStatus == null && !"all".equalsIgnoreCase(status)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		Page<AdminJobItem> items = itemStatus == null ? adminJobItemRepository.findByJobId(jobId, pageable)
				: adminJobItemRepository.findByJobIdAndStatus(jobId, itemStatus, pageable);
		return new PageModel<>(items.getContent().stream().map(AdminJobItemModel::new).collect(Collectors.toList()),
				new PageInfo(items.getNumber(), items.getSize(), items.getTotalElements()));
	}

	private static Sort toSort(String[] sort, String defaultProperty) {
		List<Sort.Order> orders = new ArrayList<>();
		for (String value : sort == null ? new String[0] : sort) {
			String[] parts = value.trim().split("\\s+");
			if (parts.length > 0 && !parts[0].isEmpty()) {
				Sort.Direction direction = parts.length > 1 ? Sort.Direction.fromStringOrNull(parts[1]) : null;
				orders.add(new Sort.Order(direction == null ? Sort.Direction.ASC : direction, parts[0]));
			}
		}
		return orders.isEmpty() ? new Sort(Sort.Direction.DESC, defaultProperty) : new Sort(orders);
	}

	private static Map<String, String> vendor(String name, String driver, String url) {
		Map<String, String> vendor = new LinkedHashMap<>();
		vendor.put("name", name);
		vendor.put("driver", driver);
		vendor.put("url", url);
		return vendor;
	}

	private JdbcTemplateConfigModel toModel(JdbcTemplateConfig config) {
		JdbcTemplateConfigModel model = new JdbcTemplateConfigModel(config);
		model.setConnected(jdbcTemplateFactory.isConnected(config.getName()));
		model.setError(jdbcTemplateFactory.getError(config.getName()));
		return model;
	}

	/** System-wide work is the system admin's. */
	private void checkSystemAdmin() {
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}
}
