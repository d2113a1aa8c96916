/*
 * Manages a company's folder tree and the documents filed in its folders. Tree, node and search
 * reads load the company's whole folder list once, sorted by sort order, and walk it in memory by
 * parent id. Every folder lookup goes through ofCompany, which finds a folder only within the
 * given company; filing and moving documents first pass master, which requires the session user to
 * be a company-folder or approval-document master. Create, update and folder move all end in set,
 * which checks the name, refuses a parent chain that reaches the folder itself, and saves.
 * Document lists are filtered and paged by DocListWebService.
 */
package com.evladex.go.appr.service;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.CompanyDocFolder;
import com.evladex.go.appr.domain.model.CompanyDocFolderModel;
import com.evladex.go.appr.domain.model.CompanyDocFolderNodeModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.exception.ApprFolderDeleteException;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.repository.ApprFolderDocRepository;
import com.evladex.go.appr.repository.CompanyDocFolderRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;

/**
 * The company's document archive: its folder tree (the admin makes it), the documents filed in a
 * folder (every user of the company lists them), and moving them, which the company folder and
 * document masters do.
 */
@Service
@Transactional
public class CompanyDocFolderWebService {

	/**
	 * Folder type under which documents are filed in this archive, passed to the folder service
	 * and the filing repository.
	 */
	private static final ApprFolderDoc.FolderType COMPANY = ApprFolderDoc.FolderType.COMPANY;
	/**
	 * Type string given to every tree node built here.
	 */
	private static final String NODE_TYPE = "folder";

	@Autowired private CompanyDocFolderRepository folderRepository;
	@Autowired private ApprFolderDocRepository folderDocRepository;
	@Autowired private DocFolderService folderService;
	@Autowired private DocumentService documentService;
	@Autowired private DocListWebService listService;

	/** The folders under the folder (the top ones for none), each closed if it has folders under it. */
	public List<JsTreeNodeModel> getUserNodes(Long companyId, Long userId, Long folderId, boolean admin) {
		List<CompanyDocFolder> all = folderRepository.findByCompanyIdOrderBySortOrderAsc(companyId);
		// Objects.equals lets a null folderId match the top folders, whose parent id is null;
		// sibling order follows the sort order of the loaded list.
		return all.stream().filter(f -> Objects.equals(f.getParentId(), folderId)).map(f -> node(f, all, false)).collect(Collectors.toList());
	}

	public List<JsTreeNodeModel> getNodes(Long companyId, Long userId, Long folderId, boolean admin) {
		return getUserNodes(companyId, userId, folderId, admin);
	}

	/** The whole tree, open. */
	public List<JsTreeNodeModel> getAllUserNodes(Long companyId, Long userId, boolean admin) {
		List<CompanyDocFolder> all = folderRepository.findByCompanyIdOrderBySortOrderAsc(companyId);
		// Starts from the top folders and lets node build each branch to its leaves.
		return all.stream().filter(f -> f.getParentId() == null).map(f -> node(f, all, true)).collect(Collectors.toList());
	}

	/**
	 * Children are found by scanning the whole list for each folder. A folder with children is
	 * open and carries them when deep, or is closed without them otherwise; a leaf gets no state
	 * either way.
	 */
	private JsTreeNodeModel node(CompanyDocFolder folder, List<CompanyDocFolder> all, boolean deep) {
		JsTreeNodeModel node = new JsTreeNodeModel(NODE_TYPE, folder.getId(), folder.getName());
		node.setCompanyId(folder.getCompanyId());
		node.setParentId(folder.getParentId());
		List<CompanyDocFolder> children = all.stream().filter(f -> folder.getId().equals(f.getParentId())).collect(Collectors.toList());
		if (!children.isEmpty()) {
			node.setState(deep ? JsTreeNodeModel.STATE_OPEN : JsTreeNodeModel.STATE_CLOSED);
			if (deep) {
				node.setChildren(children.stream().map(f -> node(f, all, true)).collect(Collectors.toList()));
			}
		}
		return node;
	}

