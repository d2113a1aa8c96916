package com.evladex.go.webfolder.model;

import lombok.Getter;
import lombok.Setter;

/** A folder to make in the folder at path. */
@Getter
@Setter
public class WebfolderCreateModel extends WebfolderFileCondModel {

	private String folderName;
}
