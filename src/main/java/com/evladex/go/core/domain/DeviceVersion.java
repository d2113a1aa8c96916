package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A released version of a client app for one kind of device: what changed (in Korean and English),
 * whether clients must update, and where the package is (an uploaded attachment or a link).
 */
@Entity
@Table(name = "go_device_versions")
@Getter
@Setter
@NoArgsConstructor
public class DeviceVersion {

	public enum DeviceType {
		PC, PC_ELECTRON, PC_MAC, IPHONE, ANDROID;

		/** A phone app rather than a PC client. */
		public boolean isMobile() {
			return this == IPHONE || this == ANDROID;
		}
	}

	public enum LinkType {
		UPLOAD("upload"), URL("url");

		private final String value;

		LinkType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private DeviceType deviceType;

	/** Dotted numbers, e.g. "3.2.10". */
	@Column(nullable = false)
	private String version;

	private boolean forceUpdate;

	@Column(length = 4000)
	private String updateContentsKo;

	@Column(length = 4000)
	private String updateContentsEn;

	@Enumerated(EnumType.STRING)
	private LinkType linkType = LinkType.UPLOAD;

	/** The package's address when linkType is URL. */
	@Column(length = 1000)
	private String linkUrl;

	@ManyToOne
	@JoinColumn(name = "attach_id")
	private AttachFile deviceVersionAttach;

	private Date createdAt = new Date();

	/** The update contents in the language ("ko" or another), else in the other one. */
	public String getUpdateContents(String lang) {
		String contents = "ko".equalsIgnoreCase(lang) ? updateContentsKo : updateContentsEn;
		return contents == null || contents.isEmpty() ? ("ko".equalsIgnoreCase(lang) ? updateContentsEn : updateContentsKo) : contents;
	}
}
