package com.evladex.go.contact.domain.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A contact as clients send and read it; ownerType and ownerId name its address book.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactModel {

	/** The CSV layouts of the export and the import: the same properties under each one's headers. */
	public enum CSVType {
		OUTLOOK("Outlook"), GOOGLE("Google");

		/** The contact properties, in the order of the columns. */
		public static final String[] FIELDS = { "name", "email", "mobileNo", "companyName", "deptName", "position", "officeTel", "homeTel",
				"fax", "address", "memo" };

		private final String displayName;

		CSVType(String displayName) {
			this.displayName = displayName;
		}

		public String displayName() {
			return displayName;
		}

		/** The message keys of the headers, e.g. "contact.csv.outlook.email". */
		public String[] getCSVColumns() {
			return Arrays.stream(FIELDS).map(field -> "contact.csv." + name().toLowerCase() + "." + field).toArray(String[]::new);
		}
	}

	/** How imported contacts are written: all added, or over a contact of the same e-mail. */
	public enum CSVWriteType {
		ADDNEW, OVERWRITE
	}

	private Long id;

	private String ownerType;

	private Long ownerId;

	private String name;

	private String email;

	private String mobileNo;

	private String companyName;

	private String deptName;

	private String position;

	private String officeTel;

	private String homeTel;

	private String fax;

	private String address;

	private String memo;

	private List<Long> groupIds = new ArrayList<>();

	private Date createdAt;

	private Date updatedAt;
}
