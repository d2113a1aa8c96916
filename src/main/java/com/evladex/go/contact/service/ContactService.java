/*
 * Runs the address books behind the contact screens. Each Contact and ContactGroup belongs to a
 * ContactBookOwner (a user, a department or a company), and canAccess decides access, reached
 * through getContact, getGroup, readableBook and writableBook. Lists and searches load a book's
 * contacts, filter them in memory by initial letter and by predicates, convert them with toModel
 * and let ModelSorter page them. Imports build their rows during the request, then hand them to
 * one background thread that writes them through ImportJobRunner. Book sizes are capped by
 * MAX_CONTACT_COUNT and MAX_GROUP_COUNT, checked before creates, copies and imports.
 */
package com.evladex.go.contact.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.contact.domain.Contact;
import com.evladex.go.contact.domain.ContactBookOwner;
import com.evladex.go.contact.domain.ContactBookOwner.OwnerType;
import com.evladex.go.contact.domain.ContactGroup;
import com.evladex.go.contact.domain.model.ContactCopyModel;
import com.evladex.go.contact.domain.model.ContactGroupModel;
import com.evladex.go.contact.domain.model.ContactModel;
import com.evladex.go.contact.domain.model.ContactSideModel;
import com.evladex.go.contact.domain.model.ContactStatCountModel;
import com.evladex.go.contact.domain.model.ContactStatUserModel;
import com.evladex.go.contact.exception.DuplicatedContactGroupNameException;
import com.evladex.go.contact.exception.ExceedMaxContactCountException;
import com.evladex.go.contact.exception.ExceedMaxGroupCountException;
import com.evladex.go.contact.exception.NoMatchingColumnException;
import com.evladex.go.contact.exception.NotFoundContactException;
import com.evladex.go.contact.exception.NotFoundContactGroupException;
import com.evladex.go.contact.repository.ContactGroupRepository;
import com.evladex.go.contact.repository.ContactRepository;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.component.ImportJobRunner;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.todo.service.TodoWebService;

/**
 * The address books: a user's own, his departments' (their members write them) and the company's
 * shared one (its admins write it, everyone of the company reads it), their contacts and groups,
 * lists and searches, copies, the CSV export and import, and the admin's statistics.
 */
@Service
@Transactional
public class ContactService {

	private static final Logger log = LoggerFactory.getLogger(ContactService.class);

	/**
	 * The most contacts one book may hold; create, copy and both import paths refuse to go past
	 * it.
	 */
	public static final int MAX_CONTACT_COUNT = 10000;

	/**
	 * The most groups one book may hold. countByOwner counts by book, so the company book's
	 * sub-folders count too.
	 */
	public static final int MAX_GROUP_COUNT = 200;

	/** The import jobs' names; each user's jobs are his own (the name, ":" and his id). */
	public static final String IMPORT_JOB = "contactImport";
	/**
	 * Jobs are stored under the name plus ":" and the actor's id, so getLatestJob must be given
	 * the bare name.
	 */
	public static final String DEPT_IMPORT_JOB = "contactDeptImport";

	/** The first letters (initial consonants) of Hangul syllables, in their order. */
	private static final String CHOSEONG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	@Autowired private ContactRepository contactRepository;
	@Autowired private ContactGroupRepository groupRepository;
	@Autowired private DeptMemberRepository deptMemberRepository;
	@Autowired private DepartmentRepository departmentRepository;
	@Autowired private UserService userService;
	@Autowired private ContactAdminService contactAdminService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private ImportJobRunner importJobRunner;
	@Autowired private MessageSourceHelper messageSourceHelper;

	/**
	 * One daemon thread runs every import job of this service in turn, so two imports queue up
	 * rather than run together. A pending job does not keep the JVM alive at shutdown.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "contact-import");
		thread.setDaemon(true);
		return thread;
	});

	// ---- contacts ----

	public ContactModel createPersonalContact(SessionUser actor, ContactModel model) throws IOException {
		// The book is the actor's own, built from his id, so no writableBook check is made.
		return toModel(create(actor.getId(), actor.getCompanyId(), personal(actor.getId()), model));
	}

	public ContactModel createDeptContact(Long actorId, Long deptId, ContactModel model) throws IOException {
		User actor = getUser(actorId);
		// writableBook raises UnauthorizedException unless the department is of the actor's
		// company and he is a member of it or an admin.
		return toModel(create(actorId, actor.getCompanyId(), writableBook(actor, OwnerType.DEPARTMENT, deptId), model));
	}

	/** A contact of the company's book, in the group. */
	public ContactModel createCompanyContact(SessionUser actor, Long groupId, ContactModel model) throws IOException {
		// With write=true, only company admins get past canAccess for a company group; everyone
		// else sees NotFoundContactGroupException.
		ContactGroup group = getGroup(actor.getId(), groupId, true);
		if (group.getOwner().getOwnerType() != OwnerType.COMPANY) {
			throw new NotFoundContactGroupException("not a company group: " + groupId);
		}
		// The group is added to the caller's model, so create's groupsOf check covers it together
		// with any other groups the caller chose.
		model.getGroupIds().add(groupId);
		return toModel(create(actor.getId(), actor.getCompanyId(), group.getOwner(), model));
	}

	public ContactModel updateContact(SessionUser actor, Long contactId, ContactModel model) throws IOException {
		// Loaded with write=true, so a contact the actor may only read is treated as not found.
		Contact contact = getContact(actor.getId(), contactId, true);
		// Copies the model's matching properties over the contact, except id and timestamps;
		// properties the model leaves null become null.
		BeanUtils.copyProperties(model, contact, "id", "createdAt", "updatedAt");
		// Group ids are replaced, not merged, after each one is checked to belong to the contact's
		// own book.
		contact.setGroupIds(groupsOf(contact.getOwner(), model.getGroupIds()));
		contact.setUpdatedAt(new java.util.Date());
		return toModel(contact);
	}

	public ContactModel getPersonalContact(SessionUser actor, Long contactId) {
		// Read access is enough here; the three getters differ only in how the actor is passed.
		return toModel(getContact(actor.getId(), contactId, false));
	}

	public ContactModel getDeptContact(Long actorId, Long contactId) {
		return toModel(getContact(actorId, contactId, false));
	}

	public ContactModel getCompanyContact(SessionUser actor, Long contactId) {
		return toModel(getContact(actor.getId(), contactId, false));
	}

	public void removePersonalContacts(SessionUser actor, List<Long> contactIds) {
		removeContacts(actor.getId(), contactIds);
	}

