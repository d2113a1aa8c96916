package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file uploaded to the temp folder (AttachFileHelper.saveTempFile) and not attached yet.
 */
@Getter
@Setter
@NoArgsConstructor
public class UploadAttachModel {

	private String hostId;

	private String fileName;

	/** Its path in the temp folder, as saveTempFile gave it. */
	private String filePath;

	private String fileExt;

	private Long fileSize;

	private String thumbnail;

	/** Whether a preview of the file can be made. */
	private boolean preview;

	public UploadAttachModel(String hostId, String fileName, String filePath, String fileExt, Long fileSize) {
		this.hostId = hostId;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileExt = fileExt;
		this.fileSize = fileSize;
	}
}
