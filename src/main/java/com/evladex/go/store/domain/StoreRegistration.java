package com.evladex.go.store.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's registration of a store product: its state, the last application the store took
 * and who sent it.
 */
@Entity
@Table(name = "go_store_registrations", uniqueConstraints = @UniqueConstraint(columnNames = {"companyId", "productId"}))
@Getter
@Setter
@NoArgsConstructor
public class StoreRegistration {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long companyId;

	@Column(nullable = false)
	private Long productId;

	/** The user who sent the last application. */
	private Long applicantId;

	@Enumerated(EnumType.STRING)
	private Status status = Status.NONE;

	/** The store's id of the last application, quoted in its result callbacks. */
	private String storeApplyId;

	/** Where the applicant pays, while the registration waits for payment. */
	private String paymentUrl;

	private String message;

	private Date updatedAt = new Date();

	public StoreRegistration(Long companyId, Long productId) {
		this.companyId = companyId;
		this.productId = productId;
	}

	/** The product may be used only once the store approved (was paid for) it. */
	public boolean isActive() {
		return status == Status.ACTIVE || status == Status.CANCEL_WAITING;
	}

	public boolean isApplicable() {
		return status == Status.NONE || status == Status.REJECTED || status == Status.CANCELED;
	}

	public enum Status {
		/** Not applied for yet. */
		NONE,
		/** Applied for; the store waits for the payment. */
		UNPAID,
		/** Paid and approved: in use. */
		ACTIVE,
		/** The store refused the application. */
		REJECTED,
		/** A cancel was applied for; in use until the store confirms it. */
		CANCEL_WAITING,
		CANCELED
	}
}
