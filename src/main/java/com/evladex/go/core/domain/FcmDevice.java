package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An Android device of a user with its FCM registration token, to which pushes go.
 */
@Entity
@Table(name = "go_fcm_devices")
@Getter
@Setter
@NoArgsConstructor
public class FcmDevice {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String name;

	@Column(nullable = false, unique = true, length = 1000)
	private String token;

	private String deviceId;

	private Date createdAt = new Date();

	public Presentation toPresentation() {
		Presentation presentation = new Presentation();
		presentation.setId(id);
		presentation.setName(name);
		presentation.setDeviceId(deviceId);
		presentation.setCreatedAt(createdAt);
		return presentation;
	}

	/** A device the app registers. */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class Command {
		private String name;
		private String token;
		private String deviceId;
	}

	/** A registered device as the app sees it. */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class Presentation {
		private Long id;
		private String name;
		private String deviceId;
		private Date createdAt;
	}
}
