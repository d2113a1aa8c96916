/*
 * Reads and replaces the share rows of a department or user folder, checking access through the
 * folder service before it touches the share repository. Sharing needs write access and deletes
 * the folder's old rows before saving one row per target. Reading needs only read access and adds
 * the user and department names to each row. Both methods turn the folder type string into the
 * enum by upper-casing it, so a name that is no folder type fails with the enum's own exception.
 */
package com.evladex.go.appr.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.DocFolderShare;
import com.evladex.go.appr.domain.model.DocFolderShareMetaModel;
import com.evladex.go.appr.domain.model.DocFolderShareModel;
import com.evladex.go.appr.repository.DocFolderShareRepository;

/**
 * Sharing a department or user folder with users and departments: they see its documents' list.
 */
@Service
@Transactional
public class DocFolderShareWebService {

	@Autowired private DocFolderService folderService;
	@Autowired private DocumentService documentService;
	@Autowired private DocFolderShareRepository shareRepository;

	/** Replaces whom the folder is shared with; the folder's department (or owner) shares it. */
	public void shareDocFolder(Long userId, DocFolderShareMetaModel model) {
		// Called only for the access check it throws on; the folder it returns is not used.
		folderService.writable(userId, model.getFolderId(), ApprFolderDoc.FolderType.valueOf(model.getFolderType().toUpperCase()));
		// Deleting first makes the call a full replacement, so an empty share list leaves the
		// folder shared with nobody.
		shareRepository.deleteByFolderId(model.getFolderId());
		for (DocFolderShareModel target : model.getShares()) {
			DocFolderShare share = new DocFolderShare();
			share.setFolderId(model.getFolderId());
			// A given user id goes through the document service's user lookup and the looked-up
			// user's id is stored; a null user id stays null, so a row can name only a department.
			share.setUserId(target.getUserId() == null ? null : documentService.user(target.getUserId()).getId());
			share.setDeptId(target.getDeptId());
			shareRepository.save(share);
		}
	}

	public List<DocFolderShareModel> getDocFolderShare(Long folderId, String folderType) {
		// Anyone who may read the folder may also see whom it is shared with.
		folderService.readable(documentService.sessionUserId(), folderId, ApprFolderDoc.FolderType.valueOf(folderType.toUpperCase()));
		return shareRepository.findByFolderId(folderId).stream().map(share -> {
			DocFolderShareModel model = new DocFolderShareModel();
			BeanUtils.copyProperties(share, model);
			model.setUserName(documentService.userName(share.getUserId()));
			model.setDeptName(documentService.deptName(share.getDeptId()));
			return model;
		}).collect(Collectors.toList());
	}
}
