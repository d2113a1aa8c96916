/*
 * Lists a user's personal (USER-type) folders as v2 models that carry the owner's display name:
 * those he owns, and those shared with him directly or through his departments.
 */
package com.evladex.go.appr.openapi2.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocFolder;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.openapi2.model.DocFolderV1Model;
import com.evladex.go.appr.service.DocFolderService;
import com.evladex.go.appr.service.DocumentService;

/**
 * The user folders of a user: his own, and those shared with him or his departments.
 */
@Service
@Transactional(readOnly = true)
public class ApprFolderOpenApiService {

	@Autowired private DocFolderService folderService;
	@Autowired private DocumentService documentService;

	public List<DocFolderV1Model> getUserDocFolders(Long userId) {
		// The mapper is handed to the folder service, which applies it to each owned folder.
		return folderService.owned(ApprFolderDoc.FolderType.USER, userId, this::toModel);
	}

	public List<DocFolderV1Model> getUserSharedFolders(Long userId) {
		// The share lookup gets both the user and his department ids, and only USER-type folders
		// pass; shared folders of other types are dropped.
		return folderService.sharedWith(userId, documentService.deptIds(userId)).stream().filter(f -> f.getFolderType() == ApprFolderDoc.FolderType.USER)
				.map(this::toModel).collect(Collectors.toList());
	}

	private DocFolderV1Model toModel(ApprDocFolder folder) {
		DocFolderV1Model model = new DocFolderV1Model();
		model.setFolderId(folder.getId());
		model.setFolderName(folder.getName());
		model.setOwnerId(folder.getOwnerId());
		// One user-name lookup is made per folder, so a list of n folders makes n lookups.
		model.setOwnerName(documentService.userName(folder.getOwnerId()));
		return model;
	}
}
