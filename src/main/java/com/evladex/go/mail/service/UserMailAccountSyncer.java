package com.evladex.go.mail.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.mail.domain.MailDomain;
import com.evladex.go.mail.repository.MailAliasRepository;
import com.evladex.go.mail.repository.MailDomainRepository;
import com.evladex.go.mail.repository.MailUserRepository;
import com.evladex.go.mail.service.ladmin.MailAdminClient;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Keeps a user's side on the mail server's admin side: his mail account, his more addresses
 * (alias accounts whose member he is) and his membership of a mail group.
 */
@Component
public class UserMailAccountSyncer {

	public static final String TYPE_USER = "user";

	@Autowired
	private MailAdminClient mailAdminClient;

	@Autowired
	private MailUserSyncer mailUserSyncer;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private MailDomainRepository mailDomainRepository;

	@Autowired
	private MailUserRepository mailUserRepository;

	@Autowired
	private MailAliasRepository mailAliasRepository;

	/** Creates or renames the user's mail account. */
	public void syncAccount(User user) {
		mailAdminClient.putAccount(user.getEmail(), TYPE_USER, user.getName(), Collections.<String>emptyList());
	}

	/** Moves the user's mail account (and his more addresses and group) from an old address to his own. */
	public void moveAccount(User user, String oldEmail) {
		mailAdminClient.deleteAccount(oldEmail);
		syncAccount(user);
		for (String alias : user.getAlternateEmailList()) {
			mailUserSyncer.syncAlias(alias, user.getName(), Collections.singletonList(user.getEmail()));
		}
		if (StringUtil.isNotEmpty(user.getMailGroup())) {
			changeMembership(groupAddress(user.getMailGroup(), user.getCompanyId()), oldEmail, user.getEmail());
		}
	}

	/** Removes the user's mail account, his more addresses and his group membership. */
	public void deleteAccount(User user) {
		if (StringUtil.isNotEmpty(user.getMailGroup())) {
			changeMembership(groupAddress(user.getMailGroup(), user.getCompanyId()), user.getEmail(), null);
		}
		for (String alias : user.getAlternateEmailList()) {
			mailUserSyncer.deleteAlias(alias);
		}
		mailAdminClient.deleteAccount(user.getEmail());
	}

	/** Puts the user's more addresses on the mail server and removes those he had before but no longer. */
	public void syncAlternateEmails(User user, List<String> before) {
		for (String alias : before) {
			if (!user.getAlternateEmailList().contains(alias)) {
				mailUserSyncer.deleteAlias(alias);
			}
		}
		for (String alias : user.getAlternateEmailList()) {
			mailUserSyncer.syncAlias(alias, user.getName(), Collections.singletonList(user.getEmail()));
		}
	}

	/** Moves the user's address from the mail group he was in (null for none) to his group now. */
	public void changeMailGroup(User user, String before) {
		if (Objects.equals(before, user.getMailGroup())) {
			return;
		}
		if (StringUtil.isNotEmpty(user.getMailGroup())) {
			changeMembership(groupAddress(user.getMailGroup(), user.getCompanyId()), null, user.getEmail());
		}
		if (StringUtil.isNotEmpty(before)) {
			changeMembership(groupAddress(before, user.getCompanyId()), user.getEmail(), null);
		}
	}

	/** Whether the address is a user's, an alias's or any account's on the mail server. */
	public boolean isTaken(String address) {
		return mailUserRepository.findFirstByEmailIgnoreCase(address) != null || mailAliasRepository.findByEmailIgnoreCase(address) != null
				|| mailAdminClient.getAccount(address) != null;
	}

	/** The mail group's address; NotFoundException when the mail server has no such group. */
	public String groupAddress(String groupName, Long companyId) {
		return mailUserSyncer.getMailGroup(groupName, companyId).getEmail();
	}

	private void changeMembership(String groupEmail, String remove, String add) {
		JsonNode group = mailAdminClient.getAccount(groupEmail);
		if (group == null) {
			return;
		}
		List<String> members = new ArrayList<>();
		group.path("members").forEach(member -> members.add(member.asText()));
		if (remove != null) {
			members.removeIf(member -> member.equalsIgnoreCase(remove));
		}
		if (add != null && members.stream().noneMatch(member -> member.equalsIgnoreCase(add))) {
			members.add(add);
		}
		mailAdminClient.putAccount(groupEmail, MailUserSyncer.TYPE_GROUP, group.path("name").asText(), members);
	}

	/**
	 * An address at the company's domains: an id takes the company's domain; a whole address must
	 * be at the company's domain or one of its alias domains.
	 */
	public String toAddress(String idOrAddress, Long companyId) {
		if (StringUtil.isEmpty(idOrAddress) || idOrAddress.trim().indexOf('@') == 0) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		String value = idOrAddress.trim().toLowerCase();
		if (value.indexOf('@') < 0) {
			return mailUserSyncer.toAddress(value, companyId);
		}
		if (!getDomains(companyId).contains(value.substring(value.indexOf('@') + 1))) {
			throw new BadRequestException("not a domain of the site: " + value);
		}
		return value;
	}

	/** The company's domain, then the alias domains of its mail domain. */
	public List<String> getDomains(Long companyId) {
		Company company = companyService.getCompany(companyId);
		if (company == null || StringUtil.isEmpty(company.getDomainName())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		List<String> domains = new ArrayList<>();
		domains.add(company.getDomainName().toLowerCase());
		MailDomain mailDomain = mailDomainRepository.findByMailDomainIgnoreCase(company.getDomainName());
		if (mailDomain != null) {
			mailDomain.getVirtualDomainList().stream().filter(domain -> !domains.contains(domain)).forEach(domains::add);
		}
		return domains;
	}
}
