package com.evladex.go.core.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site's admin authority group: the admin console menus its members (site admins, see
 * DomainAdminAuthUser) may not open. Each site has one default group that opens every menu.
 */
@Entity
@Table(name = "go_domain_admin_auth_groups")
@Getter
@Setter
@NoArgsConstructor
public class DomainAdminAuthGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	@Column(length = 1000)
	private String description;

	private boolean defaultGroup;

	/** Menu keys, comma separated. */
	@Column(length = 4000)
	private String inaccessibleMenus;

	private Date createdAt = new Date();

	private Date updatedAt;

	public List<String> getInaccessibleMenuList() {
		return StringUtil.isEmpty(inaccessibleMenus) ? new ArrayList<>()
				: Arrays.stream(inaccessibleMenus.split(",")).map(String::trim).filter(key -> !key.isEmpty()).collect(Collectors.toList());
	}

	public void setInaccessibleMenuList(List<String> keys) {
		inaccessibleMenus = keys == null ? null : keys.stream().filter(key -> key != null && !key.trim().isEmpty()).map(String::trim)
				.distinct().collect(Collectors.joining(","));
	}

	/** A group needs a name; the default group closes no menu. */
	@PrePersist
	@PreUpdate
	void validate() {
		if (StringUtil.isEmpty(name) || name.trim().length() > 100) {
			throw new BadRequestException("an authority group needs a name of at most 100 letters");
		}
		if (defaultGroup && !getInaccessibleMenuList().isEmpty()) {
			throw new BadRequestException("the default authority group opens every menu");
		}
		updatedAt = new Date();
	}
}
