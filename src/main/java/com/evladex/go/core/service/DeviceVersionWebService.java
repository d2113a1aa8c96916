/*
 * Manages released client app versions and serves the newest one for each device type. "Newest" is
 * decided by compareVersions, which reads a version as dotted integers rather than as text or by
 * creation time. save enforces that format and rejects a second version of a device type that
 * compares equal, so among rows written through it the maximum is unambiguous. A version's package
 * is either a URL link or an uploaded attachment. The download methods redirect to the link or
 * stream the file through AttachFileHelper, and getElectronConfig hashes the uploaded file to
 * build the desktop updater's descriptor text.
 */
package com.evladex.go.core.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.DeviceVersion.DeviceType;
import com.evladex.go.core.domain.DeviceVersion.LinkType;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.DeviceVersionDetailModel;
import com.evladex.go.core.domain.model.DeviceVersionModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.DuplicatedException;
import com.evladex.go.core.repository.DeviceVersionRepository;

/**
 * The released versions of the client apps, as the admin releases and changes them; the latest
 * one of a kind of device (the highest version number), the check of a client's version against
 * it, its package download and the update file of the PC messenger (electron-updater's
 * latest.yml).
 */
@Service
@Transactional(readOnly = true)
public class DeviceVersionWebService {

	/**
	 * Owner type under which uploaded packages are stored by AttachFileHelper, paired with the
	 * version's id as the owner id.
	 */
	static final String ATTACH_OWNER_TYPE = "DEVICE_VERSION";

	/**
	 * Numeric order of version strings, so "1.10" ranks above "1.9" where plain string order would
	 * rank it below.
	 */
	private static final Comparator<String> VERSION_ORDER = DeviceVersionWebService::compareVersions;

	@Autowired
	private DeviceVersionRepository deviceVersionRepository;

	@Autowired
	private AttachFileHelper attachFileHelper;

	/** The latest version of the device's app, or null when none was released. */
	public DeviceVersion getDeviceVersion(DeviceType deviceType) {
		// Loads every version of the type and keeps the greatest by numeric version: 2.0, 2.9 and
		// 2.10 yield 2.10. An empty list yields null.
		return deviceVersionRepository.findByDeviceType(deviceType).stream()
				.max(Comparator.comparing(DeviceVersion::getVersion, VERSION_ORDER)).orElse(null);
	}

	/** The latest version of the device's app, or null when none was released. */
	public DeviceVersionModel getLatestDeviceVersion(DeviceType deviceType) {
		// A null type returns null without querying, unlike checkDeviceVersion, which rejects it.
		DeviceVersion deviceVersion = deviceType == null ? null : getDeviceVersion(deviceType);
		return deviceVersion == null ? null : new DeviceVersionModel(deviceVersion);
	}

	/**
	 * The latest version of the device's app against the client's version, its update contents in
	 * the language; null when none was released.
	 */
	public DeviceVersionDetailModel checkDeviceVersion(DeviceType deviceType, String version, String lang) {
		if (deviceType == null) {
			throw new InvalidParameterException("unknown device type");
		}
		DeviceVersion latest = getDeviceVersion(deviceType);
		if (latest == null) {
			return null;
		}
		DeviceVersionDetailModel model = new DeviceVersionDetailModel();
		model.setDeviceType(deviceType.name());
		model.setVersion(latest.getVersion());
		model.setClientVersion(version);
		// Needs an update only when the client's version is strictly lower. Client 1.2 against
		// 1.2.0 compares equal, because the missing part counts as 0, so no update is needed.
		// Client 1.2 against 1.10 compares 2 with 10 and needs one.
		model.setNeedUpdate(compareVersions(version, latest.getVersion()) < 0);
		// The stored force flag is passed on only when an update is needed, so a client already on
		// the latest version is never told to force an update.
		model.setForceUpdate(model.isNeedUpdate() && latest.isForceUpdate());
		model.setUpdateContents(latest.getUpdateContents(lang));
		model.setLinkType(latest.getLinkType().getValue());
		model.setLinkUrl(latest.getLinkUrl());
		model.setCreatedAt(latest.getCreatedAt());
		return model;
	}

