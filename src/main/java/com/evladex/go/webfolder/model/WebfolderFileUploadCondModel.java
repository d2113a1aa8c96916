package com.evladex.go.webfolder.model;

import java.util.List;

import com.evladex.go.core.domain.model.UploadAttachModel;

import lombok.Getter;
import lombok.Setter;

/** Files uploaded to the temp folder, to keep in the folder at path. */
@Getter
@Setter
public class WebfolderFileUploadCondModel extends WebfolderFileCondModel {

	private List<UploadAttachModel> fileList;
}
