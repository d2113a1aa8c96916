/*
 * Alias rows and their membership rows are kept in the repositories, and each changed alias is
 * then mirrored to the mail server through MailUserSyncer as its address, name and the list of its
 * direct member addresses. A membership row links a parent alias to either a user or a child
 * alias. The tree, the parent paths and the cycle checks are all walked from these rows. Each
 * lookup by id goes through getAlias, which rejects aliases of another company, and member rows
 * are flushed before later steps read them back.
 */
package com.evladex.go.mail.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.mail.domain.MailAlias;
import com.evladex.go.mail.domain.MailAliasMember;
import com.evladex.go.mail.domain.model.AliasMailTreeModel;
import com.evladex.go.mail.domain.model.AliasMailUserModel;
import com.evladex.go.mail.domain.model.MailUserAliasInfoModel;
import com.evladex.go.mail.domain.model.MailUserAliasModel;
import com.evladex.go.mail.repository.MailAliasMemberRepository;
import com.evladex.go.mail.repository.MailAliasRepository;
import com.evladex.go.mail.repository.MailUserRepository;

/**
 * A company's alias mail accounts: an address at the company's domain whose mail goes to its
 * members (users, and other aliases, which hang under it in the alias tree). Each change is put on
 * the mail server. Aliases never contain themselves, directly or through others.
 */
@Service
@Transactional(readOnly = true)
public class MailUserWebService {

	@Autowired
	private MailAliasRepository mailAliasRepository;

	@Autowired
	private MailAliasMemberRepository memberRepository;

	@Autowired
	private MailUserRepository mailUserRepository;

	@Autowired
	private MailUserSyncer mailUserSyncer;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * The company's aliases whose address or name holds the keyword, by address; with id, those
	 * the alias id may take as members (not itself and not the aliases above it).
	 */
	public PageModel<MailUserAliasModel> getAliasUsers(Long companyId, int page, int offset, String keyword, Long id) {
		// Leaving out the alias and every alias above it keeps a chosen member from closing a
		// cycle; getAlias also throws when id belongs to another company.
		Set<Long> excluded = id == null ? new HashSet<>() : ancestorsAndSelf(getAlias(companyId, id).getId());
		List<MailUserAliasModel> all = mailAliasRepository.findByCompanyIdOrderByEmailAsc(companyId).stream()
				.filter(alias -> !excluded.contains(alias.getId()) && (StringUtil.isEmpty(keyword)
						|| StringUtil.containsIgnoreCase(alias.getEmail(), keyword) || StringUtil.containsIgnoreCase(alias.getName(), keyword)))
				.map(MailUserAliasModel::new).collect(Collectors.toList());
		// Paging is done in memory, with page clamped to at least 0 and offset to at least 1: page
		// 2, offset 10 and 25 matches give from 20, to 25, while page 5 gives from = to = 25, an
		// empty page.
		int from = Math.min(Math.max(page, 0) * Math.max(offset, 1), all.size());
		int to = Math.min(from + Math.max(offset, 1), all.size());
		// subList is only a view over all, so the page is copied into its own list.
		return new PageModel<>(new ArrayList<>(all.subList(from, to)), new PageInfo(page, offset, all.size()));
	}

	/**
	 * One page of the company's aliases; property mailUid (the address) or name, searchType
	 * email (or mailUid) or name, any of them when absent.
	 */
	public PageModel<MailUserAliasInfoModel> getAliasUsers(Long companyId, int page, int offset, String property, String direction,
			String searchType, String keyword) {
		// Any property other than "name", null included, sorts by email.
		Pageable pageable = PageUtil.createPage(page, offset, direction, "name".equals(property) ? "name" : "email");
		// The keyword is wrapped for a LIKE match, so a null or empty keyword gives "%%" and
		// matches every alias of the company.
		String pattern = "%" + (keyword == null ? "" : keyword.trim().toLowerCase()) + "%";
		Page<MailAlias> aliases;
		if ("name".equals(searchType)) {
			aliases = mailAliasRepository.searchByName(companyId, pattern, pageable);
		} else if ("email".equals(searchType) || "mailUid".equals(searchType)) {
			aliases = mailAliasRepository.searchByEmail(companyId, pattern, pageable);
		} else {
			aliases = mailAliasRepository.search(companyId, pattern, pageable);
		}
		// Each alias on the page costs one count query for its member rows.
		List<MailUserAliasInfoModel> content = aliases.getContent().stream()
				.map(alias -> new MailUserAliasInfoModel(alias, memberRepository.countByAliasId(alias.getId()))).collect(Collectors.toList());
		// The page info comes from the repository's page, not from the raw arguments.
		return new PageModel<>(content, new PageInfo(aliases.getNumber(), aliases.getSize(), aliases.getTotalElements()));
	}

