/*
 * Builds the nested folder tree of a web folder by walking its directories recursively from the
 * root.
 */
package com.evladex.go.webfolder.service;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.webfolder.WebfolderType;
import com.evladex.go.webfolder.model.WebfolderFolderTreeModel;

/** The folders of the user's own web folder or his company's, as a tree. */
@Service
public class WebfolderFolderTreeWebService {

	@Autowired
	private WebfolderFolderWebService folderWebService;

	public WebfolderFolderTreeModel getFolderTreeData(Long userId, String type) {
		// The user is passed as owner too, so type share resolves to his own folder, and an
		// unknown type throws BadRequestException.
		return tree(folderWebService.resolve(userId, WebfolderType.getByValue(type), userId, "/", false), "/");
	}

	private static WebfolderFolderTreeModel tree(File folder, String path) {
		WebfolderFolderTreeModel node = new WebfolderFolderTreeModel();
		node.setName("/".equals(path) ? "" : folder.getName());
		node.setPath(path);
		// Children are only directories, sorted by name. Paths join without a double slash: a
		// child docs of the root gets /docs, and its child a gets /docs/a.
		node.setChildren(Arrays.stream(folder.listFiles(File::isDirectory)).sorted(Comparator.comparing(File::getName))
				.map(child -> tree(child, ("/".equals(path) ? "" : path) + "/" + child.getName())).collect(Collectors.toList()));
		return node;
	}
}
