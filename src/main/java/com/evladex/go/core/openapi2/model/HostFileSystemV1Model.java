package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The space of the file system that holds a node's attachments, in bytes.
 */
@Getter
@Setter
@NoArgsConstructor
public class HostFileSystemV1Model {

	private String hostName;

	private String path;

	private long totalSpace;

	private long freeSpace;

	private long usableSpace;
}
