package com.evladex.go.doms.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file system a host keeps the program's data on, with its space in bytes.
 */
@Getter
@Setter
@NoArgsConstructor
public class HostFileSystemModel {

	private String hostId;

	private String path;

	private long totalSpace;

	private long usableSpace;

	private long usedSpace;
}