	public void removeCompanyContacts(SessionUser actor, List<Long> contactIds) {
		removeContacts(actor.getId(), contactIds);
	}

	public void removeContacts(Long actorId, List<Long> contactIds) {
		// Each id is checked and deleted in turn. The first unknown or unwritable id throws
		// NotFoundContactException and stops the loop.
		for (Long contactId : contactIds) {
			contactRepository.delete(getContact(actorId, contactId, true));
		}
	}

	// ---- lists and searches ----

	/** The user's own contacts, or those of one of his groups. */
	@Transactional(readOnly = true)
	public PageModel<ContactModel> getPersonalContacts(SessionUser actor, Long groupId, String initialConsonantPattern, int page, int offset,
			String property, String direction) {
		// deptId is null, so only the actor's own book is read, or the named group's contacts.
		return getContacts(actor.getId(), groupId, null, OwnerType.USER, initialConsonantPattern, page, offset, property, direction);
	}

	@Transactional(readOnly = true)
	public PageModel<ContactModel> getDeptContacts(Long actorId, Long deptId, Long groupId, String initialConsonantPattern, int page, int offset,
			String property, String direction) {
		// readableBook raises UnauthorizedException when the department is not of the actor's
		// company.
		ContactBookOwner book = readableBook(getUser(actorId), new ContactBookOwner(OwnerType.DEPARTMENT, deptId));
		// For a group, only the contacts that belong to this department's book are kept.
		List<Contact> contacts = groupId == null ? contactRepository.findByOwner(book)
				: contactRepository.findByGroupId(groupId).stream().filter(contact -> contact.getOwner().equals(book))
						.collect(Collectors.toList());
		// No extra filter is applied; only the initial-letter pattern narrows the list.
		return page(contacts, contact -> true, initialConsonantPattern, page, offset, property, direction);
	}

	@Transactional(readOnly = true)
	public PageModel<ContactModel> getCompanyContacts(SessionUser actor, Long groupId, String initialConsonantPattern, int page, int offset,
			String property, String direction) {
		return getContacts(actor.getId(), groupId, null, OwnerType.COMPANY, initialConsonantPattern, page, offset, property, direction);
	}

	/** The contacts of a book (the user's own, a department's, the company's) or of one of its groups. */
	@Transactional(readOnly = true)
	public PageModel<ContactModel> getContacts(Long actorId, Long groupId, Long deptId, OwnerType ownerType, String initialConsonantPattern, int page,
			int offset, String property, String direction) {
		return page(readableContacts(getUser(actorId), ownerType, deptId, groupId), contact -> true, initialConsonantPattern, page, offset, property,
				direction);
	}

	/**
	 * The readable contacts (of the book type given, else of every book the user reads) whose
	 * fields hold the words: each given field its word ("and") or any of them ("or"); the
	 * keyword in any field.
	 */
	@Transactional(readOnly = true)
	public PageModel<ContactModel> searchContacts(SessionUser actor, Long deptId, OwnerType ownerType, Long groupId, String initialConsonantPattern,
			int page, int offset, String searchType, String keyword, String name, String email, String mobileNo, String companyName, String officeTel,
			String property, String direction) {
		// Each non-empty field word adds one case-insensitive substring test; empty words add
		// none.
		List<Predicate<Contact>> conditions = new ArrayList<>();
		addCondition(conditions, name, Contact::getName);
		addCondition(conditions, email, Contact::getEmail);
		addCondition(conditions, mobileNo, Contact::getMobileNo);
		addCondition(conditions, companyName, Contact::getCompanyName);
		addCondition(conditions, officeTel, Contact::getOfficeTel);
		// searchType "or" (in any case) joins the tests with anyMatch, and anything else with
		// allMatch. With no tests, allMatch is true and anyMatch is false, which the branches
		// below deal with.
		Predicate<Contact> filter = "or".equalsIgnoreCase(searchType) ? contact -> conditions.stream().anyMatch(condition -> condition.test(contact))
				: contact -> conditions.stream().allMatch(condition -> condition.test(contact));
		// With a keyword, a contact must also hold it in one of the five fields. When no field
		// words were given, the field tests are skipped, so an "or" search with only the keyword
		// "kim" still matches contacts holding "kim".
		if (!StringUtil.isEmpty(keyword)) {
			Predicate<Contact> fields = filter;
			filter = contact -> (conditions.isEmpty() || fields.test(contact)) && Arrays.asList(contact.getName(), contact.getEmail(), contact.getMobileNo(),
					contact.getCompanyName(), contact.getOfficeTel()).stream().anyMatch(text -> StringUtil.containsIgnoreCase(text, keyword));
		} else if (conditions.isEmpty()) {
			// With no keyword and no words, everything passes, so an empty "or" search does not
			// come back empty.
			filter = contact -> true;
		}
		// Candidates come from readableContacts, so the access rules apply before the filter does.
		return page(readableContacts(getUser(actor.getId()), ownerType, deptId, groupId), filter, initialConsonantPattern, page, offset, property,
				direction);
	}

	/** The contacts the search finds, as rows of the layout's columns. */
	@Transactional(readOnly = true)
	public List<? extends CsvDatable> exportContacts(SessionUser actor, Long deptId, ContactModel.CSVType csvType, OwnerType ownerType, Long groupId,
			String initialConsonantPattern, int page, int offset, String searchType, String keyword, String name, String email, String mobileNo,
			String companyName, String officeTel, String property, String direction) {
		// Only the requested page is exported, because page and offset are passed on to
		// searchContacts.
		List<CsvDatable> rows = new ArrayList<>();
		for (ContactModel model : searchContacts(actor, deptId, ownerType, groupId, initialConsonantPattern, page, offset, searchType, keyword, name,
				email, mobileNo, companyName, officeTel, property, direction).getContent()) {
			BeanWrapper contact = new BeanWrapperImpl(model);
			// Cells are read by property name in CSVType.FIELDS order, and each is cast to String.
			String[] cells = Arrays.stream(ContactModel.CSVType.FIELDS).map(field -> (String) contact.getPropertyValue(field)).toArray(String[]::new);
			// Each row is a CsvDatable lambda that returns its own contact's cells.
			rows.add(() -> cells);
		}
		return rows;
	}

	private static void addCondition(List<Predicate<Contact>> conditions, String word, Function<Contact, String> field) {
		// Empty words are skipped, so they never filter anything out.
		if (!StringUtil.isEmpty(word)) {
			conditions.add(contact -> StringUtil.containsIgnoreCase(field.apply(contact), word));
		}
	}

