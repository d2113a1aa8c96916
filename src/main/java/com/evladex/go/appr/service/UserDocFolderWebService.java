/*
 * Wraps DocFolderService for folders of type USER: listing, creating, sorting, renaming and
 * deleting them, filing, removing and moving documents, and handing folders over. Most writes
 * first pass the folder through folderService.writable, with either the session user or a passed
 * user id. The add*Documents methods fetch one of the user's lists through DocListWebService with
 * the ALL page, so the search filters decide which documents are filed, not paging. The search
 * forms of remove and move instead match documents already in the folder.
 */
package com.evladex.go.appr.service;

import static com.evladex.go.appr.service.DocListWebService.custom;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocFolder;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.UserDocFolderModel;
import com.evladex.go.appr.exception.CannotDeleteException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.model.PageModel;

/**
 * A user's own folders: filing the documents of his lists (drafted, approved, read, referred,
 * received) in them, and handing them to another user or department.
 */
@Service
@Transactional
public class UserDocFolderWebService {

	private static final ApprFolderDoc.FolderType USER = ApprFolderDoc.FolderType.USER;
	/**
	 * Page 0 with Integer.MAX_VALUE rows, so one page holds a whole list.
	 */
	private static final Pageable ALL = new PageRequest(0, Integer.MAX_VALUE);

	@Autowired private DocFolderService folderService;
	@Autowired private DocumentService documentService;
	@Autowired private DocListWebService listService;

	/** The user's folders; only he sees his folder list. */
	public List<UserDocFolderModel> getUserDocFolders(Long userId) {
		// Only the session user may list his own folders.
		if (!userId.equals(documentService.sessionUserId())) {
			throw new UnauthorizedException("the folders of user " + userId + " are his own");
		}
		return folderService.owned(USER, userId, folder -> {
			UserDocFolderModel model = new UserDocFolderModel();
			model.setFolderId(folder.getId());
			model.setFolderName(folder.getName());
			model.setDescription(folder.getDescription());
			model.setUserId(folder.getOwnerId());
			model.setSortOrder(folder.getSortOrder());
			// The documents are counted with one call for each folder.
			model.setDocCount(folderService.count(folder));
			return model;
		});
	}

	public PageModel<DocListModel> getDocList(Long userId, Long folderId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate, Pageable pageable) {
		folderService.readable(userId, folderId, USER);
		return listService.page(folderService.documents(USER, folderId), searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate), pageable);
	}

	public void setUserFolderSeq(List<Long> folderIds) {
		folderService.sort(USER, folderIds);
	}

	public void addUserDocFolder(Long userId, String name, String description) {
		// A folder is created only by the session user for himself.
		if (!userId.equals(documentService.sessionUserId())) {
			throw new UnauthorizedException("user " + documentService.sessionUserId() + " makes no folder of user " + userId);
		}
		folderService.create(USER, userId, name, description);
	}

	public void updateUserDocFolder(Long folderId, String name, String description) {
		// The session user must be able to write the folder before it is renamed.
		folderService.update(folderService.writable(documentService.sessionUserId(), folderId, USER), name, description);
	}

	public void removeFolders(List<Long> folderIds) throws CannotDeleteException {
		folderService.delete(USER, folderIds);
	}

	public void addDocuments(Long folderId, List<Long> docIds) {
		// The writable folder's id is used, so filing fails on a folder the session user cannot
		// write.
		folderService.file(USER, folderService.writable(documentService.sessionUserId(), folderId, USER).getId(), docIds);
	}

	public void addDraftedDocuments(Long companyId, Long folderId, Long userId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate) {
		// The list is fetched and filed for the passed userId, not for the session user.
		fill(userId, folderId, listService.getDraftedList(userId, searchType, keyword, duration, fromDate, toDate, ALL));
	}

	public void addApprovedDocuments(Long companyId, Long folderId, Long userId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate) {
		fill(userId, folderId, listService.getApprovedList(userId, searchType, keyword, duration, fromDate, toDate, ALL));
	}

	public void addViewerDocuments(Long companyId, Long folderId, Long userId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate) {
		fill(userId, folderId, listService.getViewerList(userId, searchType, keyword, duration, fromDate, toDate, ALL));
	}

	public void addReferenceDocuments(Long companyId, Long folderId, Long userId, String searchType, String keyword, String duration,
			Date fromDate, Date toDate) {
		fill(userId, folderId, listService.getReferenceViewerList(userId, searchType, keyword, duration, fromDate, toDate, ALL));
	}

	public void addReadingDocuments(Long companyId, Long folderId, Long userId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate) {
		fill(userId, folderId, listService.getReadingViewerList(userId, searchType, keyword, duration, fromDate, toDate, ALL));
	}

	/** The documents the user received for his department. */
	public void addReceptionDocuments(Long companyId, Long folderId, Long userId, String searchType, String keyword) {
		// The received list is fetched with type "all" and the search, without a date range.
		fill(userId, folderId, listService.getUserReceivedList(userId, "all", searchType, keyword, ALL));
	}

	private void fill(Long userId, Long folderId, PageModel<DocListModel> list) {
		// DocFolderService.ids takes the document ids from the list rows, and only after userId's
		// write check on the folder.
		folderService.file(USER, folderService.writable(userId, folderId, USER).getId(), DocFolderService.ids(list.getContent()));
	}

	public void removeDocuments(Long folderId, List<Long> docIds) {
		// The session user's rights apply to the folder.
		folderService.unfile(documentService.sessionUserId(), USER, folderId, docIds);
	}

	public void removeDocuments(Long companyId, Long userId, Long folderId, String searchType, String keyword, String duration, Date fromDate,
			Date toDate) {
		// The documents to remove are those of the folder that match the search and the period.
		folderService.unfile(userId, USER, folderId, folderService.matching(USER, folderId, searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)));
	}

	public void moveDocuments(Long fromFolderId, Long toFolderId, List<Long> docIds) {
		folderService.move(documentService.sessionUserId(), USER, fromFolderId, toFolderId, docIds);
	}

	public void moveDocuments(Long companyId, Long userId, Long fromFolderId, Long toFolderId, String searchType, String keyword, String duration,
			Date fromDate, Date toDate) {
		// The search is run on the source folder, and the matches move to the target.
		folderService.move(userId, USER, fromFolderId, toFolderId, folderService.matching(USER, fromFolderId, searchType, keyword,
				custom(duration, fromDate), custom(duration, toDate)));
	}

	public void transferToOtherUser(List<Long> folderIds, Long targetUserId) {
		// The target is resolved through documentService.colleague, and its id receives the
		// folders.
		folderService.transfer(own(folderIds), USER, documentService.colleague(targetUserId).getId());
	}

	/** Hands the folders to a department of the user. */
	public void transferToOtherDept(List<Long> folderIds, Long targetDeptId) {
		// The department is checked for the session user before any folder is handed over.
		folderService.checkDept(documentService.sessionUserId(), targetDeptId);
		folderService.transfer(own(folderIds), ApprFolderDoc.FolderType.DEPT, targetDeptId);
	}

	private List<ApprDocFolder> own(List<Long> folderIds) {
		Long userId = documentService.sessionUserId();
		// Every folder is checked before the list is returned, so one refused id stops the
		// transfer before any folder moves.
		return folderIds.stream().map(id -> folderService.writable(userId, id, USER)).collect(Collectors.toList());
	}
}
