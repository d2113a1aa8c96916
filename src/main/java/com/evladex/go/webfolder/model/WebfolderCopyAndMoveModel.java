package com.evladex.go.webfolder.model;

import java.util.List;

import com.evladex.go.webfolder.WebfolderType;

import lombok.Getter;
import lombok.Setter;

/** Folders (by name) and files (uids) of the folder at path to copy, or move, into the target folder. */
@Getter
@Setter
public class WebfolderCopyAndMoveModel extends WebfolderFileCondModel {

	private List<String> folderNames;
	private WebfolderType targetType = WebfolderType.USER;
	private String targetPath;
	private long targetSharedUserSeq;
	private boolean move;
}