	/** Whether the name starts with one of the pattern's letters (for Hangul: the initial consonant). */
	private static boolean startsWithInitial(String name, String pattern) {
		// An empty pattern lets every name through; after that, an empty name never matches a
		// non-empty pattern.
		if (StringUtil.isEmpty(pattern)) {
			return true;
		}
		if (StringUtil.isEmpty(name)) {
			return false;
		}
		char first = name.charAt(0);
		// Hangul syllables U+AC00..U+D7A3 come in blocks of 588 (21 vowels × 28 finals) per
		// initial, so dividing the offset by 588 gives the initial's index. For example, '나' is
		// 0xB098, its offset is 1176 and its index is 2, which is 'ㄴ'. Other characters are
		// upper-cased, as the pattern is.
		char initial = first >= 0xAC00 && first <= 0xD7A3 ? CHOSEONG.charAt((first - 0xAC00) / 588) : Character.toUpperCase(first);
		// The pattern is a set of letters, any of which may match: "ㄱA" matches '강' (offset 21,
		// index 0) and "alice".
		return pattern.toUpperCase().indexOf(initial) >= 0;
	}

	private PageModel<ContactModel> page(List<Contact> contacts, Predicate<Contact> filter, String initialConsonantPattern, int page, int offset,
			String property, String direction) {
		// Contacts are filtered before toModel runs; ModelSorter then sorts and pages the
		// converted list.
		return ModelSorter.page(contacts.stream().filter(contact -> startsWithInitial(contact.getName(), initialConsonantPattern)).filter(filter)
				.map(this::toModel).collect(Collectors.toList()), page, offset, property, direction);
	}

	/** The contacts of a readable group, else of the books of the type the user reads (every book for none). */
	private List<Contact> readableContacts(User user, OwnerType ownerType, Long deptId, Long groupId) {
		// A group overrides the book type and deptId. It must be readable and, when a type is
		// given, of that type.
		if (groupId != null) {
			ContactGroup group = getGroup(user.getId(), groupId, false);
			if (ownerType != null && group.getOwner().getOwnerType() != ownerType) {
				throw new NotFoundContactGroupException("not a group of the " + ownerType + " book: " + groupId);
			}
			return contactRepository.findByGroupId(groupId);
		}
		// With no type, the user's own book, each of his departments' books and his company's book
		// are gathered.
		List<ContactBookOwner> books = new ArrayList<>();
		if (ownerType == null || ownerType == OwnerType.USER) {
			books.add(personal(user.getId()));
		}
		if (ownerType == null || ownerType == OwnerType.DEPARTMENT) {
			if (deptId != null) {
				// A named department must be readable, which means it belongs to the user's
				// company, whether or not he is a member.
				books.add(readableBook(user, new ContactBookOwner(OwnerType.DEPARTMENT, deptId)));
			} else {
				// Without a named department, only the departments he belongs to that are not
				// deleted are read.
				getDepartments(user.getId()).forEach(dept -> books.add(new ContactBookOwner(OwnerType.DEPARTMENT, dept.getId())));
			}
		}
		if (ownerType == null || ownerType == OwnerType.COMPANY) {
			books.add(new ContactBookOwner(OwnerType.COMPANY, user.getCompanyId()));
		}
		// One query is run per book, and the contacts are joined in book order.
		return books.stream().flatMap(book -> contactRepository.findByOwner(book).stream()).collect(Collectors.toList());
	}

	// ---- groups ----

	public ContactGroupModel createPersonalGroup(SessionUser actor, String name) {
		// Personal groups are top-level and are built on the actor's own book without a
		// writableBook check.
		return toModel(createGroup(personal(actor.getId()), actor.getCompanyId(), name, null));
	}

	public ContactGroupModel createDeptGroup(Long actorId, Long deptId, String name) {
		User actor = getUser(actorId);
		return toModel(createGroup(writableBook(actor, OwnerType.DEPARTMENT, deptId), actor.getCompanyId(), name, null));
	}

	/**
	 * createGroup makes no access check of its own, so callers decide whether the actor may write
	 * the book.
	 */
	public ContactGroup createGroup(ContactBookOwner book, Long companyId, String name, Long parentId) {
		// The count covers every group of the book at any depth; with 200 already there, the 201st
		// is refused.
		long count = groupRepository.countByOwner(book);
		if (count >= MAX_GROUP_COUNT) {
			throw new ExceedMaxGroupCountException("the book has " + count + " groups");
		}
		// Names are unique per book, not per parent folder.
		checkName(book, name, null);
		ContactGroup group = new ContactGroup();
		group.setOwner(book);
		group.setCompanyId(companyId);
		group.setParentId(parentId);
		group.setName(name);
		// The sortOrder starts at the book's group count, so a new group sorts after the others in
		// its book.
		group.setSortOrder((int) count);
		return groupRepository.save(group);
	}

	private void checkName(ContactBookOwner book, String name, Long groupId) {
		// The groupId lets a rename keep its own name, since a match with the same id is no clash.
		// For a new group it is null, so any match is a clash.
		ContactGroup same = groupRepository.findFirstByOwnerAndName(book, name);
		if (same != null && !same.getId().equals(groupId)) {
			throw new DuplicatedContactGroupNameException("a group of the book is named " + name);
		}
	}

	@Transactional(readOnly = true)
	public ContactGroupModel getPersonalGroup(SessionUser actor, Long groupId) {
		return toModel(getGroup(actor.getId(), groupId, false));
	}

	@Transactional(readOnly = true)
	public ContactGroupModel getGroup(Long actorId, Long groupId) {
		return toModel(getGroup(actorId, groupId, false));
	}

	@Transactional(readOnly = true)
	public ContactGroupModel getCompanyGroup(SessionUser actor, Long groupId) {
		return toModel(getGroup(actor.getId(), groupId, false));
	}

	public ContactGroupModel updatePersonalGroup(SessionUser actor, Long groupId, String name) {
		return renameGroup(actor.getId(), groupId, name);
	}

	public ContactGroupModel updateDeptGroup(Long actorId, Long groupId, String name) {
		return renameGroup(actorId, groupId, name);
	}

	public ContactGroupModel renameGroup(Long actorId, Long groupId, String name) {
		ContactGroup group = getGroup(actorId, groupId, true);
		// An empty name is ignored and the group is returned unchanged.
		if (!StringUtil.isEmpty(name)) {
			checkName(group.getOwner(), name, groupId);
			group.setName(name);
		}
		return toModel(group);
	}

