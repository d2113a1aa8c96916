package com.evladex.go.core.component;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.exception.NotFoundAttachException;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.core.repository.AttachFileRepository;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Keeps attachments for every module: the files under the attachment folder (DirectoryHelper),
 * their rows in go_attach_files. Uploads that are not attached yet wait in
 * its temp folder under a path saveTempFile gives out.
 */
@Component
public class AttachFileHelper {

	private static final Logger log = LoggerFactory.getLogger(AttachFileHelper.class);

	private static final String CRYPT_KEY_CONFIG = "attach_encrypt_key";
	private static final String CRYPT_TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int GCM_IV_LENGTH = 12;
	private static final int GCM_TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long MAX_TEXT_SIZE = 1024 * 1024;

	@Autowired
	private AttachFileRepository attachFileRepository;

	@Autowired
	private ConfigProvider configProvider;

	private final File root;

	private final File tempRoot;

	public AttachFileHelper(DirectoryHelper directoryHelper) {
		this.root = directoryHelper.getAttachDirectory();
		this.tempRoot = new File(directoryHelper.getTempDirectory());
	}

	public String generateTempFileName() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Writes an upload to the temp folder and gives its path there, e.g. "/20261217/ab12...". */
	public String saveTempFile(InputStream in) throws IOException {
		String filePath = "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + generateTempFileName();
		File file = new File(tempRoot, filePath);
		file.getParentFile().mkdirs();
		try (InputStream source = in) {
			Files.copy(source, file.toPath());
		}
		return filePath;
	}

	/** The temp file at filePath (as saveTempFile gave it) on host hostId; NotFoundException if none. */
	public File getTempFile(String hostId, String filePath) throws IOException {
		File file = new File(tempRoot, filePath == null ? "" : filePath).getCanonicalFile();
		if (!file.getPath().startsWith(tempRoot.getCanonicalPath() + File.separator) || !file.isFile()) {
			throw new NotFoundException("temp file not found: " + filePath);
		}
		return file;
	}

	/** Keeps an upload as an attachment of the owner. */
	public AttachFile saveAttachFile(MultipartFile file, String ownerType, Long ownerId, Long creatorId) throws IOException {
		AttachFile attach = newAttachFile(file.getOriginalFilename(), ownerType, ownerId, creatorId);
		try (InputStream in = file.getInputStream()) {
			Files.copy(in, getFile(attach).toPath());
		}
		return store(attach);
	}

	/** Moves a temp file into the attachment folder as an attachment of the owner. */
	public AttachFile saveAttachFile(File tempFile, String fileName, String ownerType, Long ownerId, Long creatorId) throws IOException {
		AttachFile attach = newAttachFile(fileName, ownerType, ownerId, creatorId);
		Files.move(tempFile.toPath(), getFile(attach).toPath());
		return store(attach);
	}

	/**
	 * Keeps the files uploaded before to the temp folder (the hostId, path and name of each model
	 * without an id) as attachments of the owner; models with an id are kept already.
	 */
	public void saveAttachFiles(List<AttachModel> models, String ownerType, Long ownerId, Long creatorId) throws IOException {
		for (AttachModel model : models == null ? Collections.<AttachModel>emptyList() : models) {
			if (model.getId() == null) {
				File temp = getTempFile(model.getHostId(), model.getPath());
				saveAttachFile(temp, StringUtil.nvl(model.getName(), temp.getName()), ownerType, ownerId, creatorId);
			}
		}
	}