	/**
	 * The aliases under the alias id (the top ones when id is null), as tree nodes.
	 */
	public List<AliasMailTreeModel> getAliasUserTree(Long companyId, Long id) {
		List<MailAlias> nodes;
		if (id == null) {
			nodes = mailAliasRepository.findRoots(companyId);
		} else {
			// Called only for its company check, which throws for a foreign or unknown id; the
			// result is not needed.
			getAlias(companyId, id);
			// Only rows that point to a child alias become nodes, so user members never show in
			// the tree.
			nodes = memberRepository.findByAliasId(id).stream().filter(member -> member.getChildAliasId() != null)
					.map(member -> mailAliasRepository.findOne(member.getChildAliasId())).collect(Collectors.toList());
		}
		// Each node records id as its parent (null at the top) and is marked as having children
		// when any of its own rows points to a child alias, which costs one more query per node.
		return nodes.stream().map(alias -> new AliasMailTreeModel(alias.getId(), id, alias.getEmail(), label(alias),
				memberRepository.findByAliasId(alias.getId()).stream().anyMatch(member -> member.getChildAliasId() != null)))
				.collect(Collectors.toList());
	}

	public AliasMailUserModel getAliasUserInfo(Long companyId, Long id) {
		return toModel(getAlias(companyId, id));
	}

	/**
	 * Creates the alias emailId@(the company's domain) with its members, and on the mail server.
	 */
	@Transactional
	public AliasMailUserModel createAliasMailUser(Long companyId, AliasMailUserModel model) {
		// After trimming, the emailId may hold only letters, digits, dot, underscore, plus and
		// hyphen, so "sales" passes and "sales@x" is rejected.
		if (model == null || StringUtil.isEmpty(model.getEmailId()) || !model.getEmailId().trim().matches("[A-Za-z0-9._+-]+")) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		duplicateAliasEmailId(companyId, null, model.getEmailId());
		MailAlias alias = new MailAlias();
		alias.setCompanyId(companyId);
		alias.setEmailId(model.getEmailId().trim().toLowerCase());
		alias.setEmail(mailUserSyncer.toAddress(alias.getEmailId(), companyId));
		alias.setName(StringUtil.nvl(model.getName(), alias.getEmailId()));
		alias.setDescription(model.getDescription());
		// The alias is saved first so that its id exists for the membership rows setMembers
		// writes.
		alias = mailAliasRepository.save(alias);
		setMembers(alias, model);
		// The mail server is updated only after the rows are in place, so the member list it gets
		// is read from the saved rows.
		sync(alias);
		return toModel(alias);
	}