	/** Puts the user's groups in the order of the ids (each of them once). */
	public List<ContactGroupModel> sortPersonalGroupBySeq(SessionUser actor, List<Long> groupIds) {
		// reorder decides the new list from the ids, and sort then gives each group its index as
		// its sortOrder.
		return sort(groupRepository.findByOwnerOrderBySortOrderAscIdAsc(personal(actor.getId())), groupIds);
	}

	/** Puts company folders of one parent in the order of the ids (each of that parent's once). */
	public List<ContactGroupModel> sortCompanyGroupBySeq(SessionUser actor, List<Long> groupIds) {
		// The first id fixes which parent's children are reordered. An empty list passes null and
		// ends in NotFoundContactGroupException. Only admins get past write=true on a company
		// folder.
		ContactGroup first = getGroup(actor.getId(), groupIds.isEmpty() ? null : groupIds.get(0), true);
		// Top-level folders are read by book, and deeper folders by their parent.
		return sort(first.getParentId() == null ? groupRepository.findByOwnerAndParentIdIsNullOrderBySortOrderAscIdAsc(first.getOwner())
				: groupRepository.findByParentIdOrderBySortOrderAscIdAsc(first.getParentId()), groupIds);
	}

	private List<ContactGroupModel> sort(List<ContactGroup> groups, List<Long> groupIds) {
		List<ContactGroup> sorted = TodoWebService.reorder(groups, groupIds, ContactGroup::getId);
		// Numbers the groups 0, 1, 2… in the new order. The change is left to the transaction,
		// with no save call.
		for (int i = 0; i < sorted.size(); i++) {
			sorted.get(i).setSortOrder(i);
		}
		return toGroupModels(sorted);
	}

	@Transactional(readOnly = true)
	public List<ContactGroupModel> getPersonalGroups(SessionUser actor) {
		return toGroupModels(groupRepository.findByOwnerOrderBySortOrderAscIdAsc(personal(actor.getId())));
	}

	/** Every folder of the company's book. */
	@Transactional(readOnly = true)
	public List<ContactGroupModel> getCompanyGroups(SessionUser actor) {
		// Returns all folders at any depth as one flat list, ordered by sortOrder and then id.
		return toGroupModels(groupRepository.findByOwnerOrderBySortOrderAscIdAsc(company(actor.getCompanyId())));
	}

	/** The company's folders as the admin manages them, with their contact counts. */
	@Transactional(readOnly = true)
	public PageModel<ContactGroupModel> getCompanyGroupsAsManagable(SessionUser actor, int page, int offset, String property, String direction) {
		// Each folder's contactCount costs a separate count query inside toModel.
		return ModelSorter.page(getCompanyGroups(actor), page, offset, property, direction);
	}

	@Transactional(readOnly = true)
	public boolean existCompanyGroups(SessionUser actor) {
		// Folders at any depth count.
		return groupRepository.countByOwner(company(actor.getCompanyId())) > 0;
	}

	@Transactional(readOnly = true)
	public List<ContactGroupModel> getDeptGroups(Long actorId, Long deptId) {
		// Reading only needs the department to belong to the actor's company.
		return toGroupModels(groupRepository.findByOwnerOrderBySortOrderAscIdAsc(readableBook(getUser(actorId), new ContactBookOwner(OwnerType.DEPARTMENT, deptId))));
	}

	/** A page of a department's groups, sorted by the first clause ("contactCount desc"). */
	@Transactional(readOnly = true)
	public PageModel<ContactGroupModel> getDeptGroups(Long actorId, Long deptId, int page, int offset, String[] sorts) {
		// Only the first clause is used: "contactCount desc" becomes the property contactCount
		// with direction desc, and a bare "name" sorts ascending.
		String[] clause = sorts[0].trim().split("\\s+");
		return ModelSorter.page(getDeptGroups(actorId, deptId), page, offset, clause[0], clause.length > 1 ? clause[1] : "asc");
	}

	public void removePersonalGroup(SessionUser actor, Long groupId) {
		removeGroup(actor.getId(), groupId);
	}

	public void removePersonalGroup(SessionUser actor, List<Long> groupIds) {
		// Each id is removed in turn, and the first failure stops the rest.
		groupIds.forEach(groupId -> removeGroup(actor.getId(), groupId));
	}

	public void removeDeptGroup(Long actorId, Long groupId) {
		removeGroup(actorId, groupId);
	}

	public void removeCompanyGroup(SessionUser actor, Long groupId) {
		removeGroup(actor.getId(), groupId);
	}

	/**
	 * Removes a group (a company folder with its sub-folders): its contacts leave it; a company
	 * contact in no folder then is removed.
	 */
	public void removeGroup(Long actorId, Long groupId) {
		// write=true is checked on every group of the subtree, because each recursive call loads
		// its own group.
		ContactGroup group = getGroup(actorId, groupId, true);
		// Children are removed before their parent, so the deepest folders go first.
		for (ContactGroup child : groupRepository.findByParentIdOrderBySortOrderAscIdAsc(groupId)) {
			removeGroup(actorId, child.getId());
		}
		for (Contact contact : contactRepository.findByGroupId(groupId)) {
			// The contact leaves only this group and stays in any others.
			contact.getGroupIds().remove(groupId);
			// Personal and department contacts remain even in no group. A company contact is
			// deleted when this was its last folder.
			if (contact.getGroupIds().isEmpty() && contact.getOwner().getOwnerType() == OwnerType.COMPANY) {
				contactRepository.delete(contact);
			}
		}
		groupRepository.delete(group);
	}

	public List<ContactModel> addGroupToPersonalContacts(SessionUser actor, Long groupId, List<Long> contactIds) {
		// The single group is wrapped in a list.
		return addGroupsToContacts(actor.getId(), contactIds, Arrays.asList(groupId));
	}

	public List<ContactModel> addGroupsToPersonalContacts(SessionUser actor, List<Long> contactIds, List<Long> groupIds) {
		return addGroupsToContacts(actor.getId(), contactIds, groupIds);
	}

	/** Puts the contacts in the groups (of their book). */
	public List<ContactModel> addGroupsToContacts(Long actorId, List<Long> contactIds, List<Long> groupIds) {
		List<ContactModel> models = new ArrayList<>();
		for (Long contactId : contactIds) {
			// Each contact must be writable, and groupsOf checks the group ids against that
			// contact's own book.
			Contact contact = getContact(actorId, contactId, true);
			contact.getGroupIds().addAll(groupsOf(contact.getOwner(), groupIds));
			models.add(toModel(contact));
		}
		return models;
	}