	/** The folders whose name holds the keyword, with their paths. */
	public List<CompanyDocFolderNodeModel> getSearchNodes(Long companyId, Long userId, String keyword, boolean admin) {
		// A null keyword becomes the empty string, which every name contains, so all folders
		// match. Both the keyword and the names are lowercased, so the match ignores case.
		String word = keyword == null ? "" : keyword.trim().toLowerCase();
		List<CompanyDocFolder> all = folderRepository.findByCompanyIdOrderBySortOrderAsc(companyId);
		return all.stream().filter(f -> f.getName().toLowerCase().contains(word)).map(f -> {
			CompanyDocFolderNodeModel model = toModel(f, new CompanyDocFolderNodeModel());
			StringBuilder path = new StringBuilder(f.getName());
			// Walks up through the parents and puts each name in front, so folder C under B under
			// A gets the path "A > B > C"; the walk ends at a folder whose parent is not in the
			// company's list.
			for (CompanyDocFolder up = parent(f, all); up != null; up = parent(up, all)) {
				path.insert(0, up.getName() + " > ");
			}
			model.setPath(path.toString());
			return model;
		}).collect(Collectors.toList());
	}

	/**
	 * Null when the folder has no parent id or its parent is not in the given list.
	 */
	private static CompanyDocFolder parent(CompanyDocFolder folder, List<CompanyDocFolder> all) {
		return all.stream().filter(f -> f.getId().equals(folder.getParentId())).findFirst().orElse(null);
	}

	/** The documents filed in the company's folders that completed in the last period days. */
	public PageModel<DocListModel> getRecentDocList(Long userId, int period, String searchType, String keyword, Pageable pageable) {
		// Parameter ?1 is the cut-off date from DocListWebService.day(now, 1 - period), so a
		// period of 7 passes an offset of -6. Parameter ?2 is the user's company, and a document
		// qualifies once it is filed in any COMPANY folder of it.
		return listService.page(listService.models(listService.docs("d.completedAt > ?1 and d.id in (select f.documentId from ApprFolderDoc f,"
				+ " CompanyDocFolder c where f.folderType = 'COMPANY' and f.folderId = c.id and c.companyId = ?2)", DocListWebService.day(new Date(),
						1 - period), documentService.user(userId).getCompanyId())), searchType, keyword, null, null, pageable);
	}

	public PageModel<DocListModel> getDocList(Long userId, Long folderId, String searchType, String keyword, Pageable pageable) {
		// Only a check: it throws unless the folder exists in the user's company, and its result
		// is not used.
		ofCompany(folderId, documentService.user(userId).getCompanyId());
		return listService.page(folderService.documents(COMPANY, folderId), searchType, keyword, null, null, pageable);
	}

	public void removeDocuments(Long folderId, List<Long> docIds) {
		// master checks both the session user's master rights and that the folder is in his
		// company.
		folderService.unfile(COMPANY, master(folderId).getId(), docIds);
	}

	public void moveDocument(Long fromFolderId, Long toFolderId, List<Long> docIds) {
		// The source folder goes through the same master and company check as the target, though
		// only the target's result is used.
		master(fromFolderId);
		folderService.move(COMPANY, fromFolderId, master(toFolderId).getId(), docIds);
	}

	/** The folder, for a company folder or document master of its company. */
	private CompanyDocFolder master(Long folderId) {
		// Rights are those of the session user, not of any id passed by the caller.
		Long userId = documentService.sessionUserId();
		Long companyId = documentService.user(userId).getCompanyId();
		if (!documentService.isMaster(userId, companyId, ApprMaster.MasterType.COMPANYFOLDER)
				&& !documentService.isMaster(userId, companyId, ApprMaster.MasterType.APPROVALDOC)) {
			throw new UnauthorizedException("user " + userId + " does not file documents in company folders");
		}
		return ofCompany(folderId, companyId);
	}

