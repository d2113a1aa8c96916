/*
 * JPA entity holding one user's JSON text for one MobileCustomDataType; a table constraint makes
 * each user and kind pair unique.
 */
package com.evladex.go.mobile.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A JSON document the mobile app keeps for its user, one per kind.
 */
@Entity
@Table(name = "go_mobile_custom_data", uniqueConstraints = @UniqueConstraint(columnNames = {"userId", "dataType"}))
@Getter
@Setter
@NoArgsConstructor
public class MobileCustomData {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long userId;

	// Stored by constant name, so renaming a constant breaks loading of existing rows.
	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	private MobileCustomDataType dataType;

	// Raw JSON text in a large-object column named data_value; MobileConfigWebService parses it
	// back into a JSON object.
	@Lob
	@Column(name = "data_value")
	private String value;

	// Set on creation and refreshed by each save in the service.
	private Date updatedAt = new Date();
}
