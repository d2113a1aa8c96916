/*
 * Serves the company book's folder tree to a tree widget and passes folder edits on to
 * ContactService. Reads go through children, which checks read access on a named folder or, when
 * none is named, finds the top folders of the actor's company. node turns each folder into a
 * JsTreeNodeModel and marks it closed when it has sub-folders. Writes load folders with
 * write=true, so only users who may write the owning book get past the check. move renumbers the
 * new siblings' sortOrder from 0 up, so each parent's children keep a dense order.
 */
package com.evladex.go.contact.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.contact.domain.ContactBookOwner.OwnerType;
import com.evladex.go.contact.domain.ContactGroup;
import com.evladex.go.contact.domain.model.ContactGroupModel;
import com.evladex.go.contact.repository.ContactGroupRepository;
import com.evladex.go.contact.repository.ContactRepository;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.session.SessionContext;

/**
 * The company address book's folders as a tree: its admins make, rename, move and remove them;
 * the company's users read them and the contacts in them.
 */
@Service
@Transactional
public class CompanyContactFolderWebService {

	/**
	 * Node types the tree client tells apart; ContactService also uses NODE_FOLDER for the nodes
	 * of its folder search.
	 */
	public static final String NODE_FOLDER = "folder";
	public static final String NODE_CONTACT = "contact";

	@Autowired private ContactService contactService;
	@Autowired private ContactGroupRepository groupRepository;
	@Autowired private ContactRepository contactRepository;
	@Autowired private SessionContext sessionContext;

	/** The folders under the folder (the top ones for none). */
	@Transactional(readOnly = true)
	public List<JsTreeNodeModel> getNodes(Long folderId, Long companyId, Long actorId) {
		// Each child folder costs one more query in node, which finds out whether that folder has
		// sub-folders.
		return children(folderId, actorId).stream().map(this::node).collect(Collectors.toList());
	}

	/** The folders under the folder, then the folder's contacts. */
	@Transactional(readOnly = true)
	public List<JsTreeNodeModel> getNodesWithContacts(Long folderId, Long actorId) {
		// Contacts are appended after the folders, so folders always come first. When no folder is
		// named, only the top folders come back, because contacts are listed per folder.
		List<JsTreeNodeModel> nodes = getNodes(folderId, null, actorId);
		if (folderId != null) {
			contactRepository.findByGroupId(folderId).forEach(contact -> {
				JsTreeNodeModel node = new JsTreeNodeModel(NODE_CONTACT, contact.getId(), contact.getName());
				node.setEmail(contact.getEmail());
				node.setParentId(folderId);
				nodes.add(node);
			});
		}
		return nodes;
	}

	@Transactional(readOnly = true)
	public List<ContactGroupModel> getChildCompanyGroupsByFolderId(Long folderId, Long actorId) {
		return contactService.toGroupModels(children(folderId, actorId));
	}

	/** A folder under model.parentId (at the top for none). */
	public ContactGroupModel saveAndConvert(Long companyId, Long actorId, ContactGroupModel model) {
		// A named parent is checked before anything is made, so a missing or unwritable parent
		// raises NotFoundContactGroupException.
		if (model.getParentId() != null) {
			contactService.getGroup(actorId, model.getParentId(), true);
		}
		// writableBook for COMPANY ignores the null deptId and raises UnauthorizedException unless
		// the actor is an admin of his company. createGroup then enforces the group limit and the
		// unique name, and gives the folder a sortOrder equal to the book's group count.
		return contactService.toModel(contactService.createGroup(contactService.writableBook(contactService.getUser(actorId),
				OwnerType.COMPANY, null), companyId, model.getName(), model.getParentId()));
	}

	public ContactGroupModel update(Long folderId, ContactGroupModel model) {
		// The actor is the session user rather than a passed id. renameGroup ignores an empty name
		// and rejects a name that another folder of the book already has.
		return contactService.renameGroup(sessionContext.getSessionUserId(), folderId, model.getName());
	}

	@Transactional(readOnly = true)
	public ContactGroupModel get(Long folderId, Long actorId, Long companyId) {
		return contactService.getGroup(actorId, folderId);
	}

	public void delete(Long companyId, Long folderId) {
		// Removal runs depth-first through sub-folders, and company contacts left in no folder are
		// deleted along the way.
		contactService.removeGroup(sessionContext.getSessionUserId(), folderId);
	}

	/** Puts the folder under model.parentId (the top for none), at model.sortOrder among its new siblings (the end for none). */
	public ContactGroupModel move(Long actorId, Long folderId, ContactGroupModel model) {
		// Loading with write=true means an actor who may not write the folder's book gets
		// NotFoundContactGroupException before any change is made.
		ContactGroup folder = contactService.getGroup(actorId, folderId, true);
		// Walks from the new parent up through its ancestors; meeting the folder itself would make
		// a cycle. Example: moving folder 5 under folder 9, whose parent is 5, reaches 5 and
		// throws. Every ancestor must also be writable by the actor, or getGroup throws.
		for (Long parentId = model.getParentId(); parentId != null; parentId = contactService.getGroup(actorId, parentId, true).getParentId()) {
			if (parentId.equals(folderId)) {
				throw new BadRequestException("a folder cannot go under itself");
			}
		}
		// At the top level the siblings come from the folder's own book; under a parent they are
		// the parent's children, ordered by sortOrder and then id.
		List<ContactGroup> siblings = model.getParentId() == null
				? groupRepository.findByOwnerAndParentIdIsNullOrderBySortOrderAscIdAsc(folder.getOwner())
				: groupRepository.findByParentIdOrderBySortOrderAscIdAsc(model.getParentId());
		// The folder is taken out first, so a move within the same parent does not leave it in the
		// list twice.
		siblings.remove(folder);
		// The index is clamped to 0..size. With three other siblings, sortOrder 7 becomes index 3
		// (the end) and -2 becomes 0; a missing sortOrder appends the folder.
		siblings.add(model.getSortOrder() == null ? siblings.size() : Math.max(0, Math.min(model.getSortOrder(), siblings.size())), folder);
		folder.setParentId(model.getParentId());
		// Renumbers every sibling 0, 1, 2… in list order. No save call is made here; the new
		// values rest on the transaction writing out the loaded entities.
		for (int i = 0; i < siblings.size(); i++) {
			siblings.get(i).setSortOrder(i);
		}
		return contactService.toModel(folder);
	}

	/**
	 * Read access is checked only when a folder is named. The top level is always read from the
	 * actor's own company, looked up through his user record.
	 */
	private List<ContactGroup> children(Long folderId, Long actorId) {
		if (folderId != null) {
			contactService.getGroup(actorId, folderId, false);
			return groupRepository.findByParentIdOrderBySortOrderAscIdAsc(folderId);
		}
		return groupRepository.findByOwnerAndParentIdIsNullOrderBySortOrderAscIdAsc(ContactService.company(contactService.getUser(actorId).getCompanyId()));
	}

	private JsTreeNodeModel node(ContactGroup folder) {
		JsTreeNodeModel node = new JsTreeNodeModel(NODE_FOLDER, folder.getId(), folder.getName());
		node.setCompanyId(folder.getCompanyId());
		node.setParentId(folder.getParentId());
		// STATE_CLOSED marks a folder that has children so it can be expanded; a leaf gets a null
		// state.
		node.setState(groupRepository.findByParentIdOrderBySortOrderAscIdAsc(folder.getId()).isEmpty() ? null : JsTreeNodeModel.STATE_CLOSED);
		return node;
	}
}
