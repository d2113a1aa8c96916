package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file another node of the cluster asks this one to preview: an attachment (attachId) or a
 * temp file of this node (filePath, as the upload answered it), named fileName.
 */
@Getter
@Setter
@NoArgsConstructor
public class PreviewSourceInfo {

	private Long attachId;

	private String filePath;

	private String fileName;
}
