package com.evladex.go.mail.openapi2.service;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundEntityException;
import com.evladex.go.core.openapi2.service.OpenApiRequesterService;
import com.evladex.go.mail.domain.model.MailDomainModel;
import com.evladex.go.mail.openapi2.model.MailDomainCreateV1Model;
import com.evladex.go.mail.openapi2.model.MailDomainUpdateV1Model;
import com.evladex.go.mail.openapi2.model.MailDomainViewV1Model;
import com.evladex.go.mail.service.MailDomainWebService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The system's mail domains through the server API, for system admins.
 */
@Service
@RequiredArgsConstructor
public class MailDomainOpenApiService {

	private final MailDomainWebService mailDomainWebService;
	private final OpenApiRequesterService requesterService;

	/**
	 * @throws NotFoundEntityException when there is no such domain
	 */
	@Transactional(readOnly = true)
	public MailDomainViewV1Model getMailDomain(Long mailDomainSeq, Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		return toV1Model(getDomain(mailDomainSeq));
	}

	/** One page of the domains whose name holds the keyword, by name. */
	@Transactional(readOnly = true)
	public PageModel<MailDomainViewV1Model> getDomainList(int page, int offset, String keyword, Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		PageModel<MailDomainModel> domains = mailDomainWebService.getDomainList(page, offset, keyword, "asc", "mailDomain");
		List<MailDomainViewV1Model> content = domains.getContent().stream().map(MailDomainOpenApiService::toV1Model).collect(Collectors.toList());
		return new PageModel<>(content, domains.getPageInfo());
	}

	/** Creates a domain; a name taken by another domain (or alias domain) is refused. */
	@Transactional
	public MailDomainViewV1Model createDomain(MailDomainCreateV1Model model, Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		MailDomainModel domain = new MailDomainModel();
		domain.setMailDomain(model.getMailDomain());
		domain.setVirtualDomains(model.getVirtualDomains() == null ? new ArrayList<>() : model.getVirtualDomains());
		domain.setDescription(model.getDescription());
		return toV1Model(mailDomainWebService.createDomain(domain));
	}

	/**
	 * Changes a domain; alias domains not sent are removed.
	 *
	 * @throws NotFoundEntityException when there is no such domain
	 */
	@Transactional
	public MailDomainViewV1Model updateDomain(Long mailDomainSeq, MailDomainUpdateV1Model model, Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		getDomain(mailDomainSeq);
		MailDomainModel domain = new MailDomainModel();
		domain.setMailDomain(model.getMailDomain());
		domain.setVirtualDomains(model.getVirtualDomains() == null ? new ArrayList<>() : model.getVirtualDomains());
		domain.setDescription(model.getDescription());
		return toV1Model(mailDomainWebService.updateDomain(mailDomainSeq, domain));
	}

	/**
	 * Deletes domains no site uses and gives their names.
	 *
	 * @throws NotFoundEntityException when a domain does not exist
	 */
	@Transactional
	public List<String> deleteDomains(List<Long> deleteIds, Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		if (deleteIds != null) {
			deleteIds.forEach(this::getDomain);
		}
		return mailDomainWebService.deleteDomains(deleteIds);
	}

	private MailDomainModel getDomain(Long id) {
		try {
			return mailDomainWebService.getMailDomain(id);
		} catch (NotFoundException e) {
			throw new NotFoundEntityException("mail domain not found: " + id);
		}
	}

	private static MailDomainViewV1Model toV1Model(MailDomainModel domain) {
		MailDomainViewV1Model model = new MailDomainViewV1Model();
		model.setId(domain.getId());
		model.setMailDomain(domain.getMailDomain());
		model.setVirtualDomains(domain.getVirtualDomains());
		model.setDescription(domain.getDescription());
		model.setCompanyCount(domain.getCompanyCount());
		model.setCreatedAt(domain.getCreatedAt());
		return model;
	}
}