	private CompanyDocFolder ofCompany(Long folderId, Long companyId) {
		// A null id throws not found without a query, as does an id of another company's folder.
		CompanyDocFolder folder = folderId == null ? null : folderRepository.findByIdAndCompanyId(folderId, companyId);
		if (folder == null) {
			throw new ApprNotFoundException("company folder not found: " + folderId);
		}
		return folder;
	}

	public CompanyDocFolderModel create(Long userId, Long companyId, CompanyDocFolderModel model) {
		CompanyDocFolder folder = new CompanyDocFolder();
		folder.setCompanyId(companyId);
		// The new folder goes after every other folder of the company: one past the largest sort
		// order, or 0 for the first folder (no folders give -1, plus 1). With orders 0 and 3 it
		// gets 4.
		folder.setSortOrder(folderRepository.findByCompanyIdOrderBySortOrderAsc(companyId).stream().mapToInt(CompanyDocFolder::getSortOrder).max().orElse(-1) + 1);
		return set(folder, model);
	}

	public CompanyDocFolderModel get(Long userId, Long folderId) {
		return toModel(ofCompany(folderId, documentService.user(userId).getCompanyId()), new CompanyDocFolderModel());
	}

	public CompanyDocFolderModel update(Long userId, Long companyId, CompanyDocFolderModel model) {
		// The model's parent id is replaced by the current one, so update renames the folder but
		// never moves it.
		CompanyDocFolder folder = ofCompany(model.getId(), companyId);
		model.setParentId(folder.getParentId());
		return set(folder, model);
	}

	/** Puts the folder under the parent the model names (at the top for none), at its sort order. */
	public CompanyDocFolderModel move(Long userId, Long folderId, CompanyDocFolderModel model) {
		CompanyDocFolder folder = ofCompany(folderId, documentService.user(userId).getCompanyId());
		// Move takes the sort order and the parent from the model but keeps the folder's current
		// name, which set then checks.
		folder.setSortOrder(model.getSortOrder());
		model.setName(folder.getName());
		return set(folder, model);
	}

	private CompanyDocFolderModel set(CompanyDocFolder folder, CompanyDocFolderModel model) {
		if (model.getName() == null || model.getName().trim().isEmpty()) {
			throw new BadRequestException("name is required");
		}
		// Walks from the new parent up to the top, each step through ofCompany, so every ancestor
		// must be in the folder's company. Meeting the folder's own id means it would go under
		// itself or a descendant: moving A under its child B gives B, then A, and is refused. A
		// new folder has a null id, which never matches.
		for (Long up = model.getParentId(); up != null; up = ofCompany(up, folder.getCompanyId()).getParentId()) {
			if (up.equals(folder.getId())) {
				throw new BadRequestException("folder " + folder.getId() + " can not go under itself");
			}
		}
		folder.setName(model.getName());
		folder.setParentId(model.getParentId());
		return toModel(folderRepository.save(folder), new CompanyDocFolderModel());
	}

	/** Deletes the folder; one with folders or documents in it is refused. */
	public void delete(Long userId, Long folderId) {
		CompanyDocFolder folder = ofCompany(folderId, documentService.user(userId).getCompanyId());
		// Refused when any company folder has this one as parent or any COMPANY filing points at
		// it, so a delete never orphans subfolders or filings.
		if (folderRepository.findByCompanyIdOrderBySortOrderAsc(folder.getCompanyId()).stream().anyMatch(f -> folderId.equals(f.getParentId()))
				|| !folderDocRepository.findByFolderTypeAndFolderId(COMPANY, folderId).isEmpty()) {
			throw new ApprFolderDeleteException("company folder " + folderId + " holds folders or documents");
		}
		folderRepository.delete(folder);
	}

	private static <T extends CompanyDocFolderModel> T toModel(CompanyDocFolder folder, T model) {
		// Spring copies the properties both types share by name, so the generic type serves both
		// the plain and the node model.
		BeanUtils.copyProperties(folder, model);
		return model;
	}
}
