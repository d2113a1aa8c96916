package com.evladex.go.mail.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.model.MailGroupModel;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.mail.repository.MailAliasRepository;
import com.evladex.go.mail.repository.MailUserRepository;
import com.evladex.go.mail.service.ladmin.MailAdminClient;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Keeps accounts on the mail server (aliases, department accounts) and answers what the mail
 * server holds: whether an address is taken, and the company's mail groups.
 */
@Component
public class MailUserSyncer {

	public static final String TYPE_ALIAS = "alias";
	public static final String TYPE_DEPARTMENT = "department";
	public static final String TYPE_GROUP = "group";

	@Autowired
	private MailAdminClient mailAdminClient;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private MailAliasRepository mailAliasRepository;

	@Autowired
	private MailUserRepository mailUserRepository;

	/**
	 * Whether emailId@(the company's domain) is taken: by an account on the mail server, a user
	 * or an alias.
	 */
	public boolean isDuplicatedEmail(String emailId, Long companyId) {
		if (StringUtil.isEmpty(emailId)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		String address = toAddress(emailId, companyId);
		return mailUserRepository.findFirstByEmailIgnoreCase(address) != null || mailAliasRepository.findByEmailIgnoreCase(address) != null
				|| mailAdminClient.getAccount(address) != null;
	}

	/** emailId at the company's domain. */
	public String toAddress(String emailId, Long companyId) {
		Company company = companyService.getCompany(companyId);
		if (company == null || StringUtil.isEmpty(company.getDomainName())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return emailId.trim().toLowerCase() + "@" + company.getDomainName().toLowerCase();
	}

	/**
	 * Creates the department's account on the mail server (for a department whose address was
	 * not made); the address must be at the company's domain.
	 */
	public void createDepartmentEmail(String email, Long companyId) {
		Company company = companyService.getCompany(companyId);
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		if (StringUtil.isEmpty(email) || !email.toLowerCase().endsWith("@" + String.valueOf(company.getDomainName()).toLowerCase())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		if (mailAdminClient.getAccount(email) == null) {
			mailAdminClient.putAccount(email, TYPE_DEPARTMENT, email.substring(0, email.indexOf('@')), new ArrayList<>());
		}
	}

	/** Creates or replaces the alias account with its member addresses. */
	public void syncAlias(String email, String name, List<String> members) {
		mailAdminClient.putAccount(email, TYPE_ALIAS, name, members);
	}

	public void deleteAlias(String email) {
		mailAdminClient.deleteAccount(email);
	}

	/** The mail groups at the company's domain. */
	public List<MailGroupModel> getMailDomainGroups(Long companyId) {
		Company company = companyService.getCompany(companyId);
		if (company == null || StringUtil.isEmpty(company.getDomainName())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return mailAdminClient.getAccounts(company.getDomainName(), TYPE_GROUP).stream().map(this::toGroup).collect(Collectors.toList());
	}

	/** The mail group name@(the company's domain); NotFoundException when there is none. */
	public MailGroupModel getMailGroup(String name, Long companyId) {
		JsonNode account = mailAdminClient.getAccount(toAddress(name, companyId));
		if (account == null || !TYPE_GROUP.equals(account.path("type").asText())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return toGroup(account);
	}

	private MailGroupModel toGroup(JsonNode account) {
		MailGroupModel model = new MailGroupModel();
		model.setEmail(account.path("address").asText());
		model.setName(account.path("name").asText());
		account.path("members").forEach(member -> model.getMembers().add(member.asText()));
		return model;
	}
}
