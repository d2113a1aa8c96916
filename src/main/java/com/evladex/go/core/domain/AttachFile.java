package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file attached to something of a module (a todo item, a post, ...), named by its owner type
 * and owner id. The content is kept under the attachment folder (see AttachFileHelper) at path.
 */
@Entity
@Table(name = "go_attach_files", indexes = @Index(name = "ix_attach_files_owner", columnList = "ownerType,ownerId"))
@Getter
@Setter
@NoArgsConstructor
public class AttachFile {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/** What the file belongs to, e.g. "TODO_ITEM"; with ownerId it names the owner row. */
	private String ownerType;

	private Long ownerId;

	/** The file name the user gave. */
	private String name;

	private String extension;

	@Column(name = "file_size")
	private Long size;

	/** Relative to the attachment folder; absolute for a file not kept yet (a temp file). */
	private String path;

	private String contentType;

	private Long creatorId;

	private Date createdAt = new Date();

	public AttachFile(String name, String path, Long size) {
		this.name = name;
		this.path = path;
		this.size = size;
	}
}
