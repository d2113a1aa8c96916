/*
 * Reads and writes a company's approval config record through DocumentService.config, copying it
 * to and from models by property name. It also registers users' signature images from an uploaded
 * ZIP. Reads pass false to config and writes pass true. The write methods change the returned
 * record's fields directly and call no save of their own.
 */
package com.evladex.go.appr.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprConfig;
import com.evladex.go.appr.domain.UserApprConfig;
import com.evladex.go.appr.domain.model.ApprConfigModel;
import com.evladex.go.appr.domain.model.DocNumModel;
import com.evladex.go.appr.domain.model.UserApprSignModel;
import com.evladex.go.appr.repository.UserApprConfigRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;

/**
 * A company's approval settings: the longest line, bulk completion and reception, the document
 * numbering, and the users' signature images the admin registers at once.
 */
@Service
@Transactional
public class ApprConfigWebService {

	@Autowired private DocumentService documentService;
	@Autowired private UserApprConfigRepository userConfigRepository;
	@Autowired private UserService userService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private SessionContext sessionContext;

	public ApprConfigModel getApprConfig(Long companyId) {
		ApprConfigModel model = new ApprConfigModel();
		// Fills the model with every property whose name the config and the model share.
		BeanUtils.copyProperties(documentService.config(companyId, false), model);
		return model;
	}

	/** Saves the session company's settings. */
	public void saveApprConfig(ApprConfigModel model) {
		// Writes always go to the session's company, whatever company the model names.
		ApprConfig config = documentService.config(sessionContext.getSessionCompanyId(), true);
		// Every shared property except companyId is copied. Null fields in the model therefore
		// overwrite stored values, and the record keeps its company.
		BeanUtils.copyProperties(model, config, "companyId");
	}

	/** Whether the user may complete several documents at once. */
	public ApprConfigModel getAuthBulkComplete(Long userId, Long companyId) {
		// The answer comes from the company's config alone.
		return getApprConfig(companyId);
	}

	/** Whether the user may receive several documents at once. */
	public ApprConfigModel getAuthBulkReceive(Long userId, Long companyId) {
		// The answer comes from the company's config alone.
		return getApprConfig(companyId);
	}

	public DocNumModel getDocNumConfig(Long companyId) {
		DocNumModel model = new DocNumModel();
		BeanUtils.copyProperties(documentService.config(companyId, false), model);
		return model;
	}

	/** Sets the numbering's format and digits (and its last number, when given). */
	public void saveDocNumConfig(Long companyId, DocNumModel model) {
		ApprConfig config = documentService.config(companyId, true);
		// The format must contain the {SEQ} placeholder; a null format or one without it is
		// refused before any field is set.
		if (model.getDocNumFormat() == null || !model.getDocNumFormat().contains("{SEQ}")) {
			throw new BadRequestException("the format must hold {SEQ}");
		}
		config.setDocNumFormat(model.getDocNumFormat());
		// A null digit count, last number or year in the model keeps the stored value. For
		// example, a model with only a new format leaves the digits and the counter as they were.
		config.setDocNumSeqLength(model.getDocNumSeqLength() == null ? config.getDocNumSeqLength() : model.getDocNumSeqLength());
		config.setDocNumSeq(model.getDocNumSeq() == null ? config.getDocNumSeq() : model.getDocNumSeq());
		config.setDocNumYear(model.getDocNumYear() == null ? config.getDocNumYear() : model.getDocNumYear());
	}

	/**
	 * Registers the signature images of a ZIP file (a temp file): each image, named by a login id
	 * or employee number of the company, becomes that user's signature.
	 */
	public List<UserApprSignModel> saveSignZip(Long userId, Long companyId, UploadAttachModel upload) {
		List<UserApprSignModel> signs = new ArrayList<>();
		// The upload is read from the temp file the helper resolves for its host and path. A file
		// that cannot be opened as a ZIP surfaces as the IOException that becomes a
		// BadRequestException below.
		try (ZipFile zip = new ZipFile(attachFileHelper.getTempFile(upload.getHostId(), upload.getFilePath()))) {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				// Only the file name counts: "signs/user1.png" gives the file name "user1.png" and
				// the key "user1". The key is tried first as a login id, then as an employee
				// number.
				String fileName = FilenameUtils.getName(entry.getName());
				String key = FilenameUtils.getBaseName(fileName);
				User user = userService.getByLoginId(key, companyId);
				user = user == null ? userService.getByEmployeeNumber(key, companyId) : user;
				// Directory entries and names that match no user of the company are skipped
				// without error and are left out of the result.
				if (entry.isDirectory() || user == null) {
					continue;
				}
				// The entry is first copied out of the archive into a temp file, which
				// saveAttachFile then stores.
				File image = attachFileHelper.getTempFile(null, attachFileHelper.saveTempFile(zip.getInputStream(entry)));
				// The user's earlier signature attachments are removed before the new one is
				// stored, so a second image for the same user in one ZIP replaces the first.
				attachFileHelper.deleteAttachFiles(UserApprWebService.SIGN_ATTACH_OWNER, user.getId());
				UserApprConfig config = userConfigRepository.findOne(user.getId());
				// A user with no approval config yet gets a new one keyed by the user's id.
				config = config == null ? new UserApprConfig(user.getId()) : config;
				config.setSignAttachId(attachFileHelper.saveAttachFile(image, fileName, UserApprWebService.SIGN_ATTACH_OWNER, user.getId(), userId).getId());
				userConfigRepository.save(config);
				UserApprSignModel sign = new UserApprSignModel();
				sign.setUserId(user.getId());
				sign.setUserName(user.getName());
				sign.setLoginId(user.getLoginId());
				sign.setFileName(fileName);
				sign.setSignId(config.getSignAttachId());
				signs.add(sign);
			}
		} catch (IOException e) {
			throw new BadRequestException("not a ZIP file", e);
		}
		return signs;
	}
}