	/** The version; NotFoundException when there is none. */
	public DeviceVersionModel get(Long id) {
		DeviceVersion deviceVersion = id == null ? null : deviceVersionRepository.findOne(id);
		if (deviceVersion == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return new DeviceVersionModel(deviceVersion);
	}

	/** A page of the versions of the kind of device, of all kinds when it is null. */
	public PageModel<DeviceVersionModel> getPage(DeviceType deviceType, Pageable pageable) {
		// A null type pages over the versions of every device type.
		Page<DeviceVersion> page = deviceType == null ? deviceVersionRepository.findAll(pageable)
				: deviceVersionRepository.findByDeviceType(deviceType, pageable);
		// The page is rebuilt as a PageModel of converted rows, keeping its number, size and total
		// element count.
		return new PageModel<>(page.getContent().stream().map(DeviceVersionModel::new).collect(Collectors.toList()),
				new PageInfo(page.getNumber(), page.getSize(), page.getTotalElements()));
	}

	/** Releases a version: DuplicatedException when the device has that version already. */
	@Transactional
	public DeviceVersionModel create(DeviceVersionModel model) throws IOException, DuplicatedException {
		// A new entity has a null id, so save's duplicate check compares against every existing
		// version of the type.
		return save(new DeviceVersion(), model);
	}

	/** Changes the version; a newly uploaded package replaces the old one. */
	@Transactional
	public DeviceVersionModel update(Long id, DeviceVersionModel model) throws IOException, DuplicatedException {
		DeviceVersion deviceVersion = id == null ? null : deviceVersionRepository.findOne(id);
		if (deviceVersion == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return save(deviceVersion, model);
	}

	private DeviceVersionModel save(DeviceVersion deviceVersion, DeviceVersionModel model) throws IOException {
		DeviceType deviceType = EnumerationUtil.get(DeviceType.class, model.getDeviceType());
		// A null version becomes "" and then fails the pattern. Trimming happens before both the
		// check and the stored value.
		String version = model.getVersion() == null ? "" : model.getVersion().trim();
		// Accepts one or more digit groups joined by single dots: "3" and "3.10.2" pass, while
		// "3.", "v3" and "3..1" fail. This keeps Integer.parseInt in compareVersions from meeting
		// letters in stored versions.
		if (!version.matches("\\d+(\\.\\d+)*")) {
			throw new InvalidParameterException("version is not dotted numbers: " + version);
		}
		// Equality here is numeric, so "1.0" duplicates an existing "1" or "1.0.0". The edited row
		// is skipped by id so an update can keep its own number. A new entity's null id equals no
		// stored id.
		for (DeviceVersion other : deviceVersionRepository.findByDeviceType(deviceType)) {
			if (!other.getId().equals(deviceVersion.getId()) && compareVersions(other.getVersion(), version) == 0) {
				throw new DuplicatedException(ExceptionMessageKey.COLLISION_SAME_VERSION);
			}
		}
		// Any link type other than URL's value (compared ignoring case), including null, is
		// treated as UPLOAD.
		LinkType linkType = LinkType.URL.getValue().equalsIgnoreCase(model.getLinkType()) ? LinkType.URL : LinkType.UPLOAD;
		// An attach model without a temp path counts as no new upload.
		AttachModel upload = model.getAttach() == null || model.getAttach().getPath() == null ? null : model.getAttach();
		AttachFile old = deviceVersion.getDeviceVersionAttach();
		// A URL version needs a non-empty link. An UPLOAD version needs either a new upload or a
		// file already attached, so an update can keep its old package by sending none.
		if (linkType == LinkType.URL ? StringUtil.isEmpty(model.getLinkUrl()) : upload == null && old == null) {
			throw new InvalidParameterException("no package link or upload");
		}
		deviceVersion.setDeviceType(deviceType);
		deviceVersion.setVersion(version);
		deviceVersion.setForceUpdate(model.isForceUpdate());
		deviceVersion.setUpdateContentsKo(model.getUpdateContentsKo());
		deviceVersion.setUpdateContentsEn(model.getUpdateContentsEn());
		deviceVersion.setLinkType(linkType);
		// The link is kept only for URL versions. For uploads it is cleared.
		deviceVersion.setLinkUrl(linkType == LinkType.URL ? model.getLinkUrl() : null);
		// Saved before the attachment so a new version has an id to own its package file.
		deviceVersion = deviceVersionRepository.save(deviceVersion);
		// The attachment changes only for a URL version, where it is cleared, or when a new file
		// came. An UPLOAD edit without a file keeps the old package untouched.
		if (linkType == LinkType.URL || upload != null) {
			File temp = upload == null ? null : attachFileHelper.getTempFile(upload.getHostId(), upload.getPath());
			// For a URL version temp is null, so the attachment is set to null. Otherwise the temp
			// file is stored under this version's id.
			deviceVersion.setDeviceVersionAttach(temp == null ? null
					: attachFileHelper.saveAttachFile(temp, upload.getName(), ATTACH_OWNER_TYPE, deviceVersion.getId(), null));
			// The old file is removed only after the new attachment, or its clearing, is recorded
			// on the version.
			if (old != null) {
				attachFileHelper.deleteAttachFile(old);
			}
		}
		return new DeviceVersionModel(deviceVersion);
	}

	/** electron-updater's latest.yml (latest-mac.yml) of the version's uploaded package. */
	public String getElectronConfig(DeviceVersion deviceVersion) throws IOException {
		// Throws FileNotFoundException for link versions and for missing files, so the descriptor
		// is built only for an uploaded package that exists on disk.
		File file = getPackageFile(deviceVersion);
		// The url and path entries carry a fixed name per device type, a zip for PC_MAC and an exe
		// otherwise, not the stored file's name.
		String fileName = deviceVersion.getDeviceType() == DeviceType.PC_MAC ? "messenger.zip" : "messenger.exe";
		// Hashed once and written twice, under the file entry and at the top level.
		String sha512 = sha512(file);
		// Created per call because SimpleDateFormat is not thread-safe. The literal Z is correct
		// only because the zone is set to UTC next.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		// size is the stored file's byte length, matching the bytes that were hashed.
		return "version: " + deviceVersion.getVersion() + "\n"
				+ "files:\n"
				+ "  - url: " + fileName + "\n"
				+ "    sha512: " + sha512 + "\n"
				+ "    size: " + file.length() + "\n"
				+ "path: " + fileName + "\n"
				+ "sha512: " + sha512 + "\n"
				+ "releaseDate: '" + iso.format(deviceVersion.getCreatedAt()) + "'\n";
	}

	/** Sends the latest package of the device's app, or redirects to it when it is a link. */
	public void getLatestPackageFile(HttpServletRequest request, HttpServletResponse response, DeviceType deviceType) throws IOException {
		DeviceVersion latest = getDeviceVersion(deviceType);
		if (latest == null) {
			throw new FileNotFoundException("no version of " + deviceType);
		}
		// Link versions are redirected without any file check.
		if (latest.getLinkType() == LinkType.URL) {
			response.sendRedirect(latest.getLinkUrl());
			return;
		}
		// Called only for its check: it throws FileNotFoundException when the attachment or its
		// file is missing, before any response is written.
		getPackageFile(latest);
		attachFileHelper.downloadAttachFile(latest.getDeviceVersionAttach(), request, response);
	}

	/** The latest package for the kind of device the request comes from. */
	public void getLatestPackageFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The device type comes from WebUtil.checkDeviceByRequest, applied to this request.
		getLatestPackageFile(request, response, WebUtil.checkDeviceByRequest(request));
	}

	/** The PC messenger's latest update archive for a Mac. */
	public void getMacUpdateFile(HttpServletRequest request, HttpServletResponse response, DeviceType deviceType) throws IOException {
		// Unlike getLatestPackageFile there is no redirect here. A link version fails in
		// getPackageFile with FileNotFoundException.
		DeviceVersion latest = getDeviceVersion(deviceType);
		if (latest == null) {
			throw new FileNotFoundException("no version of " + deviceType);
		}
		getPackageFile(latest);
		attachFileHelper.downloadAttachFile(latest.getDeviceVersionAttach(), request, response);
	}

	private File getPackageFile(DeviceVersion deviceVersion) throws FileNotFoundException {
		File file = deviceVersion.getLinkType() == LinkType.UPLOAD && deviceVersion.getDeviceVersionAttach() != null
				? attachFileHelper.getFile(deviceVersion.getDeviceVersionAttach()) : null;
		// isFile also rejects a path that names a directory.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException("no uploaded package of version " + deviceVersion.getId());
		}
		return file;
	}

	private static String sha512(File file) throws IOException {
		// Read in 8 KiB chunks so a large package is never held in memory whole.
		// try-with-resources closes the stream on every path.
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, n);
			}
			// The raw digest bytes are Base64-encoded, not written as hex.
			return Base64.getEncoder().encodeToString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The checked exception is rethrown unchecked, so callers only declare IOException.
			throw new IllegalStateException(e);
		}
	}

	/** Compares dotted version numbers ("3.10" after "3.9"); a missing part counts as 0. */
	static int compareVersions(String a, String b) {
		// Trimmed, then split on a literal dot. A part that is not an integer throws
		// NumberFormatException.
		String[] left = a.trim().split("\\.");
		String[] right = b.trim().split("\\.");
		// Walks to the longer length: "3.10" against "3.9" ties on 3, then 10 against 9 returns a
		// positive result, while "1.2" against "1.2.0" pads the third part with 0 and returns 0.
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int l = i < left.length ? Integer.parseInt(left[i]) : 0;
			int r = i < right.length ? Integer.parseInt(right[i]) : 0;
			if (l != r) {
				return Integer.compare(l, r);
			}
		}
		return 0;
	}
}
