package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * When something was made and last changed; as a request, the time to read changes since.
 */
@Getter
@Setter
@NoArgsConstructor
public class AuditModel {

	private Date createdAt;

	private Date updatedAt;
}
