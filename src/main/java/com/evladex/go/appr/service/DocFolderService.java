package com.evladex.go.appr.service;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocFolder;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.DocFolderShare;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocumentsReadersModel;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.exception.CannotDeleteException;
import com.evladex.go.appr.repository.ApprDeptManagerRepository;
import com.evladex.go.appr.repository.ApprDocFolderRepository;
import com.evladex.go.appr.repository.ApprFolderDocRepository;
import com.evladex.go.appr.repository.DocFolderShareRepository;
import com.evladex.go.common.exception.UnauthorizedException;

/**
 * The rules the department, user and company folders share: who sees and fills a department or
 * user folder (a department's members and managers, a folder's owner, those it is shared with),
 * the documents a folder holds, and filing documents in and out.
 */
@Service
@Transactional
public class DocFolderService {

	@Autowired private ApprDocFolderRepository folderRepository;
	@Autowired private ApprFolderDocRepository folderDocRepository;
	@Autowired private DocFolderShareRepository shareRepository;
	@Autowired private ApprDeptManagerRepository managerRepository;
	@Autowired private DocumentService documentService;
	@Autowired private DocumentWebService documentWebService;
	@Autowired private DocListWebService listService;

	public ApprDocFolder folder(Long folderId, ApprFolderDoc.FolderType type) {
		ApprDocFolder folder = folderId == null ? null : folderRepository.findOne(folderId);
		if (folder == null || folder.getFolderType() != type) {
			throw new ApprNotFoundException("folder not found: " + folderId);
		}
		return folder;
	}

	/** A member or manager of the department (or a document master of his company). */
	public boolean isOfDept(Long userId, Long deptId) {
		return documentService.deptIds(userId).contains(deptId) || managerRepository.findByDeptId(deptId).stream().anyMatch(m -> m.getUserId().equals(userId))
				|| documentService.isMaster(userId, documentService.user(userId).getCompanyId(), ApprMaster.MasterType.APPROVALDOC);
	}

	public void checkDept(Long userId, Long deptId) {
		if (!isOfDept(userId, deptId)) {
			throw new UnauthorizedException("user " + userId + " is not of department " + deptId);
		}
	}

	/** The folder's department (or its owner), and those it is shared with, see its documents. */
	public ApprDocFolder readable(Long userId, Long folderId, ApprFolderDoc.FolderType type) {
		ApprDocFolder folder = folder(folderId, type);
		List<Long> deptIds = documentService.deptIds(userId);
		if (!isWriter(userId, folder) && shareRepository.findByFolderId(folderId).stream()
				.noneMatch(s -> userId.equals(s.getUserId()) || (s.getDeptId() != null && deptIds.contains(s.getDeptId())))) {
			throw new UnauthorizedException("folder " + folderId + " is not readable by user " + userId);
		}
		return folder;
	}

	/** The folder's department (or its owner) files documents in it and changes it. */
	public ApprDocFolder writable(Long userId, Long folderId, ApprFolderDoc.FolderType type) {
		ApprDocFolder folder = folder(folderId, type);
		if (!isWriter(userId, folder)) {
			throw new UnauthorizedException("folder " + folderId + " is not writable by user " + userId);
		}
		return folder;
	}

	private boolean isWriter(Long userId, ApprDocFolder folder) {
		return folder.getFolderType() == ApprFolderDoc.FolderType.USER ? folder.getOwnerId().equals(userId) : isOfDept(userId, folder.getOwnerId());
	}

	/** The documents filed in the folder. */
	public List<DocListModel> documents(ApprFolderDoc.FolderType type, Long folderId) {
		return listService.models(listService.docs("d.id in (select f.documentId from ApprFolderDoc f where f.folderType = ?1 and f.folderId = ?2)",
				type, folderId));
	}

	/** Files the documents (readable by the session user) in the folder, each once. */
	public void file(ApprFolderDoc.FolderType type, Long folderId, List<Long> docIds) {
		Long userId = documentService.sessionUserId();
		List<Long> filed = folderDocRepository.findByFolderTypeAndFolderId(type, folderId).stream().map(ApprFolderDoc::getDocumentId).collect(Collectors.toList());
		for (Long docId : docIds) {
			if (!filed.contains(docId)) {
				documentService.getReadable(userId, docId);
				ApprFolderDoc link = new ApprFolderDoc();
				link.setFolderType(type);
				link.setFolderId(folderId);
				link.setDocumentId(docId);
				folderDocRepository.save(link);
				filed.add(docId);
			}
		}
	}

	public void unfile(ApprFolderDoc.FolderType type, Long folderId, List<Long> docIds) {
		folderDocRepository.delete(folderDocRepository.findByFolderTypeAndFolderId(type, folderId).stream().filter(f -> docIds.contains(f.getDocumentId()))
				.collect(Collectors.toList()));
	}

