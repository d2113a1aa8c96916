/*
 * Manages mail domain rows, each holding a primary name and a list of alias domains, and checks
 * them against company, user and alias rows. Every name is first normalized: trimmed, lowercased
 * and matched against DOMAIN, failing with BadRequest otherwise. apply keeps names unique across
 * all primaries and alias lists through isTaken, which scans every domain row. The class is
 * read-only transactional by default; create, update and delete open write transactions.
 */
package com.evladex.go.mail.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.CompanyDuplicatedModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.mail.domain.MailDomain;
import com.evladex.go.mail.domain.model.MailDomainModel;
import com.evladex.go.mail.repository.MailAliasRepository;
import com.evladex.go.mail.repository.MailCompanyRepository;
import com.evladex.go.mail.repository.MailDomainRepository;
import com.evladex.go.mail.repository.MailUserRepository;

/**
 * The system's mail domains (system admins keep them): each with its alias domains; a domain is
 * unique among domains and alias domains.
 */
@Service
@Transactional(readOnly = true)
public class MailDomainWebService {

	/**
	 * One or more labels of lowercase letters, digits and inner hyphens, each followed by a dot,
	 * then a final label of at least two letters. "mail.example.com" matches; "example", "-a.com"
	 * and "a.c" do not. Uppercase never matches, which is why normalize lowercases first.
	 */
	private static final Pattern DOMAIN = Pattern.compile("([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}");

	@Autowired
	private MailDomainRepository mailDomainRepository;

	@Autowired
	private MailCompanyRepository mailCompanyRepository;

	@Autowired
	private MailAliasRepository mailAliasRepository;

	@Autowired
	private MailUserRepository mailUserRepository;

	/**
	 * Whether the domain is a mail domain or an alias domain already; excludeDomain (the domain
	 * being edited) does not count.
	 */
	public CompanyDuplicatedModel isDuplicatedDomain(String domain, String excludeDomain) {
		// A null, blank or malformed domain throws BadRequest here, before any duplicate check.
		String name = normalize(domain);
		// excludeDomain is compared as given, ignoring case, with the normalized name; a null
		// excludeDomain excludes nothing. Example: while editing "a.com", entering " A.com" is not
		// a duplicate and isTaken is never called.
		boolean duplicated = !name.equalsIgnoreCase(StringUtil.nvl(excludeDomain, "")) && isTaken(name, null);
		return new CompanyDuplicatedModel(name, duplicated);
	}

	/**
	 * An alias domain of the domain may go when no company uses it as its domain.
	 */
	public Boolean isErasableVirtualDomain(long domainId, String virtualDomain) {
		MailDomain domain = getDomain(domainId);
		String name = normalize(virtualDomain);
		// The alias must already be in this domain's list, or the result is false. Companies are
		// counted by domain name, ignoring case.
		return domain.getVirtualDomainList().contains(name) && mailCompanyRepository.countByDomainNameIgnoreCase(name) == 0;
	}

	/**
	 * An alias domain of the domain may go when no user and no alias has an address at it.
	 */
	public Boolean isErasableUserVirtualDomain(long domainId, String virtualDomain) {
		MailDomain domain = getDomain(domainId);
		String name = normalize(virtualDomain);
		return domain.getVirtualDomainList().contains(name) && mailUserRepository.countByEmailEndingWithIgnoreCase("@" + name) == 0
				&& mailAliasRepository.countByEmailEndingWithIgnoreCase("@" + name) == 0;
	}

	public PageModel<MailDomainModel> getDomainList(int page, int offset, String keyword, String direction, String property) {
		// The keyword is trimmed, and a null keyword is searched as an empty one.
		Page<MailDomain> domains = mailDomainRepository.findByMailDomainContainingIgnoreCase(keyword == null ? "" : keyword.trim(),
				PageUtil.createPage(page, offset, direction, property));
		List<MailDomainModel> content = domains.getContent().stream().map(this::toModel).collect(Collectors.toList());
		// Each model also carries its company count from toModel, which is one count query per
		// domain on the page.
		return new PageModel<>(content, new PageInfo(domains.getNumber(), domains.getSize(), domains.getTotalElements()));
	}

	/** Every mail domain (id and name), by name. */
	public List<MailDomainModel> getDomains() {
		List<MailDomainModel> models = new ArrayList<>();
		// Only id and name are set, so no company counts are queried here, unlike toModel.
		for (MailDomain domain : mailDomainRepository.findAll(new Sort(Sort.Direction.ASC, "mailDomain"))) {
			MailDomainModel model = new MailDomainModel();
			model.setId(domain.getId());
			model.setMailDomain(domain.getMailDomain());
			models.add(model);
		}
		return models;
	}

	public MailDomainModel getMailDomain(Long id) {
		return toModel(getDomain(id));
	}

