/*
 * Old rows are deleted and new ones saved in one transaction, so an unchecked exception during a
 * save rolls back the delete as well.
 */
package com.evladex.go.webfolder.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.webfolder.domain.WebfolderShare;
import com.evladex.go.webfolder.model.WebfolderShareModel;
import com.evladex.go.webfolder.repository.WebfolderShareRepository;

/** Sharing a folder of the user's own web folder. */
@Service
public class WebfolderShareWebService {

	@Autowired
	private WebfolderFolderWebService folderWebService;

	@Autowired
	private WebfolderShareRepository repository;

	/** Shares the folder with the readers given, in place of those before. */
	@Transactional
	public void saveWebfolderShare(Long userId, WebfolderShareModel model) {
		// The path returned by the check, not the one sent, keys both the delete and the new rows.
		String path = folderWebService.checkSharedPath(userId, model.getPath());
		// Deleting first makes the call a full replacement: a reader left out of the list loses
		// its row.
		repository.delete(repository.findByOwnerIdAndPath(userId, path));
		// A null list just clears the folder's sharing.
		if (model.getReaderList() != null) {
			for (WebfolderShareModel.Reader reader : model.getReaderList()) {
				WebfolderShare share = new WebfolderShare();
				share.setOwnerId(userId);
				share.setPath(path);
				share.setReaderId(reader.getUserId());
				// Any auth other than "e", such as null or "x", is stored as "r".
				share.setAuth("e".equals(reader.getAuth()) ? "e" : "r");
				repository.save(share);
			}
		}
	}
}
