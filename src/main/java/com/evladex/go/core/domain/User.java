package com.evladex.go.core.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.evladex.go.mail.domain.MailUser;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user account of a company (site). The login id is unique within its company.
 */
@Entity
@Table(name = "go_users")
@Getter
@Setter
@NoArgsConstructor
public class User {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "company_id", insertable = false, updatable = false)
	private Company company;

	@Column(name = "login_id", nullable = false)
	private String loginId;

	private String email;

	private String name;

	private String employeeNumber;

	private String position;

	/** Password hash (see UserPasswordEncoder); never sent to clients. */
	@JsonIgnore
	private String password;

	@Enumerated(EnumType.STRING)
	private Status status = Status.ONLINE;

	/** Comma separated role names, e.g. "ROLE_SYSTEM_ADMIN". */
	private String roles;

	private String locale;

	private String thumbnail;

	/** The password must be set at the first login. */
	private boolean passwordInitRequired;

	/** An admin forced the next password change. */
	private boolean passwordChangeForced;

	private Date passwordChangedAt;

	private int loginFailCount;

	private Date lastLoginedAt;

	private Date createdAt = new Date();

	/** Revision date for the clients' sync: set when the profile or the status changes. */
	private Date updatedAt;

	private String mobileNo;

	private String directTel;

	@Temporal(TemporalType.DATE)
	private Date birthday;

	private String job;

	private String location;

	/** A few words the user writes about himself. */
	@Column(length = 1000)
	private String selfInfo;

	/** Time zone id chosen by the user, e.g. "Asia/Seoul"; null for the server's. */
	private String userTimeZone;

	private String theme;

	/** The mail server's group (by name) the user's mail account belongs to. */
	private String mailGroup;

	/** The days (yyyy-MM-dd) the user joined and left the company, as his HR card keeps them. */
	private String hireDate;

	private String leaveDate;

	/** More addresses whose mail reaches the user, comma separated. */
	@Column(length = 2000)
	private String alternateEmails;

	/** The departments the user belongs to. */
	@JsonIgnore
	@OneToMany(mappedBy = "user")
	private List<DeptMember> deptMembers = new ArrayList<>();

	/** The date clients sync by: the last change, else the creation. */
	public Date getRevision() {
		return updatedAt != null ? updatedAt : createdAt;
	}

	/** The large picture of the profile picture: the original of an uploaded thumbnail. */
	@JsonIgnore
	public String getThumbLarge() {
		return thumbnail == null ? null : thumbnail.replace("/small/", "/original/");
	}

	@JsonIgnore
	public List<String> getAlternateEmailList() {
		List<String> emails = new ArrayList<>();
		if (alternateEmails != null) {
			for (String email : alternateEmails.split(",")) {
				if (!email.trim().isEmpty()) {
					emails.add(email.trim());
				}
			}
		}
		return emails;
	}

	public void setAlternateEmailList(List<String> emails) {
		alternateEmails = emails == null || emails.isEmpty() ? null : String.join(",", emails);
	}

	/** The user's account on the mail server (his address, see UserMailAccountSyncer), or null without an address. */
	@JsonIgnore
	public MailUser getMailUser() {
		return email == null || email.isEmpty() ? null : new MailUser(this);
	}

	public void touch() {
		updatedAt = new Date();
	}

	public boolean isNotActiveUser() {
		return status != Status.ONLINE && status != Status.SLEEP;
	}

	public boolean isSleeping() {
		return status == Status.SLEEP;
	}

	public boolean hasRole(String roleName) {
		if (roles == null) {
			return false;
		}
		for (String role : roles.split(",")) {
			if (role.trim().equals(roleName)) {
				return true;
			}
		}
		return false;
	}

	public enum Status {
		ONLINE("online"), STOP("stop"), SLEEP("sleep"), DELETED("deleted");

		private final String value;

		Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
