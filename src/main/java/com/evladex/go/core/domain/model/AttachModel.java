package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.AttachFile;
import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An attachment as clients see it. As a request it names a file uploaded before to the temp
 * folder: hostId, path (filePath), name (fileName) and size (fileSize), as the upload answered.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttachModel {

	private Long id;

	@JsonAlias("fileName")
	private String name;

	@JsonAlias("fileExt")
	private String extension;

	@JsonAlias("fileSize")
	private Long size;

	private String hostId;

	@JsonAlias("filePath")
	private String path;

	private Date createdAt;

	public AttachModel(AttachFile attach) {
		this.id = attach.getId();
		this.name = attach.getName();
		this.extension = attach.getExtension();
		this.size = attach.getSize();
		this.createdAt = attach.getCreatedAt();
	}
}
