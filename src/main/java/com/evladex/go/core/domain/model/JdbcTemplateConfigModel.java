package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.JdbcTemplateConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An outside database connection; the password is only written, never shown. "connected" and
 * "error" tell how the last refresh of the factory opened it.
 */
@Getter
@Setter
@NoArgsConstructor
public class JdbcTemplateConfigModel {

	private Long id;
	private String name;
	private String vendor;
	private String url;
	private String username;
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String password;
	private String description;
	private boolean connected;
	private String error;
	private Date createdAt;
	private Date updatedAt;

	public JdbcTemplateConfigModel(JdbcTemplateConfig config) {
		this.id = config.getId();
		this.name = config.getName();
		this.vendor = config.getVendor();
		this.url = config.getUrl();
		this.username = config.getUsername();
		this.description = config.getDescription();
		this.createdAt = config.getCreatedAt();
		this.updatedAt = config.getUpdatedAt();
	}
}