	public List<ContactModel> removeGroupToPersonalContacts(Long actorId, Long groupId, List<Long> contactIds) {
		return removeGroupToContacts(actorId, groupId, contactIds);
	}

	public List<ContactModel> removeGroupToContacts(Long actorId, Long groupId, List<Long> contactIds) {
		List<ContactModel> models = new ArrayList<>();
		for (Long contactId : contactIds) {
			Contact contact = getContact(actorId, contactId, true);
			// The group id is not looked up, so removing a group the contact lacks changes
			// nothing.
			contact.getGroupIds().remove(groupId);
			models.add(toModel(contact));
		}
		return models;
	}

	/** The ids, each a group of the book (NotFoundContactGroupException otherwise). */
	private Set<Long> groupsOf(ContactBookOwner book, Collection<Long> groupIds) {
		// Null becomes an empty set; the LinkedHashSet drops duplicates but keeps the order in
		// which ids first appear.
		Set<Long> ids = new LinkedHashSet<>(groupIds == null ? new ArrayList<>() : groupIds);
		for (Long groupId : ids) {
			ContactGroup group = groupRepository.findOne(groupId);
			// One lookup is made per id. The first id that is missing or of another book throws
			// before the caller writes anything.
			if (group == null || !group.getOwner().equals(book)) {
				throw new NotFoundContactGroupException("not a group of the contact's book: " + groupId);
			}
		}
		return ids;
	}

	// ---- menus ----

	@Transactional(readOnly = true)
	public ContactSideModel getContactSide(SessionUser actor) {
		// Company groups here are only the top folders, while personal groups are all of the
		// user's groups.
		ContactSideModel side = new ContactSideModel();
		side.setPersonalGroups(getPersonalGroups(actor));
		side.setDepts(deptBooks(actor.getId()));
		side.setCompanyGroups(toGroupModels(groupRepository.findByOwnerAndParentIdIsNullOrderBySortOrderAscIdAsc(company(actor.getCompanyId()))));
		return side;
	}

	/** The books the user copies contacts into: his own and his departments'. */
	@Transactional(readOnly = true)
	public ContactCopyModel getUserContactCopyMenuList(Long companyId, Long actorId) {
		ContactCopyModel menu = new ContactCopyModel();
		// The personal entry has no deptId or name; department entries carry both.
		menu.getChildren().add(book(OwnerType.USER, null, null, groupRepository.findByOwnerOrderBySortOrderAscIdAsc(personal(actorId))));
		menu.getChildren().addAll(deptBooks(actorId));
		return menu;
	}

	/** A book of the type (and department) with its groups. */
	@Transactional(readOnly = true)
	public ContactCopyModel getContactCopyMenuGroupsList(SessionUser actor, String type, Long deptId) {
		// type must be an OwnerType name, or valueOf throws IllegalArgumentException. Reading the
		// company book only needs the user to belong to that company.
		ContactBookOwner owner = readableBook(getUser(actor.getId()), bookOf(actor.getId(), actor.getCompanyId(), OwnerType.valueOf(type), deptId));
		return book(owner.getOwnerType(), deptId, null, groupRepository.findByOwnerOrderBySortOrderAscIdAsc(owner));
	}

	private List<ContactCopyModel> deptBooks(Long actorId) {
		// One group query runs per department, plus one count per group in toGroupModels.
		return getDepartments(actorId).stream().map(dept -> book(OwnerType.DEPARTMENT, dept.getId(), dept.getName(),
				groupRepository.findByOwnerOrderBySortOrderAscIdAsc(new ContactBookOwner(OwnerType.DEPARTMENT, dept.getId()))))
				.collect(Collectors.toList());
	}

	private ContactCopyModel book(OwnerType type, Long deptId, String name, List<ContactGroup> groups) {
		ContactCopyModel book = new ContactCopyModel();
		book.setType(type.name());
		book.setDeptId(deptId);
		book.setName(name);
		book.setGroups(toGroupModels(groups));
		return book;
	}

	/** The company's folders whose names hold the keyword, as one page under the company's node. */
	@Transactional(readOnly = true)
	public JsTreeNodeModel getContactNodeSearch(SessionUser actor, OwnerType ownerType, int page, int offset, String name) {
		// The root is the company node. Matching folders hang under it as a flat list, and each
		// keeps its parentId.
		JsTreeNodeModel root = new JsTreeNodeModel(JsTreeNodeModel.TYPE_COMPANY, actor.getCompanyId(), actor.getCompanyName());
		List<ContactGroup> groups = groupRepository.findByOwnerOrderBySortOrderAscIdAsc(company(actor.getCompanyId())).stream()
				.filter(group -> StringUtil.isEmpty(name) || StringUtil.containsIgnoreCase(group.getName(), name)).collect(Collectors.toList());
		// Paging runs over the matching folders before any node is built.
		for (ContactGroup group : OrgReader.toPageModel(groups, page, offset).getContent()) {
			JsTreeNodeModel node = new JsTreeNodeModel(CompanyContactFolderWebService.NODE_FOLDER, group.getId(), group.getName());
			node.setParentId(group.getParentId());
			root.getChildren().add(node);
		}
		return root;
	}

	// ---- copies and transfers ----

	/** Copies contacts of a company folder (all of it for none named) into the user's book, into his groups. */
	public void copyCompanyToPersonal(SessionUser actor, Long groupId, List<Long> groupIds, List<Long> contactIds) {
		// With no ids named, all contacts of the company group are copied, or those of the whole
		// company book when groupId is also null.
		List<Long> ids = contactIds == null || contactIds.isEmpty()
				? readableContacts(getUser(actor.getId()), OwnerType.COMPANY, null, groupId).stream().map(Contact::getId).collect(Collectors.toList())
				: contactIds;
		// The copies go into the actor's own book, and each id is read again with read access.
		copyCotactByType(actor, OwnerType.USER.name(), null, groupIds, ids);
	}

