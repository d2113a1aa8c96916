package com.evladex.go.webfolder.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A folder with the folders in it. */
@Getter
@Setter
public class WebfolderFolderTreeModel {

	private String name;
	private String path;
	private List<WebfolderFolderTreeModel> children;
}