	private AttachFile newAttachFile(String fileName, String ownerType, Long ownerId, Long creatorId) {
		String name = FilenameUtils.getName(fileName);
		AttachFile attach = new AttachFile();
		attach.setOwnerType(ownerType);
		attach.setOwnerId(ownerId);
		attach.setCreatorId(creatorId);
		attach.setName(name);
		attach.setExtension(FilenameUtils.getExtension(name).toLowerCase());
		attach.setContentType(URLConnection.guessContentTypeFromName(name));
		attach.setPath(new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/" + generateTempFileName());
		getFile(attach).getParentFile().mkdirs();
		return attach;
	}

	private AttachFile store(AttachFile attach) {
		attach.setSize(getFile(attach).length());
		return attachFileRepository.save(attach);
	}

	public List<AttachFile> getAttachFiles(String ownerType, Long ownerId) {
		return attachFileRepository.findByOwnerTypeAndOwnerIdOrderByIdAsc(ownerType, ownerId);
	}

	public List<AttachFile> getAttachFiles(String ownerType, List<Long> ownerIds) {
		return attachFileRepository.findByOwnerTypeAndOwnerIdInOrderByIdAsc(ownerType, ownerIds);
	}

	public List<AttachModel> getAttachModels(String ownerType, Long ownerId) {
		return getAttachFiles(ownerType, ownerId).stream().map(AttachModel::new).collect(Collectors.toList());
	}

	/** The owner's attachment attachId; NotFoundException if it is not the owner's. */
	public AttachFile getAttachFile(String ownerType, Long ownerId, Long attachId) {
		AttachFile attach = attachFileRepository.findByIdAndOwnerTypeAndOwnerId(attachId, ownerType, ownerId);
		if (attach == null) {
			throw new NotFoundException("attach not found: " + attachId);
		}
		return attach;
	}

	/** The content of a text attachment of up to 1 MB (for search indexes); null for other files. */
	public String readText(AttachFile attach) {
		File file = getFile(attach);
		if (attach.getContentType() == null || !attach.getContentType().startsWith("text/") || !file.isFile() || file.length() > MAX_TEXT_SIZE) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			log.warn("attach not read for the index: {}", file, e);
			return null;
		}
	}

	/** The file that holds the attachment's content. */
	public File getFile(AttachFile attach) {
		File file = new File(attach.getPath());
		return file.isAbsolute() ? file : new File(root, attach.getPath());
	}

	/** The attachment attachId; NotFoundException if there is none. */
	public AttachFile getAttachFile(Long attachId) {
		AttachFile attach = attachId == null ? null : attachFileRepository.findOne(attachId);
		if (attach == null) {
			throw new NotFoundException("attach not found: " + attachId);
		}
		return attach;
	}