	/**
	 * Throws BadRequestException when emailId@(the company's domain) is taken by another account
	 * (the alias id, when given, may keep its own).
	 */
	public void duplicateAliasEmailId(Long companyId, Long id, String emailId) {
		if (StringUtil.isEmpty(emailId)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		MailAlias own = id == null ? null : getAlias(companyId, id);
		// An alias keeping its own emailId (trimmed, any case) passes without a lookup, since the
		// checks below would find the alias itself.
		if (own != null && own.getEmailId().equalsIgnoreCase(emailId.trim())) {
			return;
		}
		// Taken means a user, an alias or any account on the mail server already has the address.
		if (mailUserSyncer.isDuplicatedEmail(emailId, companyId)) {
			throw new BadRequestException("mail address taken already: " + emailId);
		}
	}

	/**
	 * Changes the alias's name, description and members (its address stays).
	 */
	@Transactional
	public AliasMailUserModel modifyAliasMailUser(Long companyId, Long id, AliasMailUserModel model) {
		MailAlias alias = getAlias(companyId, id);
		// An empty name keeps the old one, but the description is always replaced, so a null
		// description clears it.
		if (StringUtil.isNotEmpty(model.getName())) {
			alias.setName(model.getName());
		}
		alias.setDescription(model.getDescription());
		mailAliasRepository.save(alias);
		// All member rows are replaced; flushing makes the deletes reach the database before
		// setMembers saves the new rows and walks ancestors.
		memberRepository.delete(memberRepository.findByAliasId(id));
		memberRepository.flush();
		setMembers(alias, model);
		sync(alias);
		return toModel(alias);
	}

	@Transactional
	public void deleteAliasMailUser(Long id) {
		// The company comes from the session user, so an alias of another company is reported as
		// not found.
		MailAlias alias = getAlias(sessionContext.getSessionUser().getCompanyId(), id);
		// The parents are captured before their rows go, so that each can be resynced afterwards
		// without this alias's address.
		List<MailAliasMember> parents = memberRepository.findByChildAliasId(id);
		memberRepository.delete(parents);
		memberRepository.delete(memberRepository.findByAliasId(id));
		mailAliasRepository.delete(alias);
		mailUserSyncer.deleteAlias(alias.getEmail());
		for (MailAliasMember parent : parents) {
			// Each former parent is put on the mail server again, now without the deleted address
			// among its members.
			sync(mailAliasRepository.findOne(parent.getAliasId()));
		}
	}

	@Transactional
	public void bulkDeleteAliasMailUser(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// The self-calls do not pass through the transactional proxy, so all deletions run in this
		// method's single transaction.
		ids.forEach(this::deleteAliasMailUser);
	}

	/**
	 * Takes the alias out of its parent prevParentMailUserSeq, so that it stands at the top.
	 */
	@Transactional
	public void moveRoot(Long prevParentMailUserSeq, Long id) {
		// A null target means the alias gets no new parent.
		movePrevToTarget(prevParentMailUserSeq, null, id);
	}

	/**
	 * Moves the alias from its parent prev (if any) under the target (if any); the target may
	 * not be the alias or one under it.
	 */
	@Transactional
	public void movePrevToTarget(Long prevParentMailUserSeq, Long targetParentMailUserSeq, Long id) {
		Long companyId = sessionContext.getSessionUser().getCompanyId();
		MailAlias alias = getAlias(companyId, id);
		if (prevParentMailUserSeq != null) {
			// prev must be a parent of the alias; otherwise NotFoundException and nothing is
			// changed.
			MailAliasMember membership = memberRepository.findByAliasIdAndChildAliasId(getAlias(companyId, prevParentMailUserSeq).getId(), id);
			if (membership == null) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
			}
			memberRepository.delete(membership);
			memberRepository.flush();
		}
		if (targetParentMailUserSeq != null) {
			MailAlias target = getAlias(companyId, targetParentMailUserSeq);
			// If the alias is among the target and its ancestors, the target is the alias or under
			// it: moving A under its child B gives ancestorsAndSelf(B) = {B, A}, which holds A, so
			// it is rejected.
			if (ancestorsAndSelf(target.getId()).contains(alias.getId())) {
				throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
			}
			// An existing row is kept as it is, so a repeated move adds no duplicate membership.
			if (memberRepository.findByAliasIdAndChildAliasId(target.getId(), id) == null) {
				memberRepository.save(new MailAliasMember(target.getId(), null, id));
				memberRepository.flush();
			}
			sync(target);
		}
		if (prevParentMailUserSeq != null) {
			// prevParentMailUserSeq was checked against the company at the lookup above, so the
			// raw id is safe to resync here without the alias.
			sync(mailAliasRepository.findOne(prevParentMailUserSeq));
		}
	}

	/**
	 * Each way up from the alias to a top alias: the parent first.
	 */
	public List<List<MailUserAliasInfoModel>> getParentAliasUsers(Long id) {
		// Called only for the company check.
		getAlias(sessionContext.getSessionUser().getCompanyId(), id);
		List<List<MailUserAliasInfoModel>> paths = new ArrayList<>();
		collectPaths(id, new ArrayList<>(), paths);
		return paths;
	}