	/** Copies readable contacts into a book the user writes (the type's; the department's), into its groups. */
	public void copyCotactByType(SessionUser actor, String type, Long deptId, List<Long> groupIds, List<Long> contactIds) {
		User user = getUser(actor.getId());
		// valueOf throws IllegalArgumentException for an unknown type name.
		ContactBookOwner book = writableBook(user, OwnerType.valueOf(type), deptId);
		// Target groups are checked before any contact is copied.
		Set<Long> groups = groupsOf(book, groupIds);
		// The limit counts the copies in advance: with 9,998 contacts held and 3 to copy, nothing
		// is copied.
		if (contactRepository.countByOwner(book) + contactIds.size() > MAX_CONTACT_COUNT) {
			throw new ExceedMaxContactCountException("the book would hold more than " + MAX_CONTACT_COUNT);
		}
		for (Long contactId : contactIds) {
			Contact copy = new Contact();
			// Everything except identity, book, groups and timestamps is copied, and each source
			// contact needs only read access.
			BeanUtils.copyProperties(getContact(user.getId(), contactId, false), copy, "id", "owner", "groupIds", "createdAt", "updatedAt");
			copy.setOwner(book);
			copy.setCreatorId(user.getId());
			// Each copy gets its own set, so later changes to one copy's groups do not touch the
			// others.
			copy.setGroupIds(new LinkedHashSet<>(groups));
			contactRepository.save(copy);
		}
	}

	/** Moves a department's book (contacts and groups) to the first department of the ids. */
	public void contactTrasfer(SessionUser actor, Long fromDeptId, List<Long> deptIds) {
		// The actor must be able to write both departments' books.
		ContactBookOwner from = writableBook(getUser(actor.getId()), OwnerType.DEPARTMENT, fromDeptId);
		// An empty list throws IndexOutOfBoundsException here, before anything moves.
		ContactBookOwner to = writableBook(getUser(actor.getId()), OwnerType.DEPARTMENT, deptIds.get(0));
		// Only the owners change, so groups keep their ids and the contacts' group links stay
		// valid.
		contactRepository.findByOwner(from).forEach(contact -> contact.setOwner(to));
		groupRepository.findByOwnerOrderBySortOrderAscIdAsc(from).forEach(group -> group.setOwner(to));
	}

	// ---- statistics ----

	@Transactional(readOnly = true)
	public ContactStatCountModel getContactTotalCountAsStat(SessionUser actor) {
		ContactStatCountModel model = new ContactStatCountModel();
		// Three count queries by the contacts' company id and book type.
		model.setPersonalCount(contactRepository.countByCompanyIdAndOwnerType(actor.getCompanyId(), OwnerType.USER));
		model.setDeptCount(contactRepository.countByCompanyIdAndOwnerType(actor.getCompanyId(), OwnerType.DEPARTMENT));
		model.setCompanyCount(contactRepository.countByCompanyIdAndOwnerType(actor.getCompanyId(), OwnerType.COMPANY));
		return model;
	}

	/** The company's users (whose name, or login id or e-mail as searchType says, holds the keyword) with their own contacts' counts. */
	@Transactional(readOnly = true)
	public PageModel<ContactStatUserModel> getUsersByCompanyAsStat(SessionUser actor, int page, int offset, String searchType, String keyword,
			String property, String direction) {
		List<ContactStatUserModel> models = new ArrayList<>();
		// Only the actor's company's users with active statuses are listed.
		for (User user : deptMemberRepository.findUsersInCompanies(Arrays.asList(actor.getCompanyId()), UserService.ACTIVE_STATUSES)) {
			// searchType "loginId" or "email" (in any case) picks that field; anything else
			// searches names.
			String searched = "loginId".equalsIgnoreCase(searchType) ? user.getLoginId() : "email".equalsIgnoreCase(searchType) ? user.getEmail() : user.getName();
			if (StringUtil.isEmpty(keyword) || StringUtil.containsIgnoreCase(searched, keyword)) {
				ContactStatUserModel model = new ContactStatUserModel();
				model.setUserId(user.getId());
				model.setName(user.getName());
				model.setLoginId(user.getLoginId());
				model.setEmail(user.getEmail());
				// One count query runs per matching user before paging, so users on other pages
				// are counted too.
				model.setContactCount(contactRepository.countByOwner(personal(user.getId())));
				models.add(model);
			}
		}
		return ModelSorter.page(models, page, offset, property, direction);
	}

	// ---- imports ----

	/**
	 * Imports the contacts of an uploaded CSV file of the layout (its headers name the columns)
	 * into a book the user writes, into its group, as the user's import job.
	 *
	 * @throws NoMatchingColumnException when no header is a column of the layout
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void importContactsAsync(Long companyId, Long actorId, String tempFilePath, OwnerType ownerType, Long groupId,
			ContactModel.CSVWriteType writeType, ContactModel.CSVType csvType, String locale, Long deptId) throws IOException {
		// Access and the group are checked during the request, before the file is read, so a bad
		// book or group fails at once.
		ContactBookOwner book = writableBook(getUser(actorId), ownerType, deptId);
		// The group becomes a single id, or an empty string when there is none; it travels in the
		// last cell of each row.
		String groups = StringUtils.join(groupsOf(book, groupId == null ? null : Arrays.asList(groupId)), ";");
		File file = attachFileHelper.getTempFile(null, tempFilePath);
		List<String[]> lines;
		// The file is read as UTF-8 and closed before any row is handled.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			lines = CsvParser.parse(reader);
		}
		// An empty file has no header, so nothing matches and NoMatchingColumnException follows.
		String[] header = lines.isEmpty() ? new String[0] : lines.get(0);
		String[] columns = csvType.getCSVColumns();
		int[] fieldOf = new int[header.length];
		boolean matched = false;
		for (int i = 0; i < header.length; i++) {
			fieldOf[i] = -1;
			for (int field = 0; field < columns.length; field++) {
				// Headers are compared, ignoring case, with each column's message text in the
				// given locale; a null locale becomes the root locale. If two columns match one
				// header, the later column wins.
				if (header[i].equalsIgnoreCase(messageSourceHelper.getMessage(Locale.forLanguageTag(locale == null ? "" : locale), columns[field]))) {
					// fieldOf maps a header position to a column index; -1 marks a header that is
					// ignored.
					fieldOf[i] = field;
					matched = true;
				}
			}
		}
		if (!matched) {
			throw new NoMatchingColumnException("no header is a column of the " + csvType + " layout");
		}
		List<String[]> rows = new ArrayList<>();
		for (String[] line : lines.subList(1, lines.size())) {
			// Rows are sized by CSVType.FIELDS, and the column index from fieldOf is used as the
			// position in that row.
			String[] row = new String[ContactModel.CSVType.FIELDS.length];
			// Cells beyond the header are ignored, and cells missing from short lines stay null.
			for (int i = 0; i < line.length && i < header.length; i++) {
				if (fieldOf[i] >= 0) {
					row[fieldOf[i]] = line[i];
				}
			}
			rows.add(importRow(row, writeType, groups));
		}
		// The job starts only after every row is built, so a failure before this point records no
		// job.
		startImport(companyId, actorId, IMPORT_JOB, book, rows);
	}

	/** The users (named, and the departments' members) as import rows of contacts into the user's book, into its groups. */
	@Transactional(readOnly = true)
	public List<String> makeImportDeptContactItems(Long actorId, List<Long> userIds, List<Long> deptIds, ContactModel.CSVWriteType writeType,
			List<Long> groupIds, OwnerType ownerType, Long ownerDeptId) {
		ContactBookOwner book = writableBook(getUser(actorId), ownerType, ownerDeptId);
		String groups = StringUtils.join(groupsOf(book, groupIds), ";");
		// Named users and department members merge into one ordered set, so a user who is both
		// named and in a department is imported once.
		Set<Long> ids = new LinkedHashSet<>(userIds == null ? new ArrayList<>() : userIds);
		for (Long deptId : deptIds == null ? new ArrayList<Long>() : deptIds) {
			deptMemberRepository.findByDeptId(deptId).forEach(member -> ids.add(member.getUserId()));
		}
		// The limit check counts the requested ids before getActiveUsersByIds drops inactive
		// users.
		if (contactRepository.countByOwner(book) + ids.size() > MAX_CONTACT_COUNT) {
			throw new ExceedMaxContactCountException("the book would hold more than " + MAX_CONTACT_COUNT);
		}
		List<String> items = new ArrayList<>();
		for (User user : userService.getActiveUsersByIds(ids)) {
			// Only the user's first department membership supplies the department cell.
			String deptName = user.getDeptMembers().isEmpty() ? null : user.getDeptMembers().get(0).getDepartment().getName();
			// Cells follow the FIELDS order, and the last four stay null.
			String[] row = { user.getName(), user.getEmail(), user.getMobileNo(), user.getCompany() == null ? null : user.getCompany().getName(), deptName,
					user.getPosition(), user.getDirectTel(), null, null, null, null };
			// Each row becomes one CSV line, which importDeptContactAsync parses back into cells.
			items.add(CsvParser.toLine(importRow(row, writeType, groups)));
		}
		return items;
	}