	/**
	 * The id of an attachment as a module hands it to the user loginId (for previews and
	 * thumbnails): attachId and loginId AES-GCM encrypted under the system's attachment key
	 * (setting "attach_encrypt_key", made at first use), Base64 for URLs.
	 */
	public String encryptAttachId(Long attachId, String loginId) {
		try {
			byte[] iv = new byte[GCM_IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CRYPT_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getCryptKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
			byte[] sealed = cipher.doFinal((attachId + ":" + loginId).getBytes(StandardCharsets.UTF_8));
			byte[] token = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, token, 0, iv.length);
			System.arraycopy(sealed, 0, token, iv.length, sealed.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The attachment that encryptAttachId gave the user loginId; NotFoundException for a text it
	 * did not make, or made for another user.
	 */
	public AttachFile getAttachFileByEncryptedId(String encryptedId, String loginId) {
		String plain;
		try {
			byte[] token = Base64.getUrlDecoder().decode(encryptedId);
			Cipher cipher = Cipher.getInstance(CRYPT_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getCryptKey(), new GCMParameterSpec(GCM_TAG_BITS, token, 0, GCM_IV_LENGTH));
			plain = new String(cipher.doFinal(token, GCM_IV_LENGTH, token.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
			throw new NotFoundException("not an attachment id: " + encryptedId);
		}
		int colon = plain.indexOf(':');
		if (colon < 0 || !plain.substring(colon + 1).equals(loginId)) {
			throw new NotFoundException("not an attachment id of " + loginId);
		}
		return getAttachFile(Long.valueOf(plain.substring(0, colon)));
	}

	private SecretKeySpec getCryptKey() {
		String key = configProvider.getServiceConfig(CRYPT_KEY_CONFIG);
		if (StringUtil.isEmpty(key)) {
			byte[] bytes = new byte[32];
			RANDOM.nextBytes(bytes);
			configProvider.saveServiceConfig(CRYPT_KEY_CONFIG, Base64.getEncoder().encodeToString(bytes));
			key = configProvider.getServiceConfig(CRYPT_KEY_CONFIG);
		}
		return new SecretKeySpec(Base64.getDecoder().decode(key), "AES");
	}

	/** The media type of a file by its name (text/html, image/png, ...), application/octet-stream if unknown. */
	public String getMediaType(File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null && file.getName().endsWith(".pdf")) {
			type = "application/pdf";
		}
		return type == null ? "application/octet-stream" : type;
	}

	/** The image type of the media type ("png" of image/png); BadRequestException for one not an image, unless a default is given. */
	public String getImageType(String contentType, String defaultType) {
		if (contentType != null && contentType.startsWith("image/")) {
			return contentType.substring("image/".length());
		}
		if (defaultType == null) {
			throw new BadRequestException("not an image: " + contentType);
		}
		return defaultType;
	}

	/** Removes the attachment's row and its file. */
	public void deleteAttachFile(AttachFile attach) {
		attachFileRepository.delete(attach);
		File file = getFile(attach);
		if (file.exists() && !file.delete()) {
			log.warn("attach file not deleted: {}", file);
		}
	}

	public void deleteAttachFiles(String ownerType, Long ownerId) {
		getAttachFiles(ownerType, ownerId).forEach(this::deleteAttachFile);
	}

	/** Sends the attachment as a download. */
	public void downloadAttachFile(AttachFile attach, HttpServletRequest request, HttpServletResponse response) throws IOException {
		File file = getFile(attach);
		if (!file.isFile()) {
			throw new NotFoundException("attach file not found: " + attach.getId());
		}
		if (attach.getContentType() != null) {
			response.setContentType(attach.getContentType());
		}
		responseFile(request, response, file, attach.getName(), file.length());
	}

	/** Sends the temp file folder/tempName (as saveTempFile made it) as a download named realName. */
	public void downloadAttachTempFile(String realName, String folder, String tempName, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		File file = getTempFile(null, "/" + folder + "/" + tempName);
		responseFile(request, response, file, realName, file.length());
	}

	/**
	 * Sends the attachment as a download from this node's disk: NotFoundAttachException for no
	 * attachment, NotFoundAttachFileException when its file is gone.
	 */
	public void downloadAttachFileLocally(AttachFile attach, HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (attach == null) {
			throw new NotFoundAttachException("no attachment");
		}
		if (!getFile(attach).isFile()) {
			throw new NotFoundAttachFileException("attach file not found: " + attach.getId());
		}
		downloadAttachFile(attach, request, response);
	}

	/** The temp file of this node at tempFilePath (as saveTempFile gave it); NotFoundException if none. */
	public File getTempFileLocally(String tempFilePath) {
		try {
			return getTempFile(null, tempFilePath);
		} catch (IOException e) {
			throw new NotFoundException("temp file not read: " + tempFilePath);
		}
	}

	/** Sends a file as a download named fileName. */
	public void responseFile(HttpServletRequest request, HttpServletResponse response, File file, String fileName, long fileSize) throws IOException {
		if (response.getContentType() == null) {
			response.setContentType("application/octet-stream");
		}
		setDownloadResponseHeader(fileName, request, response);
		response.setContentLengthLong(fileSize);
		try (OutputStream out = response.getOutputStream()) {
			Path path = file.toPath();
			Files.copy(path, out);
		}
	}

	/** Marks the response a download of fileName (UTF-8 names as RFC 6266 gives them). */
	public void setDownloadResponseHeader(String fileName, HttpServletRequest request, HttpServletResponse response) {
		String encoded;
		try {
			encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String plain = fileName.replaceAll("[^\\x20-\\x7e]|\"|\\\\", "_");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + plain + "\"; filename*=UTF-8''" + encoded);
	}

	/**
	 * Deletes the files in this node's attachment folder that no attachment row holds any more
	 * (left by deleted attachments and companies); the temp and preview folders stay.
	 */
	public void clearLocalAttachFiles() {
		Path temp = tempRoot.getAbsoluteFile().toPath();
		Path preview = new File(root, "preview").getAbsoluteFile().toPath();
		if (!root.isDirectory()) {
			return;
		}
		List<Path> found;
		try (java.util.stream.Stream<Path> files = Files.walk(root.toPath())) {
			found = files.filter(Files::isRegularFile).filter(path -> !path.startsWith(temp) && !path.startsWith(preview)).collect(Collectors.toList());
		} catch (IOException e) {
			throw new IllegalStateException("attachment folder not read: " + root, e);
		}
		// the rows are read after the files are listed, so that a file saved meanwhile is not taken for a left one
		java.util.Set<String> kept = new java.util.HashSet<>();
		attachFileRepository.findAll().forEach(attach -> kept.add(getFile(attach).getAbsolutePath()));
		found.stream().filter(path -> !kept.contains(path.toFile().getAbsolutePath())).forEach(path -> {
			if (!path.toFile().delete()) {
				log.warn("attach file not deleted: {}", path);
			}
		});
	}
}