	private void collectPaths(Long id, List<MailUserAliasInfoModel> path, List<List<MailUserAliasInfoModel>> paths) {
		// A path ends at an alias with no parents; an alias that is itself at the top yields no
		// path, so the result is empty.
		List<MailAliasMember> parents = memberRepository.findByChildAliasId(id);
		if (parents.isEmpty()) {
			if (!path.isEmpty()) {
				// For example, C under B under A and also under D gives the paths [B, A] and [D].
				paths.add(path);
			}
			return;
		}
		for (MailAliasMember parent : parents) {
			MailAlias alias = mailAliasRepository.findOne(parent.getAliasId());
			// Each branch gets its own copy, so sibling branches do not share one list.
			List<MailUserAliasInfoModel> longer = new ArrayList<>(path);
			longer.add(new MailUserAliasInfoModel(alias, memberRepository.countByAliasId(alias.getId())));
			collectPaths(alias.getId(), longer, paths);
		}
	}

	private void setMembers(MailAlias alias, AliasMailUserModel model) {
		// The LinkedHashSet drops repeated ids while keeping their order; a null list adds no
		// users.
		for (Long userId : new LinkedHashSet<>(model.getUserIds() == null ? new ArrayList<Long>() : model.getUserIds())) {
			User user = mailUserRepository.findOne(userId);
			// An unknown user and a user of another company both fail as not found, leaving the
			// transaction to roll back.
			if (user == null || !user.getCompanyId().equals(alias.getCompanyId())) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
			}
			memberRepository.save(new MailAliasMember(alias.getId(), userId, null));
		}
		for (Long childId : new LinkedHashSet<>(model.getChildAliasIds() == null ? new ArrayList<Long>() : model.getChildAliasIds())) {
			MailAlias child = getAlias(alias.getCompanyId(), childId);
			// A child may not be the alias itself or any alias above it; the ancestors are walked
			// again for each child.
			if (ancestorsAndSelf(alias.getId()).contains(child.getId())) {
				throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
			}
			memberRepository.save(new MailAliasMember(alias.getId(), null, childId));
		}
		memberRepository.flush();
	}

	/** The alias and every alias above it. */
	private Set<Long> ancestorsAndSelf(Long id) {
		// Breadth-first walk up the membership rows; found.add returns false for an id already
		// seen, so an alias reached twice is expanded once and the loop ends even if rows form a
		// cycle.
		Set<Long> found = new HashSet<>();
		List<Long> queue = new ArrayList<>();
		queue.add(id);
		while (!queue.isEmpty()) {
			Long next = queue.remove(0);
			if (found.add(next)) {
				memberRepository.findByChildAliasId(next).forEach(member -> queue.add(member.getAliasId()));
			}
		}
		return found;
	}

	private void sync(MailAlias alias) {
		// The members sent are the direct member addresses (users' emails and child aliases'
		// addresses), not the users inside child aliases.
		mailUserSyncer.syncAlias(alias.getEmail(), alias.getName(), toModel(alias).getMemberEmails());
	}

	private MailAlias getAlias(Long companyId, Long id) {
		// A null id, a missing alias and another company's alias all give the same
		// NotFoundException.
		MailAlias alias = id == null ? null : mailAliasRepository.findOne(id);
		if (alias == null || !alias.getCompanyId().equals(companyId)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return alias;
	}

	private static String label(MailAlias alias) {
		return alias.getName() + " <" + alias.getEmail() + ">";
	}

	private AliasMailUserModel toModel(MailAlias alias) {
		AliasMailUserModel model = new AliasMailUserModel();
		model.setId(alias.getId());
		model.setEmailId(alias.getEmailId());
		model.setEmail(alias.getEmail());
		model.setName(alias.getName());
		model.setDescription(alias.getDescription());
		// A row with a user id is taken as a user member even if it also names a child; a missing
		// user or one without an email keeps its id but adds no address.
		for (MailAliasMember member : memberRepository.findByAliasId(alias.getId())) {
			if (member.getUserId() != null) {
				User user = mailUserRepository.findOne(member.getUserId());
				model.getUserIds().add(member.getUserId());
				if (user != null && StringUtil.isNotEmpty(user.getEmail())) {
					model.getMemberEmails().add(user.getEmail());
				}
			} else if (member.getChildAliasId() != null) {
				MailAlias child = mailAliasRepository.findOne(member.getChildAliasId());
				model.getChildAliasIds().add(member.getChildAliasId());
				if (child != null) {
					model.getMemberEmails().add(child.getEmail());
				}
			}
		}
		return model;
	}
}