	/** Imports the rows makeImportDeptContactItems made into the book, as the user's department import job. */
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void importDeptContactAsync(Long companyId, Long actorId, OwnerType ownerType, List<String> items, Long ownerDeptId) {
		// Write access is checked again here, since the items arrive as plain strings.
		ContactBookOwner book = writableBook(getUser(actorId), ownerType, ownerDeptId);
		startImport(companyId, actorId, DEPT_IMPORT_JOB, book, items.stream().map(CsvParser::fromLine).collect(Collectors.toList()));
	}

	/** The user's latest import job of the name. */
	@Transactional(readOnly = true)
	public AdminJobStatusModel getLatestJob(Long actorId, String jobName) {
		// The job key is the name joined with the actor's id, as startImport builds it.
		return importJobRunner.getLatestJobStatus(getUser(actorId).getCompanyId(), jobName + ":" + actorId);
	}

	/** A row of an import job: the contact's fields, then how it is written and the groups it goes in. */
	private static String[] importRow(String[] fields, ContactModel.CSVWriteType writeType, String groups) {
		// copyOf pads or cuts the fields to the FIELDS length plus two, and the write type and
		// groups take the last two cells.
		String[] row = Arrays.copyOf(fields, ContactModel.CSVType.FIELDS.length + 2);
		row[row.length - 2] = writeType.name();
		row[row.length - 1] = groups;
		return row;
	}

	/** Starts the job (its row is there when the request ends; no transaction holds it) and runs it in the background. */
	private void startImport(Long companyId, Long actorId, String jobName, ContactBookOwner book, List<String[]> rows) {
		// The job is recorded on the request's thread, so getLatestJob finds it even before the
		// worker starts.
		AdminJob job = importJobRunner.start(companyId, actorId, jobName + ":" + actorId);
		// The executor's single thread runs jobs in the order they are submitted.
		executor.execute(() -> {
			try {
				// Each row is handed to importContact with the book and actor captured here.
				importJobRunner.run(job, rows, row -> importContact(companyId, actorId, book, row));
			} catch (RuntimeException e) {
				log.error("contact import job {} failed", job.getId(), e);
				// A runtime failure that escapes run is logged and cancels the job; the thread
				// goes on to the next job.
				importJobRunner.cancel(companyId, job.getId());
			}
		});
	}

	/** Writes one row: refused (before any write) without a name or when the book is full. */
	private void importContact(Long companyId, Long actorId, ContactBookOwner book, String[] cells) {
		// Rows are padded to the FIELDS length plus two, so short rows never index out of range.
		String[] row = Arrays.copyOf(cells, ContactModel.CSVType.FIELDS.length + 2);
		if (StringUtil.isEmpty(row[0])) {
			throw new BadRequestException("the contact has no name");
		}
		String email = row[1];
		// OVERWRITE with an e-mail reuses the first contact of the book with that e-mail, ignoring
		// case; every other row makes a new contact. Each such lookup loads the whole book.
		Contact contact = ContactModel.CSVWriteType.OVERWRITE.name().equals(row[row.length - 2]) && !StringUtil.isEmpty(email)
				? contactRepository.findByOwner(book).stream().filter(same -> email.equalsIgnoreCase(same.getEmail())).findFirst().orElse(null)
				: null;
		if (contact == null) {
			// An overwrite needs no room; only a new contact is checked against the limit.
			if (contactRepository.countByOwner(book) >= MAX_CONTACT_COUNT) {
				throw new ExceedMaxContactCountException("the book holds " + MAX_CONTACT_COUNT + " contacts");
			}
			contact = newContact(actorId, companyId, book);
		}
		BeanWrapper fields = new BeanWrapperImpl(contact);
		for (int i = 0; i < ContactModel.CSVType.FIELDS.length; i++) {
			// Every field is written and empty cells become null, so an overwrite clears the
			// fields the file leaves blank.
			fields.setPropertyValue(ContactModel.CSVType.FIELDS[i], StringUtil.isEmpty(row[i]) ? null : row[i]);
		}
		if (!StringUtil.isEmpty(row[row.length - 1])) {
			// Group ids are added to any the contact already has; an id that is not a number
			// throws NumberFormatException.
			Arrays.stream(row[row.length - 1].split(";")).map(Long::valueOf).forEach(contact.getGroupIds()::add);
		}
		contactRepository.save(contact);
	}