	@Transactional
	public MailDomainModel createDomain(MailDomainModel model) {
		MailDomain domain = new MailDomain();
		// apply validates the names and may throw before save, in which case nothing is stored.
		apply(domain, model);
		return toModel(mailDomainRepository.save(domain));
	}

	@Transactional
	public MailDomainModel updateDomain(Long id, MailDomainModel model) {
		MailDomain domain = getDomain(id);
		// apply passes the domain's own id to isTaken, so the domain may keep its own names.
		apply(domain, model);
		// updatedAt is set only on update.
		domain.setUpdatedAt(new Date());
		return toModel(mailDomainRepository.save(domain));
	}

	/**
	 * Deletes the domains no company uses; gives the names deleted. A domain in use refuses the
	 * whole deletion.
	 */
	@Transactional
	public List<String> deleteDomains(List<Long> ids) {
		// Both a null list and an empty list are refused.
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// hasComapanies returns true only when no company uses any of the domains or their
		// aliases, so one domain in use stops the whole list before anything is deleted.
		if (!hasComapanies(ids)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		List<String> names = new ArrayList<>();
		for (Long id : ids) {
			// Each id has already passed getDomain inside hasComapanies, so an unknown id fails
			// there before any deletion.
			MailDomain domain = getDomain(id);
			names.add(domain.getMailDomain());
			mailDomainRepository.delete(domain);
		}
		return names;
	}

	/**
	 * True when no company uses any of the domains (they may be deleted).
	 */
	public Boolean hasComapanies(List<Long> ids) {
		List<String> names = new ArrayList<>();
		// A null list counts as empty, which gives true.
		for (Long id : ids == null ? new ArrayList<Long>() : ids) {
			MailDomain domain = getDomain(id);
			names.add(domain.getMailDomain());
			// Alias names count too, so a company on an alias domain blocks deletion. Example:
			// "a.com" with alias "b.com" and one company on "b.com" gives a count of 1, so the
			// result is false.
			names.addAll(domain.getVirtualDomainList());
		}
		return names.isEmpty() || mailCompanyRepository.countByDomainNameIn(names) == 0;
	}

	private void apply(MailDomain domain, MailDomainModel model) {
		String name = normalize(model.getMailDomain());
		// Aliases are normalized and de-duplicated; a single malformed alias fails the whole
		// request.
		List<String> virtualDomains = model.getVirtualDomains() == null ? new ArrayList<>()
				: model.getVirtualDomains().stream().map(this::normalize).distinct().collect(Collectors.toList());
		// The primary name may not also be listed as its own alias.
		if (virtualDomains.contains(name)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// The primary name is checked first, so when several names conflict, the error names the
		// primary.
		for (String candidate : concat(name, virtualDomains)) {
			// For a new domain getId() is null, which matches no stored row, so every existing
			// domain is checked.
			if (isTaken(candidate, domain.getId())) {
				throw new BadRequestException("mail domain taken already: " + candidate);
			}
		}
		domain.setMailDomain(name);
		// Replaces the whole alias list, so aliases left out of the model are removed.
		domain.setVirtualDomainList(virtualDomains);
		domain.setDescription(model.getDescription());
	}

	/** Whether another domain (not the one with excludeId) has the name or lists it as alias domain. */
	private boolean isTaken(String name, Long excludeId) {
		// Loads every domain row on each call, and apply calls this once per name.
		for (MailDomain other : mailDomainRepository.findAll()) {
			// Primary names are compared ignoring case; alias lists by exact match. Both work
			// because apply stores aliases normalized and callers pass normalized names.
			if (!other.getId().equals(excludeId) && (other.getMailDomain().equalsIgnoreCase(name) || other.getVirtualDomainList().contains(name))) {
				return true;
			}
		}
		return false;
	}

	private static List<String> concat(String name, List<String> others) {
		List<String> all = new ArrayList<>(others);
		// The primary name goes to index 0, ahead of the aliases.
		all.add(0, name);
		return all;
	}

	private String normalize(String domain) {
		// Lowercasing with Locale.ROOT keeps the default locale's casing rules from changing
		// letters in the name.
		String name = domain == null ? "" : domain.trim().toLowerCase(Locale.ROOT);
		if (!DOMAIN.matcher(name).matches()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		return name;
	}

	private MailDomain getDomain(Long id) {
		// A null id is reported as not found instead of being passed to findOne.
		MailDomain domain = id == null ? null : mailDomainRepository.findOne(id);
		if (domain == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return domain;
	}

	private MailDomainModel toModel(MailDomain domain) {
		// The count covers companies whose domain equals the primary name, ignoring case;
		// companies on alias domains are not included.
		return new MailDomainModel(domain, mailCompanyRepository.countByDomainNameIgnoreCase(domain.getMailDomain()));
	}
}
