/*
 * Reads and keeps a company's messenger links, ordered by a per-company seq that delete and
 * reorder leave as 1, 2, 3 and so on. The display read keeps only links flagged for the quick-link
 * bar and makes their URLs absolute, while admin reads give URLs as stored. Each lookup by id goes
 * through find, which matches the link against the session user's company, so those calls need a
 * session user. Create appends at the highest seq plus one.
 */
package com.evladex.go.core.service;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.domain.MessengerLink;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.BaseLinkMenuModel;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.domain.model.LinkMenuModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.repository.MessengerLinkRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * The links of a company's messenger link bar; its admin keeps them (a link given by id must be
 * of the session user's company).
 */
@Service
@Transactional(readOnly = true)
public class MessengerLinkWebService {

	@Autowired
	private MessengerLinkRepository messengerLinkRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * The links in use of the user's company, in their order, each URL made absolute: a path inside
	 * the site gets the context path.
	 */
	public BaseLinkMenuModel getConvertedMessengerLinkMenus(Long companyId, Long userId) {
		User user = userService.get(userId);
		// A missing user and a user of another company give the same NotFoundException, so a
		// company id that is not the user's yields no links.
		if (user == null || !user.getCompanyId().equals(companyId)) {
			throw new NotFoundException("user not found in company: " + userId);
		}
		BaseLinkMenuModel model = new BaseLinkMenuModel();
		model.setCompanyId(companyId);
		// Only links flagged useQuickLink are read, so every model built here carries true for
		// that flag.
		for (MessengerLink link : messengerLinkRepository.findByCompanyIdAndUseQuickLinkTrueOrderBySeqAsc(companyId)) {
			LinkMenuModel linkModel = new LinkMenuModel();
			linkModel.setId(link.getId());
			linkModel.setName(link.getName());
			linkModel.setUrl(convertUrl(link.getUrl()));
			linkModel.setSeq(link.getSeq());
			linkModel.setUseQuickLink(link.isUseQuickLink());
			model.getLinkMenus().add(linkModel);
		}
		return model;
	}

	private String convertUrl(String url) {
		String value = url == null ? "" : url.trim();
		return value.startsWith("http://") || value.startsWith("https://") ? value : ContextPathHolder.buildContextPath(value);
	}

	/** All links of the company (in use or not), in their order, URLs as saved. */
	public BaseLinkMenuModel getMessengerLinkMenus(Long companyId) {
		BaseLinkMenuModel model = new BaseLinkMenuModel();
		model.setCompanyId(companyId);
		// The company id is used as given, with no check against the session user.
		model.setLinkMenus(messengerLinkRepository.findByCompanyIdOrderBySeqAsc(companyId).stream().map(this::toModel).collect(Collectors.toList()));
		return model;
	}

	public LinkMenuModel getMessengerLinkMenu(long linkMenuId) {
		return toModel(find(linkMenuId));
	}

	/** Adds a link at the end of the bar. */
	@Transactional
	public LinkMenuModel createMessengerLinkMenu(Long companyId, LinkMenuModel model) throws IOException {
		MessengerLink link = new MessengerLink();
		link.setCompanyId(companyId);
		// Example: seqs 1, 2 and 5 give 6; a company with no links gets 1.
		link.setSeq(messengerLinkRepository.findByCompanyIdOrderBySeqAsc(companyId).stream().mapToInt(MessengerLink::getSeq).max().orElse(0) + 1);
		// Name and url are required here: a null value throws NullPointerException on trim.
		link.setName(model.getName().trim());
		link.setUrl(model.getUrl().trim());
		link.setUseQuickLink(model.isUseQuickLink());
		return toModel(messengerLinkRepository.save(link));
	}

	@Transactional
	public LinkMenuModel updateMessengerLinkMenu(Long linkMenuId, LinkMenuModel model) throws IOException {
		// find rejects a link of another company before any field changes.
		MessengerLink link = find(linkMenuId);
		link.setName(model.getName().trim());
		link.setUrl(model.getUrl().trim());
		link.setUseQuickLink(model.isUseQuickLink());
		return toModel(messengerLinkRepository.save(link));
	}

	/** Deletes the links; gives the company's links left, renumbered in their order. */
	@Transactional
	public List<LinkMenuModel> deleteMessengerLinkMenu(IdListModel idListModel) throws IOException {
		if (idListModel == null || idListModel.getIds() == null || idListModel.getIds().isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (Long id : idListModel.getIds()) {
			// Each id passes through find, so one unknown or foreign id throws NotFoundException
			// and the transaction rolls back the deletes before it.
			messengerLinkRepository.delete(find(id));
		}
		// The remaining links are renumbered from 1 in their old order, for example seqs 1, 3, 4
		// become 1, 2, 3.
		List<MessengerLink> left = messengerLinkRepository.findByCompanyIdOrderBySeqAsc(sessionContext.getSessionUser().getCompanyId());
		for (int i = 0; i < left.size(); i++) {
			left.get(i).setSeq(i + 1);
		}
		return messengerLinkRepository.save(left).stream().map(this::toModel).collect(Collectors.toList());
	}

	/** Puts the company's links in the order of the ids, which must list each of them once. */
	@Transactional
	public List<LinkMenuModel> reorderLinkeMenus(Long companyId, IdListModel idListModel) {
		List<MessengerLink> links = messengerLinkRepository.findByCompanyIdOrderBySeqAsc(companyId);
		List<Long> ids = idListModel == null || idListModel.getIds() == null ? java.util.Collections.<Long>emptyList() : idListModel.getIds();
		// Equal sizes plus equal sets reject duplicates and strangers: for links 7 and 8, [7, 7]
		// fails while [8, 7] passes, giving 8 seq 1 and 7 seq 2.
		if (ids.size() != links.size() || !new HashSet<>(ids).equals(links.stream().map(MessengerLink::getId).collect(Collectors.toSet()))) {
			throw new InvalidReorderArgumentException("the order must list each link of the company once: " + ids);
		}
		for (MessengerLink link : links) {
			link.setSeq(ids.indexOf(link.getId()) + 1);
		}
		messengerLinkRepository.save(links);
		// Read again so the result comes back sorted by the new seqs.
		return messengerLinkRepository.findByCompanyIdOrderBySeqAsc(companyId).stream().map(this::toModel).collect(Collectors.toList());
	}

	/** Shows the link in the messenger or not. */
	@Transactional
	public LinkMenuModel updateMessengerLinkMenuUsage(Long linkMenuId, boolean useQuickLink) {
		MessengerLink link = find(linkMenuId);
		link.setUseQuickLink(useQuickLink);
		return toModel(messengerLinkRepository.save(link));
	}

	private MessengerLink find(Long id) {
		MessengerLink link = id == null ? null : messengerLinkRepository.findOne(id);
		// A link of another company is reported exactly like a missing one.
		if (link == null || !link.getCompanyId().equals(sessionContext.getSessionUser().getCompanyId())) {
			throw new NotFoundException("messenger link not found: " + id);
		}
		return link;
	}

	private LinkMenuModel toModel(MessengerLink link) {
		LinkMenuModel model = new LinkMenuModel();
		model.setId(link.getId());
		model.setName(link.getName());
		// The URL is returned as stored, not passed through convertUrl.
		model.setUrl(link.getUrl());
		model.setSeq(link.getSeq());
		model.setUseQuickLink(link.isUseQuickLink());
		return model;
	}
}
