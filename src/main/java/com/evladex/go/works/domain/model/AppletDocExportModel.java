package com.evladex.go.works.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A request to export an applet's documents as a CSV file.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletDocExportModel {

	private Long id;

	private String fileName;

	private String status;

	private Date createdAt;
}
