/*
 * Carries a deleted user's details plus who deleted him and when, serialized to JSON without the
 * CSV array and written as eight CSV cells that skip both ids.
 */
package com.evladex.go.core.domain.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A deleted user as he was when deleted, with when and by whom.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeleteUserModel implements CsvDatable {

	private Long id;
	private Long userId;
	private String name;
	private String loginId;
	private String email;
	private String employeeNumber;
	private String position;
	private String deptNames;
	private String deletedBy;
	private Date deletedDate;

	/** The cells of CsvFieldConstants.DELETE_USER_DOWNLOAD. */
	@Override
	@JsonIgnore
	public String[] getCsvData() {
		// A null deletion date gives a null cell; otherwise a fresh formatter writes minutes on a
		// 24-hour clock in the default time zone.
		return new String[] { name, loginId, email, employeeNumber, position, deptNames, deletedBy,
				deletedDate == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(deletedDate) };
	}
}
