/*
 * Dashboard as sent to clients; type holds the owner type's constant name, such as USER.
 */
package com.evladex.go.dashboard.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A dashboard; type is its Dashboard.OwnerType.
 */
@Getter
@Setter
@NoArgsConstructor
public class DashboardModel {

	private Long id;

	private String title;

	private String type;

	private Date createdAt;
}
