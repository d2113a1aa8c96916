package com.evladex.go.webfolder.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Folders (by name) and files (uids) of the folder at path to delete. */
@Getter
@Setter
public class WebfolderDeleteModel extends WebfolderFileCondModel {

	private List<String> folderNames;
}
