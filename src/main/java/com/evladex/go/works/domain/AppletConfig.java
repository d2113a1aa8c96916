package com.evladex.go.works.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A setting of which an applet or a user has several: a user's favourite applet or report, folder,
 * last access, personal view, filter or export request; an applet's reports, base filters and
 * field mappings. data holds the rest as JSON of the type's model.
 */
@Entity
@Table(name = "go_works_configs", indexes = @Index(name = "ix_works_configs_applet", columnList = "appletId,type"))
@Getter
@Setter
@NoArgsConstructor
public class AppletConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(EnumType.STRING)
	private Type type;

	private Long appletId;

	/** The user it is of; null for one of the applet's own. */
	private Long userId;

	/** What it points at: a favourite report, a mapping's source applet. */
	private Long refId;

	private String name;

	private int sortOrder;

	@Lob
	private String data;

	private Date updatedAt = new Date();

	public AppletConfig(Type type, Long appletId, Long userId) {
		this.type = type;
		this.appletId = appletId;
		this.userId = userId;
	}

	public enum Type {
		FAVORITE, REPORT_FAVORITE, FOLDER, ACCESSED, VIEW, FILTER, REPORT, MAPPING, EXPORT
	}
}
