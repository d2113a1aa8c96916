/*
 * Serves a company's sign-in history: filtered pages, option lists for the filter screen, and a
 * CSV export of up to CSV_ROWS rows. filter builds one JPA Specification from the query, used by
 * both the page and the export; toModels then adds each row's user name and an INTERNAL or
 * EXTERNAL accuracy worked out from its IP. The SQL side of the accuracy filter matches address
 * text by prefix, while accuracyOf parses the address, so the two classify addresses by different
 * means. Invalid filter values (event, client type, site type) are 400s raised when the query
 * runs.
 */
package com.evladex.go.core.service;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.persistence.criteria.Predicate;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.ToExcelHelper;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.LoginHistory;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AccuracyOptionModel;
import com.evladex.go.core.domain.model.LoginEventOptionModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleClientOptionModel;
import com.evladex.go.core.domain.model.UserAccessLogModel;
import com.evladex.go.core.domain.model.UserAccessLogQueryInfo;
import com.evladex.go.core.domain.type.SiteType;
import com.evladex.go.core.repository.UserAccessLogRepository;

/**
 * A company's access log: its users' sign-in attempts (both sides), filtered, paged and as a CSV
 * download.
 */
@Service
@Transactional(readOnly = true)
public class UserAccessLogService {

	public static final String INTERNAL = "INTERNAL";
	public static final String EXTERNAL = "EXTERNAL";
	/**
	 * Upper bound on rows in one CSV download.
	 */
	static final int CSV_ROWS = 10_000;

	@Autowired
	private UserAccessLogRepository accessLogRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/**
	 * An empty anonymous subclass, used here only for toCsvLine.
	 */
	private final ToExcelHelper csvHelper = new ToExcelHelper() {
	};

	public PageModel<UserAccessLogModel> getList(Long companyId, PageParamModel pageParamModel, UserAccessLogQueryInfo query) {
		// The same filter as the export, paged and sorted as the caller's page parameters say.
		Page<LoginHistory> page = accessLogRepository.findAll(filter(companyId, query), pageParamModel.getPageable());
		return new PageModel<>(toModels(page.getContent()), new PageInfo(page.getNumber(), page.getSize(), page.getTotalElements()));
	}

	public List<LoginEventOptionModel> getLoginEventTypes() {
		return Arrays.asList(new LoginEventOptionModel("SUCCESS", messageSourceHelper.getMessage("accesslog.event.success")),
				new LoginEventOptionModel("FAIL", messageSourceHelper.getMessage("accesslog.event.fail")));
	}

	public List<AccuracyOptionModel> getAccuracyTypes() {
		return Arrays.asList(new AccuracyOptionModel(INTERNAL, messageSourceHelper.getMessage("accesslog.accuracy.internal")),
				new AccuracyOptionModel(EXTERNAL, messageSourceHelper.getMessage("accesslog.accuracy.external")));
	}

	public List<SimpleClientOptionModel> getSimpleClientTypes() {
		return Arrays.stream(ClientType.values()).map(type -> new SimpleClientOptionModel(type.name(), type.getAgentName())).collect(Collectors.toList());
	}

	/**
	 * Writes the filtered log (newest first, at most 10000 rows) as a UTF-8 CSV download.
	 */
	public void downloadCsv(Long companyId, UserAccessLogQueryInfo query, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Only the first page, of CSV_ROWS rows, newest first; older rows beyond it are left out.
		List<LoginHistory> rows = accessLogRepository.findAll(filter(companyId, query),
				new PageRequest(0, CSV_ROWS, new Sort(Sort.Direction.DESC, "createdAt"))).getContent();
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The leading byte order mark lets spreadsheet programs read the file as UTF-8.
		StringBuilder csv = new StringBuilder("\uFEFF");
		csv.append(csvHelper.toCsvLine(Arrays.asList("time", "loginId", "name", "side", "result", "client", "ip", "accuracy")));
		for (UserAccessLogModel row : toModels(rows)) {
			csv.append(csvHelper.toCsvLine(Arrays.asList(format.format(row.getCreatedAt()), row.getLoginId(), row.getUserName(), row.getSiteType(),
					row.getLoginEvent(), row.getClientType(), row.getIp(), row.getAccuracy())));
		}
		// Content length is set from the encoded bytes, since non-ASCII names take more bytes than
		// chars.
		byte[] bytes = csv.toString().getBytes(StandardCharsets.UTF_8);
		response.setContentType("text/csv; charset=UTF-8");
		WebUtil.setEncodedFilename("accesslog.csv", request, response);
		response.setContentLength(bytes.length);
		try (OutputStream out = response.getOutputStream()) {
			out.write(bytes);
		}
	}