	public void move(ApprFolderDoc.FolderType type, Long fromFolderId, Long toFolderId, List<Long> docIds) {
		if (Objects.equals(fromFolderId, toFolderId)) {
			return;
		}
		file(type, toFolderId, docIds);
		unfile(type, fromFolderId, docIds);
	}

	/** Takes the documents out of a folder the user may change. */
	public void unfile(Long userId, ApprFolderDoc.FolderType type, Long folderId, List<Long> docIds) {
		unfile(type, writable(userId, folderId, type).getId(), docIds);
	}

	/** Moves the documents between folders the user may change. */
	public void move(Long userId, ApprFolderDoc.FolderType type, Long fromFolderId, Long toFolderId, List<Long> docIds) {
		writable(userId, fromFolderId, type);
		move(type, fromFolderId, writable(userId, toFolderId, type).getId(), docIds);
	}

	/** The ids of the folder's documents the search finds. */
	public List<Long> matching(ApprFolderDoc.FolderType type, Long folderId, String searchType, String keyword, Date fromDate, Date toDate) {
		return ids(listService.filter(documents(type, folderId), searchType, keyword, fromDate, toDate));
	}

	public static List<Long> ids(List<DocListModel> docs) {
		return docs.stream().map(DocListModel::getId).distinct().collect(Collectors.toList());
	}

	public ApprDocFolder create(ApprFolderDoc.FolderType type, Long ownerId, String name, String description) {
		ApprDocFolder folder = new ApprDocFolder();
		folder.setFolderType(type);
		folder.setOwnerId(ownerId);
		folder.setSortOrder(folderRepository.findByFolderTypeAndOwnerIdOrderBySortOrderAsc(type, ownerId).stream().mapToInt(ApprDocFolder::getSortOrder).max().orElse(-1) + 1);
		return update(folder, name, description);
	}

	public ApprDocFolder update(ApprDocFolder folder, String name, String description) {
		folder.setName(name);
		folder.setDescription(description);
		return folderRepository.save(folder);
	}

	/** Deletes the folders; one that still holds documents is refused. */
	public void delete(ApprFolderDoc.FolderType type, List<Long> folderIds) throws CannotDeleteException {
		Long userId = documentService.sessionUserId();
		for (Long folderId : folderIds) {
			ApprDocFolder folder = writable(userId, folderId, type);
			if (!folderDocRepository.findByFolderTypeAndFolderId(type, folderId).isEmpty()) {
				throw new CannotDeleteException("folder " + folderId + " holds documents");
			}
			shareRepository.deleteByFolderId(folderId);
			folderRepository.delete(folder);
		}
	}

	/** Orders the folders (of one owner, the session user may change) as the ids say. */
	public void sort(ApprFolderDoc.FolderType type, List<Long> folderIds) {
		Long userId = documentService.sessionUserId();
		for (int i = 0; i < folderIds.size(); i++) {
			writable(userId, folderIds.get(i), type).setSortOrder(i);
		}
	}

	/** Hands the folders, with their documents, to another department or user. */
	public void transfer(List<ApprDocFolder> folders, ApprFolderDoc.FolderType type, Long ownerId) {
		for (ApprDocFolder folder : folders) {
			for (ApprFolderDoc link : folderDocRepository.findByFolderTypeAndFolderId(folder.getFolderType(), folder.getId())) {
				link.setFolderType(type);
			}
			folder.setFolderType(type);
			folder.setOwnerId(ownerId);
		}
	}

	public long count(ApprDocFolder folder) {
		return folderDocRepository.findByFolderTypeAndFolderId(folder.getFolderType(), folder.getId()).size();
	}

	/** Adds the readers to each of the documents. */
	public void addReaders(Long userId, List<DocListModel> docs, DocumentsReadersModel model) {
		model.setDocIds(ids(docs));
		documentWebService.addReadersAtOnce(userId, model);
	}

	public <T> List<T> owned(ApprFolderDoc.FolderType type, Long ownerId, Function<ApprDocFolder, T> mapper) {
		return folderRepository.findByFolderTypeAndOwnerIdOrderBySortOrderAsc(type, ownerId).stream().map(mapper).collect(Collectors.toList());
	}

	/** The folders shared with the user (none for null) or with one of the departments. */
	public List<ApprDocFolder> sharedWith(Long userId, List<Long> deptIds) {
		return shareRepository.findAll().stream().filter(s -> (userId != null && userId.equals(s.getUserId())) || deptIds.contains(s.getDeptId()))
				.map(DocFolderShare::getFolderId).distinct().map(folderRepository::findOne).filter(Objects::nonNull).collect(Collectors.toList());
	}
}
