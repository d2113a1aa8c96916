package com.evladex.go.mail.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.domain.MailAlias;
import com.evladex.go.mail.repository.MailAliasRepository;
import com.evladex.go.mail.repository.MailUserRepository;

/**
 * The addresses a user writes to: his company's users and aliases by name or address, whether
 * recipients are outside the company, and the addresses a site allows mail to (the company's ETC
 * setting "mail_send_allow": addresses or @domains, comma separated; none set allows all).
 */
@Service
public class MailAddressWebService {

	static final String SEND_ALLOW = "mail_send_allow";

	@Autowired
	private MailUserRepository mailUserRepository;

	@Autowired
	private MailAliasRepository aliasRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private UserMailAccountSyncer userMailAccountSyncer;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	/** The users, then the aliases, of the company whose name or address holds the keyword (is it, for an equal search). */
	public List<String> searchAddressByName(SessionUser user, String keyword, String searchOption, boolean equalSearch, int count) {
		String key = keyword.trim().toLowerCase();
		if (key.isEmpty()) {
			return new ArrayList<>();
		}
		String pattern = equalSearch ? key : "%" + key + "%";
		List<String> found = new ArrayList<>();
		for (User match : mailUserRepository.search(user.getCompanyId(), User.Status.DELETED, pattern, new PageRequest(0, count))) {
			found.add(format(match.getName(), match.getEmail()));
		}
		for (MailAlias alias : aliasRepository.search(user.getCompanyId(), pattern, new PageRequest(0, count))) {
			found.add(format(alias.getName(), alias.getEmail()));
		}
		return found.subList(0, Math.min(count, found.size()));
	}

	private static String format(String name, String email) {
		try {
			return new InternetAddress(email, name, "UTF-8").toUnicodeString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether an address is no user's or alias's of the user's company. */
	public Boolean existExternalEmail(SessionUser user, String[] emailArray) {
		for (String email : emailArray) {
			for (String address : addresses(email)) {
				User owner = mailUserRepository.findFirstByEmailIgnoreCase(address);
				MailAlias alias = aliasRepository.findByEmailIgnoreCase(address);
				if ((owner == null || !owner.getCompanyId().equals(user.getCompanyId())) && (alias == null || !alias.getCompanyId().equals(user.getCompanyId()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a recipient is at a domain that is not the company's (nor one of its alias domains). */
	public Boolean existExternalDomain(Long userId, String to, String cc, String bcc, String massRcpt) {
		List<String> domains = userMailAccountSyncer.getDomains(userService.get(userId).getCompanyId());
		return addresses(to, cc, bcc, massRcpt).stream().anyMatch(address -> !domains.contains(address.substring(address.indexOf('@') + 1)));
	}

	public List<String> getSendAllowAddressList(Long userId) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(userService.get(userId).getCompanyId(),
				CompanyConfig.ConfigType.ETC, SEND_ALLOW);
		return config == null || StringUtil.isEmpty(config.getConfigValue()) ? new ArrayList<>()
				: Arrays.stream(config.getConfigValue().split(",")).map(value -> value.trim().toLowerCase()).filter(value -> !value.isEmpty())
						.collect(Collectors.toList());
	}

	/** Whether each recipient is at the company's domains or allowed (always, when the site allows all). */
	public Boolean checkSendAllowAddress(Long userId, String to, String cc, String bcc, String massRcpt) {
		List<String> allowed = getSendAllowAddressList(userId);
		if (allowed.isEmpty()) {
			return true;
		}
		List<String> domains = userMailAccountSyncer.getDomains(userService.get(userId).getCompanyId());
		return addresses(to, cc, bcc, massRcpt).stream().allMatch(address -> {
			String domain = address.substring(address.indexOf('@') + 1);
			return domains.contains(domain) || allowed.contains(address) || allowed.contains("@" + domain);
		});
	}

	/** The addresses of the lists, in lower case. */
	private static List<String> addresses(String... lists) {
		List<String> addresses = new ArrayList<>();
		for (String list : lists) {
			try {
				Arrays.stream(InternetAddress.parse(StringUtils.defaultString(list), false)).map(address -> address.getAddress().toLowerCase()).forEach(addresses::add);
			} catch (AddressException e) {
				throw new BadRequestException("not an address: " + e.getRef());
			}
		}
		return addresses;
	}
}
