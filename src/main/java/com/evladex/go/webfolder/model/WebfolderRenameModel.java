package com.evladex.go.webfolder.model;

import lombok.Getter;
import lombok.Setter;

/** A folder or file of the folder at path (name) to name anew. */
@Getter
@Setter
public class WebfolderRenameModel extends WebfolderFileCondModel {

	private String name;
	private String newName;
}
