/*
 * Serves a department's document lists and folders, with DocFolderService handling folder rights,
 * filing and transfers, and DocListWebService handling queries, filtering and paging. The lists
 * come from three private sources, drafted, receptions and referenced, which the page methods, the
 * bulk-filing methods and the add-readers methods share. So a bulk action covers the same
 * documents a list shows for the same search, not just one page. Department access is checked with
 * checkDept and folder access with readable or writable before the work, and each duration and
 * date pair passes through custom before filtering.
 */
package com.evladex.go.appr.service;

import static com.evladex.go.appr.service.DocListWebService.custom;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDeptManager;
import com.evladex.go.appr.domain.ApprDocFolder;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.model.DeptDocFolderMenuModel;
import com.evladex.go.appr.domain.model.DeptDocFolderModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocumentsReadersModel;
import com.evladex.go.appr.domain.model.FolderManagerModel;
import com.evladex.go.appr.exception.CannotDeleteException;
import com.evladex.go.appr.repository.ApprDeptManagerRepository;
import com.evladex.go.appr.repository.ApprParticipantRepository;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;

/**
 * A department's folders and its lists: the documents it drafted (complete), those it is a
 * reader or reference of, those it receives, and its official documents sent; filing them in its
 * folders, adding readers to them, its managers, and handing its folders on.
 */
@Service
@Transactional
public class DeptDocFolderWebService {

	/**
	 * Folder type of department folders, passed to the folder service throughout.
	 */
	private static final ApprFolderDoc.FolderType DEPT = ApprFolderDoc.FolderType.DEPT;

	@Autowired private DocFolderService folderService;
	@Autowired private DocumentService documentService;
	@Autowired private ApprParticipantRepository participantRepository;
	@Autowired private ApprDeptManagerRepository managerRepository;
	@Autowired private DocListWebService listService;
	@Autowired private DocumentWebService documentWebService;

	/** The department's folders. */
	public List<DeptDocFolderModel> getDeptDocFolders(Long deptId, boolean includingPredefined) {
		// Each owned folder is mapped by toModel, which also counts its documents.
		return folderService.owned(DEPT, deptId, this::toModel);
	}

	/** The department's folders and those shared with it. */
	public List<DeptDocFolderModel> getDeptAllDocFolders(Long deptId) {
		List<DeptDocFolderModel> folders = getDeptDocFolders(deptId, false);
		// Folders shared with the department are appended after its own; only DEPT-type shared
		// folders are kept.
		folderService.sharedWith(null, Collections.singletonList(deptId)).stream().filter(f -> f.getFolderType() == DEPT).map(this::toModel).forEach(folders::add);
		return folders;
	}

	public List<DeptDocFolderMenuModel> getDeptFolderMenu(Long userId) {
		List<Long> deptIds = documentService.deptIds(userId);
		// The user's own departments come first, then departments he manages that are not already
		// among them, so no department repeats.
		managerRepository.findByUserId(userId).stream().map(ApprDeptManager::getDeptId).filter(id -> !deptIds.contains(id)).forEach(deptIds::add);
		return deptIds.stream().map(deptId -> {
			DeptDocFolderMenuModel model = new DeptDocFolderMenuModel();
			model.setDeptId(deptId);
			model.setDeptName(documentService.deptName(deptId));
			return model;
		}).collect(Collectors.toList());
	}

	/** The departments the user drafts for: his own. */
	public List<DeptDocFolderMenuModel> getDrafterDeptFolderMenu(Long userId) {
		// Keeps only the user's own departments, dropping those he only manages; deptIds is
		// fetched again for each entry.
		return getDeptFolderMenu(userId).stream().filter(m -> documentService.deptIds(userId).contains(m.getDeptId())).collect(Collectors.toList());
	}