	/** Whether the address is of an internal network (private, local or loopback). */
	static String accuracyOf(String ip) {
		// Only text made of hex digits, colons and dots goes to getByName, so a host name like
		// "host.local" is EXTERNAL at once and no DNS lookup is made.
		if (StringUtil.isEmpty(ip) || !ip.matches("[0-9a-fA-F:.]+")) {
			return EXTERNAL;
		}
		try {
			InetAddress address = InetAddress.getByName(ip);
			return address.isSiteLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() ? INTERNAL : EXTERNAL;
		} catch (UnknownHostException e) {
			return EXTERNAL;
		}
	}

	private List<UserAccessLogModel> toModels(List<LoginHistory> histories) {
		Map<Long, String> names = new HashMap<>();
		List<UserAccessLogModel> models = new ArrayList<>();
		for (LoginHistory history : histories) {
			// Names are cached per call, so each user is looked up once; a null user id gives a
			// null name, and since computeIfAbsent stores no null, a user that is not found is
			// looked up again on each of its rows.
			String name = history.getUserId() == null ? null : names.computeIfAbsent(history.getUserId(), id -> {
				User user = userService.get(id);
				return user == null ? null : user.getName();
			});
			models.add(new UserAccessLogModel(history, name, accuracyOf(history.getIp())));
		}
		return models;
	}

	private Specification<LoginHistory> filter(Long companyId, UserAccessLogQueryInfo query) {
		UserAccessLogQueryInfo q = query == null ? new UserAccessLogQueryInfo() : query;
		// Text prefixes that stand in for private, loopback and link-local addresses in the SQL
		// filter.
		List<String> internalPrefixes = Arrays.asList("10.", "192.168.", "127.", "169.254.", "0:0:0:0:0:0:0:1", "::1");
		return (root, criteria, cb) -> {
			List<Predicate> predicates = new ArrayList<>();
			// Rows are always limited to the one company, whatever else the query holds.
			predicates.add(cb.equal(root.get("companyId"), companyId));
			if (StringUtil.isNotEmpty(q.getLoginEvent())) {
				// Exactly "SUCCESS" or "FAIL"; anything else is a 400.
				if (!q.getLoginEvent().matches("SUCCESS|FAIL")) {
					throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
				}
				predicates.add(cb.equal(root.get("success"), "SUCCESS".equals(q.getLoginEvent())));
			}
			if (StringUtil.isNotEmpty(q.getClientType())) {
				// The stored column holds the client's agent name, so the enum name is mapped to
				// it.
				predicates.add(cb.equal(root.get("agent"), clientType(q.getClientType()).getAgentName()));
			}
			if (StringUtil.isNotEmpty(q.getSiteType())) {
				predicates.add(cb.equal(root.get("siteType"), siteType(q.getSiteType())));
			}
			if (StringUtil.isNotEmpty(q.getKeyword())) {
				// The keyword is matched anywhere in the login id, ignoring case, or in the IP
				// text.
				String pattern = "%" + q.getKeyword().trim().toLowerCase() + "%";
				predicates.add(cb.or(cb.like(cb.lower(root.get("loginId")), pattern), cb.like(root.get("ip"), pattern)));
			}
			if (StringUtil.isNotEmpty(q.getAccuracy())) {
				Predicate internal = cb.or(internalPrefixes.stream().map(prefix -> cb.like(root.get("ip"), prefix + "%")).toArray(Predicate[]::new));
				internal = cb.or(internal, cb.and(cb.like(root.get("ip"), "172.%"), cb.or(IntStream.rangeClosed(16, 31)
						.mapToObj(n -> cb.like(root.get("ip"), "172." + n + ".%")).toArray(Predicate[]::new))));
				// "fe8" plus one character then ":" covers fe80: to fe8f:, and likewise up to fef;
				// the IP is lowered first so "FE80:" matches too.
				internal = cb.or(internal, cb.or(Arrays.asList("fe8", "fe9", "fea", "feb", "fec", "fed", "fee", "fef").stream()
						.map(prefix -> cb.like(cb.lower(root.<String>get("ip")), prefix + "_:%")).toArray(Predicate[]::new)));
				// INTERNAL keeps the matches; any other non-empty accuracy value keeps the rest.
				predicates.add(INTERNAL.equals(q.getAccuracy()) ? internal : cb.not(internal));
			}
			if (q.getStartDate() != null) {
				predicates.add(cb.greaterThanOrEqualTo(root.get("createdAt"), q.getStartDate()));
			}
			if (q.getEndDate() != null) {
				// The end day is inclusive: with an end date at midnight, every time of that day
				// is before the next day's midnight.
				predicates.add(cb.lessThan(root.get("createdAt"), nextDay(q.getEndDate())));
			}
			return cb.and(predicates.toArray(new Predicate[0]));
		};
	}

	private static ClientType clientType(String name) {
		try {
			// An unknown name is a 400 instead of an IllegalArgumentException.
			return ClientType.valueOf(name);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
	}

	private static SiteType siteType(String name) {
		try {
			return SiteType.valueOf(name);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
	}

	private static Date nextDay(Date day) {
		// The day is added in the JVM's default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}
}