	// ---- access ----

	private Contact create(Long actorId, Long companyId, ContactBookOwner book, ContactModel model) {
		// A create is refused once the book holds 10,000 contacts, before anything is built.
		if (contactRepository.countByOwner(book) >= MAX_CONTACT_COUNT) {
			throw new ExceedMaxContactCountException("the book holds " + MAX_CONTACT_COUNT + " contacts");
		}
		Contact contact = newContact(actorId, companyId, book);
		// id and timestamps are not taken from the model; group ids are replaced on the next line
		// after the book check.
		BeanUtils.copyProperties(model, contact, "id", "createdAt", "updatedAt");
		contact.setGroupIds(groupsOf(book, model.getGroupIds()));
		return contactRepository.save(contact);
	}

	private static Contact newContact(Long actorId, Long companyId, ContactBookOwner book) {
		Contact contact = new Contact();
		contact.setOwner(book);
		contact.setCompanyId(companyId);
		contact.setCreatorId(actorId);
		return contact;
	}

	/** A contact the user reads, or writes; NotFoundContactException when there is none such. */
	private Contact getContact(Long actorId, Long contactId, boolean write) {
		// A null id is treated as not found, without a query.
		Contact contact = contactId == null ? null : contactRepository.findOne(contactId);
		// A missing contact and a forbidden one look the same to the caller: both raise
		// NotFoundContactException.
		if (contact == null || !canAccess(getUser(actorId), contact.getOwner(), write)) {
			throw new NotFoundContactException("contact not found: " + contactId);
		}
		return contact;
	}

	/** A group the user reads, or writes; NotFoundContactGroupException when there is none such. */
	public ContactGroup getGroup(Long actorId, Long groupId, boolean write) {
		// A null id, a missing group and a forbidden group all raise the same
		// NotFoundContactGroupException.
		ContactGroup group = groupId == null ? null : groupRepository.findOne(groupId);
		if (group == null || !canAccess(getUser(actorId), group.getOwner(), write)) {
			throw new NotFoundContactGroupException("contact group not found: " + groupId);
		}
		return group;
	}

	/**
	 * A user reads and writes his own book; he reads the books of his company's departments and
	 * writes those of his departments; he reads his company's book, which its admins write.
	 */
	private boolean canAccess(User user, ContactBookOwner book, boolean write) {
		switch (book.getOwnerType()) {
		case USER:
			// A personal book belongs to its user alone, for reading and for writing.
			return book.getOwnerId().equals(user.getId());
		case DEPARTMENT:
			Department dept = departmentRepository.findOne(book.getOwnerId());
			// A department of another company gives no access. Reading needs nothing more; writing
			// needs membership or userService.isAdmin.
			return dept != null && dept.getCompanyId().equals(user.getCompanyId())
					&& (!write || userService.isAdmin(user) || deptMemberRepository.findByDeptIdAndUserId(dept.getId(), user.getId()) != null);
		default:
			// COMPANY falls here: the book's id must be the user's company, and writing also needs
			// contactAdminService.isAdmin.
			return book.getOwnerId().equals(user.getCompanyId()) && (!write || contactAdminService.isAdmin(user.getId()));
		}
	}

	private ContactBookOwner readableBook(User user, ContactBookOwner book) {
		// Raises UnauthorizedException, unlike getContact and getGroup, which raise not-found
		// exceptions.
		if (!canAccess(user, book, false)) {
			throw new UnauthorizedException("the address book is not open to the user");
		}
		return book;
	}

	/** The book of the type the user writes: his own, the department's, his company's. */
	public ContactBookOwner writableBook(User user, OwnerType type, Long deptId) {
		// For DEPARTMENT the deptId names the book; for USER and COMPANY it is ignored.
		ContactBookOwner book = bookOf(user.getId(), user.getCompanyId(), type, deptId);
		if (!canAccess(user, book, true)) {
			throw new UnauthorizedException("the user does not write the address book");
		}
		return book;
	}

	private static ContactBookOwner bookOf(Long userId, Long companyId, OwnerType type, Long deptId) {
		// For example, COMPANY for user 7 of company 3 gives the owner (COMPANY, 3).
		return new ContactBookOwner(type, type == OwnerType.USER ? userId : type == OwnerType.DEPARTMENT ? deptId : companyId);
	}

	private static ContactBookOwner personal(Long userId) {
		return new ContactBookOwner(OwnerType.USER, userId);
	}

	/**
	 * Package-visible so the folder service can build the company book.
	 */
	static ContactBookOwner company(Long companyId) {
		return new ContactBookOwner(OwnerType.COMPANY, companyId);
	}

	/** The user's departments (not deleted). */
	private List<Department> getDepartments(Long userId) {
		// A membership whose department is missing or marked deleted is skipped.
		return deptMemberRepository.findByUserId(userId).stream().map(DeptMember::getDepartment).filter(Objects::nonNull)
				.filter(dept -> !dept.isDeleted()).collect(Collectors.toList());
	}

	public User getUser(Long userId) {
		User user = userService.get(userId);
		// An unknown user id is treated as unauthorized.
		if (user == null) {
			throw new UnauthorizedException("no user " + userId);
		}
		return user;
	}

	public ContactModel toModel(Contact contact) {
		ContactModel model = new ContactModel();
		// Copies the matching properties, then sets the owner fields and a new list of group ids,
		// so the model does not share the entity's collection.
		BeanUtils.copyProperties(contact, model);
		model.setOwnerType(contact.getOwner().getOwnerType().name());
		model.setOwnerId(contact.getOwner().getOwnerId());
		model.setGroupIds(new ArrayList<>(contact.getGroupIds()));
		return model;
	}

	public ContactGroupModel toModel(ContactGroup group) {
		ContactGroupModel model = new ContactGroupModel();
		model.setId(group.getId());
		model.setName(group.getName());
		model.setOwnerType(group.getOwner().getOwnerType().name());
		// deptId is set only for department groups.
		model.setDeptId(group.getOwner().getOwnerType() == OwnerType.DEPARTMENT ? group.getOwner().getOwnerId() : null);
		model.setParentId(group.getParentId());
		model.setSortOrder(group.getSortOrder());
		// One count query runs for each group converted.
		model.setContactCount(contactRepository.countByGroupId(group.getId()));
		model.setCreatedAt(group.getCreatedAt());
		return model;
	}

	public List<ContactGroupModel> toGroupModels(List<ContactGroup> groups) {
		return groups.stream().map(this::toModel).collect(Collectors.toList());
	}
}
