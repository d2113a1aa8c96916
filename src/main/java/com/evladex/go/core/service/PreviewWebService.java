package com.evladex.go.core.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.DirectoryHelper;
import com.evladex.go.core.component.preview.PreviewConverter;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.PreviewPDFPageInfo;
import com.evladex.go.core.domain.model.PreviewSourceInfo;
import com.evladex.go.core.exception.NotFoundFileException;

/**
 * Previews of attachments and uploads: the document converter turns the file into a folder of its
 * own under the preview folder (a random name, so only those given the URL read it), whose
 * index.html is the preview page served under /api/preview/rs/{folder}/.
 */
@Service
public class PreviewWebService {

	static final String INDEX = "index.html";
	static final String PDF = "document.pdf";
	static final String PDF_INFO = "pdfinfo.properties";
	private static final String RESOURCE_PATH = "/preview/rs/";

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private DirectoryHelper directoryHelper;

	@Autowired
	private PreviewConverter previewConverter;

	/** The preview of an attachment, named by the id encryptAttachId gave the user loginId; its page's URL. */
	public String convert(String encryptedAttachFileId, String loginId) {
		AttachFile attach = attachFileHelper.getAttachFileByEncryptedId(encryptedAttachFileId, loginId);
		return convertFile(attachFileHelper.getFile(attach), attach.getName());
	}

	/** The preview of the temp file folder/tempName (an upload named realName); its page's URL. */
	public String convertTempAttach(String realName, String folder, String tempName) {
		return convertFile(getTempFile(null, "/" + folder + "/" + tempName), realName);
	}

	/** The preview of the temp file at filePath (as the upload answered it) named fileName; its page's URL. */
	public String convertTempFile(String fileName, String filePath, String hostId) {
		return convertFile(getTempFile(hostId, filePath), fileName);
	}

	/** The preview of a file on this node that another node asked for; its page's URL. */
	public String convert(PreviewSourceInfo source) {
		if (source.getAttachId() != null) {
			AttachFile attach = attachFileHelper.getAttachFile(source.getAttachId());
			return convertFile(attachFileHelper.getFile(attach), attach.getName());
		}
		return convertFile(getTempFile(null, source.getFilePath()), source.getFileName());
	}

	private File getTempFile(String hostId, String filePath) {
		try {
			return attachFileHelper.getTempFile(hostId, filePath);
		} catch (IOException e) {
			throw new NotFoundFileException("temp file not read: " + filePath);
		}
	}

	private String convertFile(File source, String fileName) {
		if (!source.isFile()) {
			throw new NotFoundFileException("no file to preview: " + fileName);
		}
		String folder = UUID.randomUUID().toString().replace("-", "");
		previewConverter.convert(source, fileName, new File(directoryHelper.getPreviewDirectory(), folder));
		return ContextPathHolder.getContextPath() + "/api" + RESOURCE_PATH + folder + "/" + INDEX;
	}

	/**
	 * The file of a preview that the request URI names (the part after /preview/rs/{folder}/);
	 * NotFoundFileException when it is not there (yet).
	 */
	public File getConvertedResource(String previewDirName, String requestURI) {
		String prefix = RESOURCE_PATH + previewDirName + "/";
		int start = requestURI.indexOf(prefix);
		if (start < 0) {
			throw new NotFoundFileException("not a preview path: " + requestURI);
		}
		String path;
		try {
			path = URLDecoder.decode(requestURI.substring(start + prefix.length()), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new NotFoundFileException("not a preview path: " + requestURI);
		}
		return getPreviewFile(previewDirName, path.isEmpty() ? INDEX : path);
	}

	/** The size of a page of the preview's PDF, and the PDF's URL. */
	public PreviewPDFPageInfo getConvertedPDFPageInfo(String previewDirName, int page) throws IOException {
		Properties info = new Properties();
		try (InputStream in = Files.newInputStream(getPreviewFile(previewDirName, PDF_INFO).toPath())) {
			info.load(in);
		}
		int pageCount = Integer.parseInt(info.getProperty("pages", "0"));
		if (page < 1 || page > pageCount) {
			throw new InvalidParameterException("no page " + page + " of " + pageCount);
		}
		PreviewPDFPageInfo model = new PreviewPDFPageInfo();
		model.setPage(page);
		model.setPageCount(pageCount);
		model.setWidth(Integer.parseInt(info.getProperty("width", "0")));
		model.setHeight(Integer.parseInt(info.getProperty("height", "0")));
		model.setUrl(ContextPathHolder.getContextPath() + "/api" + RESOURCE_PATH + previewDirName + "/" + PDF);
		return model;
	}

	private File getPreviewFile(String previewDirName, String path) {
		try {
			File folder = new File(directoryHelper.getPreviewDirectory(), previewDirName).getCanonicalFile();
			File file = new File(folder, path).getCanonicalFile();
			if (!folder.getParentFile().equals(directoryHelper.getPreviewDirectory().getCanonicalFile())
					|| !file.getPath().startsWith(folder.getPath() + File.separator) || !file.isFile()) {
				throw new NotFoundFileException("no preview file " + previewDirName + "/" + path);
			}
			return file;
		} catch (IOException e) {
			throw new NotFoundFileException("no preview file " + previewDirName + "/" + path);
		}
	}
}