	public PageModel<DocListModel> getDocList(Long userId, Long folderId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate, Pageable pageable) {
		// The folder's read access is checked first; the documents come from the folder's filings.
		folderService.readable(userId, folderId, DEPT);
		return listService.page(folderService.documents(DEPT, folderId), searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate), pageable);
	}

	public PageModel<DocListModel> getDraftedList(Long userId, Long deptId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate, Pageable pageable) {
		folderService.checkDept(userId, deptId);
		// custom turns the duration and each date into the bounds used by the filter.
		return listService.page(drafted(deptId), searchType, keyword, custom(duration, fromDate), custom(duration, toDate), pageable);
	}

	/** The department's receptions in the state given ("all" for any). */
	public PageModel<DocListModel> getReceivedList(Long userId, Long deptId, String status, String searchType, String keyword, Pageable pageable) {
		folderService.checkDept(userId, deptId);
		// Receptions take no date range.
		return listService.page(receptions(deptId, status), searchType, keyword, null, null, pageable);
	}

	public PageModel<DocListModel> getReferencedList(Long userId, Long deptId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate, Pageable pageable) {
		// "all" applies no read-state filter.
		return getReferencedList(userId, deptId, searchType, keyword, duration, fromDate, toDate, pageable, "all");
	}

	/** The documents the department is a reader or reference of; status "read" or "unread" keeps those so far. */
	public PageModel<DocListModel> getReferencedList(Long userId, Long deptId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate, Pageable pageable, String status) {
		folderService.checkDept(userId, deptId);
		return listService.page(referenced(deptId, status), searchType, keyword, custom(duration, fromDate), custom(duration, toDate), pageable);
	}

	/** The official documents the department drafted that were sent. */
	public PageModel<DocListModel> getOfficialSentList(Long userId, Long deptId, String searchType, String keyword, Pageable pageable) {
		folderService.checkDept(userId, deptId);
		// Parameter ?1 is the department; a document counts as sent once it has an OFFICIAL
		// participant whose status is APPROVED.
		return listService.page(listService.models(listService.docs("d.drafterDeptId = ?1 and exists (select p.id from ApprParticipant p"
				+ " where p.documentId = d.id and p.type = 'OFFICIAL' and p.status = 'APPROVED')", deptId)), searchType, keyword, null, null, pageable);
	}

	public DocListModel getReceptionDocListCompleteCount(Long deptId, String searchType, String keyword) {
		folderService.checkDept(documentService.sessionUserId(), deptId);
		// Counts only receptions whose status matches "received", after the same search filter the
		// list uses.
		return listService.count(listService.filter(receptions(deptId, "received"), searchType, keyword, null, null));
	}

	public void setDeptFolderSeq(List<Long> folderIds) {
		folderService.sort(DEPT, folderIds);
	}

	public void addDeptFolder(Long deptId, String name, String description) {
		folderService.checkDept(documentService.sessionUserId(), deptId);
		// The session user must pass checkDept for the department before a folder is made for it.
		folderService.create(DEPT, deptId, name, description);
	}

	public void updateDeptFolder(Long folderId, String name, String description) {
		// writable both checks the session user's right to the folder and gives the folder to
		// update.
		folderService.update(folderService.writable(documentService.sessionUserId(), folderId, DEPT), name, description);
	}

	public void removeFolder(List<Long> folderIds) throws CannotDeleteException {
		folderService.delete(DEPT, folderIds);
	}

	public void addDocuments(Long folderId, List<Long> docIds) {
		// The target folder must be writable by the session user; its id is what the documents are
		// filed under.
		folderService.file(DEPT, folderService.writable(documentService.sessionUserId(), folderId, DEPT).getId(), docIds);
	}

	public void addDraftedDocuments(Long companyId, Long userId, Long folderId, Long deptId, String searchType, String keyword, String duration,
			Date fromDate, Date toDate) {
		// Files every drafted document that matches the search, across all pages.
		fill(userId, folderId, deptId, listService.filter(drafted(deptId), searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)));
	}

	public void addReferenceDocuments(Long companyId, Long userId, Long folderId, Long deptId, String searchType, String keyword, String duration,
			Date fromDate, Date toDate) {
		fill(userId, folderId, deptId, listService.filter(referenced(deptId, "all"), searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)));
	}

	public void addReceptionDocuments(Long companyId, Long userId, Long folderId, Long deptId, String searchType, String keyword) {
		fill(userId, folderId, deptId, listService.filter(receptions(deptId, "all"), searchType, keyword, null, null));
	}

	/**
	 * Checks the department first, then that the folder is writable, then files the ids of all the
	 * given documents.
	 */
	private void fill(Long userId, Long folderId, Long deptId, List<DocListModel> docs) {
		folderService.checkDept(userId, deptId);
		folderService.file(DEPT, folderService.writable(userId, folderId, DEPT).getId(), DocFolderService.ids(docs));
	}

	public void removeDocument(Long folderId, List<Long> docIds) {
		// This overload passes the session user to unfile, unlike the company archive's call.
		folderService.unfile(documentService.sessionUserId(), DEPT, folderId, docIds);
	}

	public void removeDocuments(Long companyId, Long userId, Long folderId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate) {
		// matching gives the folder's documents that meet the search, and all of them are unfiled.
		folderService.unfile(userId, DEPT, folderId, folderService.matching(DEPT, folderId, searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)));
	}

	public void moveDocuments(Long fromFolderId, Long toFolderId, List<Long> docIds) {
		folderService.move(documentService.sessionUserId(), DEPT, fromFolderId, toFolderId, docIds);
	}

	public void moveDocuments(Long companyId, Long userId, Long fromFolderId, Long toFolderId, String searchType, String keyword, String duration,
			Date fromDate, Date toDate) {
		// Moves every document of the source folder that matches the search, not only the ones on
		// a page.
		folderService.move(userId, DEPT, fromFolderId, toFolderId, folderService.matching(DEPT, fromFolderId, searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)));
	}

	public void addReadersDraftedDocuments(Long companyId, Long userId, Long deptId, DocumentsReadersModel model, String searchType, String keyword,
			String duration, Date fromDate, Date toDate) {
		folderService.checkDept(userId, deptId);
		folderService.addReaders(userId, listService.filter(drafted(deptId), searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)), model);
	}

	public void addReadersReferenceDocuments(Long companyId, Long userId, Long deptId, DocumentsReadersModel model, String searchType,
			String keyword, String duration, Date fromDate, Date toDate) {
		folderService.checkDept(userId, deptId);
		folderService.addReaders(userId, listService.filter(referenced(deptId, "all"), searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)), model);
	}

	public void addReadersReceptionDocuments(Long companyId, Long userId, Long deptId, DocumentsReadersModel model, String searchType,
			String keyword) {
		folderService.checkDept(userId, deptId);
		folderService.addReaders(userId, listService.filter(receptions(deptId, "all"), searchType, keyword, null, null), model);
	}

	public void addReadersDeptFolderDocuments(Long companyId, Long userId, Long folderId, DocumentsReadersModel model, String searchType,
			String keyword, String duration, Date fromDate, Date toDate) {
		// The folder must be writable, not only readable, before readers are added to its
		// documents.
		folderService.writable(userId, folderId, DEPT);
		folderService.addReaders(userId, listService.filter(folderService.documents(DEPT, folderId), searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)), model);
	}

	public List<FolderManagerModel> getDeptReceiveManagerList(Long deptId) {
		return managerRepository.findByDeptId(deptId).stream().map(m -> {
			FolderManagerModel model = new FolderManagerModel();
			model.setUserId(m.getUserId());
			model.setUserName(documentService.userName(m.getUserId()));
			model.setDeptId(deptId);
			return model;
		}).collect(Collectors.toList());
	}

	/** Makes the users (of the department's company) its managers; a member of the department names them. */
	public void addDeptReceiveManagers(Long deptId, List<Long> userIds) {
		// Existing managers are read once before the loop, and users already among them are
		// skipped.
		folderService.checkDept(documentService.sessionUserId(), deptId);
		List<Long> managers = managerRepository.findByDeptId(deptId).stream().map(ApprDeptManager::getUserId).collect(Collectors.toList());
		for (Long userId : userIds) {
			// Each user is looked up through user, and his id from that record is compared with
			// the managers.
			if (!managers.contains(documentService.user(userId).getId())) {
				ApprDeptManager manager = new ApprDeptManager();
				manager.setDeptId(deptId);
				manager.setUserId(userId);
				managerRepository.save(manager);
			}
		}
	}

	public void removeDeptReceiveManager(Long deptId, Long userId) {
		folderService.checkDept(documentService.sessionUserId(), deptId);
		// Removes only the pair of this department and this user, after the same department check
		// as adding.
		managerRepository.deleteByDeptIdAndUserId(deptId, userId);
	}

	public void transferToOtherDept(List<Long> folderIds, Long targetDeptId) {
		Long userId = documentService.sessionUserId();
		// The session user must belong to the target department, and each folder must be writable
		// by him, before anything is handed on.
		folderService.checkDept(userId, targetDeptId);
		folderService.transfer(folderIds.stream().map(id -> folderService.writable(userId, id, DEPT)).collect(Collectors.toList()), DEPT, targetDeptId);
	}

	public void transferToOtherUser(List<Long> folderIds, Long targetUserId) {
		Long userId = documentService.sessionUserId();
		// The target must pass colleague, and the folders become USER-type folders owned by him.
		folderService.transfer(folderIds.stream().map(id -> folderService.writable(userId, id, DEPT)).collect(Collectors.toList()),
				ApprFolderDoc.FolderType.USER, documentService.colleague(targetUserId).getId());
	}

	/** The admin hands folders of one department (folder ids, or "all") to another. */
	public void transferToOtherDept(List<String> folderIds, Long toDeptId, Long fromDeptId) {
		// A null department name is taken to mean the target department does not exist.
		if (documentService.deptName(toDeptId) == null) {
			throw new NotFoundException("department not found: " + toDeptId);
		}
		// The identity mapper yields the folder entities themselves for transfer.
		List<ApprDocFolder> folders = folderService.owned(DEPT, fromDeptId, f -> f);
		// A null list, or one holding "all", hands on every folder of the source department.
		// Otherwise ids are compared as strings, so "42" picks folder 42, and ids not owned by
		// that department are ignored.
		if (folderIds != null && !folderIds.contains("all")) {
			folders = folders.stream().filter(f -> folderIds.contains(String.valueOf(f.getId()))).collect(Collectors.toList());
		}
		folderService.transfer(folders, DEPT, toDeptId);
	}

	private List<DocListModel> drafted(Long deptId) {
		// Parameter ?1 is the drafting department; only COMPLETE documents are listed.
		return listService.models(listService.docs("d.drafterDeptId = ?1 and d.status = 'COMPLETE'", deptId));
	}

	private List<DocListModel> receptions(Long deptId, String status) {
		// Reception rows come newest first, by id descending. Rows with a null status are dropped
		// even for "all", and any other status is matched against the enum name ignoring case, so
		// "received" matches RECEIVED. Each row loads its document.
		return participantRepository.findByTypeAndDeptIdOrderByIdDesc(ApprParticipant.Type.RECEIVER, deptId).stream()
				.filter(p -> p.getStatus() != null && (status == null || "all".equals(status) || p.getStatus().name().equalsIgnoreCase(status)))
				.map(p -> documentWebService.toReceptionModel(documentService.get(p.getDocumentId()), p)).collect(Collectors.toList());
	}

	/** The documents the department reads (a reference once drafted, a reader once complete). */
	private List<DocListModel> referenced(Long deptId, String status) {
		// Parameters are ?1 the drafted statuses, ?2 the department and ?3 the READER and
		// REFERENCE types. "read" adds a READ participant status and "unread" a null one, while
		// any other value adds nothing.
		return listService.models(listService.docs("d.status in ?1 and exists (select p.id from ApprParticipant p where p.documentId = d.id"
				+ " and p.deptId = ?2 and p.type in ?3 and (p.type = 'REFERENCE' or d.status = 'COMPLETE')"
				+ ("read".equals(status) ? " and p.status = 'READ'" : "unread".equals(status) ? " and p.status is null" : "") + ")",
				DocListWebService.DRAFTED, deptId, EnumSet.of(ApprParticipant.Type.READER, ApprParticipant.Type.REFERENCE)));
	}

	/**
	 * Looks up the department name and counts the folder's documents for each folder mapped.
	 */
	private DeptDocFolderModel toModel(ApprDocFolder folder) {
		DeptDocFolderModel model = new DeptDocFolderModel();
		model.setFolderId(folder.getId());
		model.setFolderName(folder.getName());
		model.setDescription(folder.getDescription());
		model.setDeptId(folder.getOwnerId());
		model.setDeptName(documentService.deptName(folder.getOwnerId()));
		model.setSortOrder(folder.getSortOrder());
		model.setDocCount(folderService.count(folder));
		return model;
	}
}
