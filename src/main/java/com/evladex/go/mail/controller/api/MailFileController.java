/*
 * Serves the mail-writing page's file traffic: inline editor images are viewed and uploaded,
 * attachments are uploaded, .eml files are imported into an IMAP folder, and temp files are
 * downloaded. Each upload first saves content into a temp area through AttachFileHelper or
 * UploadImageHelper and then answers with a temp path or URL that later requests use to find the
 * file again. Large attachments take an extra step through MailBigAttachService, which stores the
 * file under a message uid and records its name and size. Failures are logged and turned into
 * error fields in the reply rather than thrown, so each upload endpoint still returns normal text.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.FileUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.exception.AttachSizeException;
import com.evladex.go.core.validator.self.FileValidator;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.component.MailStoreConnector;
import com.evladex.go.mail.component.UploadImageHelper;
import com.evladex.go.mail.domain.model.MailBigAttachModel;
import com.evladex.go.mail.exception.MailOverQuotaException;
import com.evladex.go.mail.model.MailUploadImageModel;
import com.evladex.go.mail.model.MailWriteAttachModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.service.MailBigAttachService;
import com.evladex.go.mail.service.MailMessageService;
import com.evladex.go.mail.util.CloseUtil;
import com.evladex.go.mail.util.ImageFormatUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.tika.Tika;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * mail file controller
 * 
 * 
 */
@Controller
public class MailFileController extends BaseMailController implements FileValidator {
	private static final Logger log = LoggerFactory.getLogger(MailFileController.class);

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private UploadImageHelper uploadImageHelper;

	@Autowired
	private MailBigAttachService mailBigAttachService;

	@Autowired
	private MailMessageService mailMessageService;

	@Autowired
	private MailStoreConnector connector;

	/**
	 * Serializes every JSON reply this controller builds, both the upload models and the
	 * json-simple maps.
	 */
	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * upload이미지를 조회한다.
	 * 
	 * @param imagePath
	 * @param imageName
	 * @param hostId
	 * @param response
	 */
	@RequestMapping(value = "/mail/image/view/{hostId}", method = RequestMethod.GET)
	public void mailImageView(@RequestParam(value = "path", required = true) String imagePath,
		@RequestParam(value = "name", required = true) String imageName,
		@PathVariable("hostId") String hostId, HttpServletResponse response) {

		try {
			// The hostId from the URL path and the client-supplied path together select the file
			// inside that host's temp area.
			File imageFile = attachFileHelper.getTempFile(hostId, imagePath);

			Tika tika = new Tika();
			// Tika detects the type from the file itself, and that detected value becomes the
			// response Content-Type.
			String contentType = tika.detect(imageFile);
			// 반환값은 사용하지 않음
			attachFileHelper.getImageType(contentType, null);

			response.setContentType(contentType);
			// try-with-resources closes only the file stream; the servlet output stream is left to
			// the container.
			try (FileInputStream in = new FileInputStream(imageFile)) {
				IOUtils.copy(in, response.getOutputStream());
			}
		} catch (Exception e) {
			// Any failure is only logged, with no error status set, so the client can get an empty
			// or partly written body; SLF4J treats the trailing exception in the array as the
			// stack trace.
			log.error("image view error~!! hostId:{}, imagePath:{}", new Object[]{hostId, imagePath, e});
		}
	}

	/**
	 * 메일 작성시 등록하는 이미지를 temp영역에 업로드한다.
	 * 
	 * @param file
	 * @param response
	 * @return dext5 업로드면 이미지 URL, 아니면 MailUploadImageModel JSON
	 * @throws IOException 
	 * @throws JsonProcessingException 
	 */
	@RequestMapping(value = "/mail/image/upload", method = RequestMethod.POST, produces = "text/plain")
	@ResponseBody
	public String imageUpload(@RequestPart(value = "NewFile", required = false) MultipartFile file,
		@RequestPart(value = "Filedata", required = false) MultipartFile dextFile,
		@RequestParam(value = "maxImageSize", required = false, defaultValue = "0") long maxImageSize,
		@RequestParam(value = "imagedata", required = false) String imageData,
		@RequestParam(value = "savefileext", required = false) String ext,
		HttpServletResponse response) throws JsonProcessingException, IOException {

		// The model gathers either the URL, path and name of the saved image or an error message;
		// dext5 mode is on when a Filedata part arrives or when both imagedata and savefileext are
		// sent.
		MailUploadImageModel model = new MailUploadImageModel();
		// dext5 업로드 여부
		boolean dext5Upload = dextFile != null || (imageData != null && ext != null);
		try {
			String imagePath = null;
			String uploadedName = null;
			// Clipboard data wins over any file part, and it gets no type or size check: the
			// base64 text is decoded and named from the extension, so ext "png" gives
			// "clipboardImage.png".
			if (imageData != null && ext != null) { // clipboard image
				byte[] decodeBase64 = Base64.decodeBase64(imageData.getBytes());
				uploadedName = "clipboardImage" + "." + ext;
				imagePath = uploadImageHelper.makeTempImage(new ByteArrayInputStream(decodeBase64));
			} else {
				// In dext5 mode the Filedata part is used and NewFile is ignored; outside it
				// NewFile is required.
				file = dext5Upload ? dextFile : file;
				if (file == null) {
					throw new BadRequestException(messageSourceHelper.getMessage("bigattach.08"));
				} else {
					String imageFormat = ImageFormatUtil.getFormatFromStream(file.getInputStream());
					uploadedName = file.getOriginalFilename();
					// The file name's extension and the format sniffed from the bytes must both
					// pass as image, so a renamed non-image is rejected.
					if (FileUtil.isImageFile(uploadedName) && FileUtil.isImageType(imageFormat)) {
						// check file size
						if (maxImageSize > 0 && maxImageSize < file.getSize()) {
							// maxImageSize is compared in bytes and 0 or below disables the check;
							// with 1048576 a 2 MB file is rejected here.
							log.error("file size over.. maxImageSize:{}, imageSize:{}", maxImageSize, file.getSize());
							throw new BadRequestException(messageSourceHelper.getMessage("board.attach.exceed.size"));
						}
						imagePath = uploadImageHelper.makeTempImage(file.getInputStream());
					} else {
						log.error("file is not image..fileName:{}, imageFormat:{}", uploadedName, imageFormat);
						throw new BadRequestException(messageSourceHelper.getMessage("board.attach.exclude.ext"));
					}
				}
			}

			String strFileUrl;
			// dext5 업로드 여부에 따라 fileUrl 별도 처리
			if (dext5Upload) {
				strFileUrl = uploadImageHelper.makeDext5ImageUrl(imagePath, uploadedName);
			} else {
				// The two helpers build different URL forms for the same temp path, matching what
				// each editor expects.
				strFileUrl = uploadImageHelper.makeTempImageUrl(imagePath, uploadedName);
			}

			model.setFileURL(strFileUrl);
			model.setFilePath(imagePath);
			model.setFileName(uploadedName);
		} catch (Exception e) {
			// Every exception, BadRequestException included, becomes the model's errorMessage, and
			// the request still completes normally.
			log.error("upload mail image error~!!", e);
			model.setErrorMessage(e.getMessage());
		}


		// dext5 업로드 일때는 fileUrl만 반환
		if (dext5Upload) {
			// dext5 callers receive only the URL field, so an error message set in the catch is
			// not sent to them.
			return model.getFileURL();
		} else {
			return objectMapper.writeValueAsString(model);
		}
	}

	/**
	 * 메일 작성시 온라인 에디터를 통해 추가되지 않은 첨부파일을 업로드 한다.
	 * 
	 * @param file
	 * @param uploadType
	 * @param maxAttachFileSize
	 * @param attachtype
	 * @param response
	 * @return 업로드 결과
	 * @throws JsonProcessingException
	 */
	@RequestMapping(value = {"/mail/file/upload", "/webfolder/file/upload"}, method = RequestMethod.POST, produces = "text/plain")
	@ResponseBody
	public String fileUpload(@RequestPart(value = "theFile", required = false) MultipartFile file,
		@RequestParam(value = "uploadType", required = true) String uploadType,
		@RequestParam(value = "maxAttachFileSize", required = false, defaultValue = "0") long maxAttachFileSize,
		@RequestParam(value = "attachtype", required = false, defaultValue = "normal") String attachtype,
		HttpServletResponse response) throws JsonProcessingException {

		// Fields are filled step by step, so on failure whatever was set before the error still
		// appears in the reply.
		MailWriteAttachModel model = new MailWriteAttachModel();
		// Fetched before the try so the account email is available to build the reply even when
		// the upload fails.
		StoreConnectModel imapAccessModel = getImapAccessModel();

		boolean isSuccess = false;
		try {
			// A missing theFile part throws here and is caught by the generic handler, producing a
			// failure reply.
			log.info("uploaded file. name = {}, size = {}", file.getOriginalFilename(), file.getSize());
			model.setSize(file.getSize());
			model.setName(file.getOriginalFilename());
			model.setType(attachtype);
                        //파일 업로드 할 때부터 Host 정보를 반영
			model.setHostId(ServiceEnvironmentHolder.getHostId());

			// An empty file raises AttachSizeException, which is logged on its own and leaves
			// isSuccess false.
			checkAttachSizeZeroThenException(file);
			// Only attachtype "huge", in any letter case, takes the large-attachment path; every
			// other value is a normal attachment.
			boolean isBigAttach = "huge".equalsIgnoreCase(attachtype);

			if (isBigAttach) {
				// temp폴더에 저장한다.
				String tempPath = attachFileHelper.saveTempFile(file.getInputStream());
				MailBigAttachModel attachModel = new MailBigAttachModel();
				attachModel.setFileName(file.getOriginalFilename());
				attachModel.setFileSize(file.getSize());
				attachModel.setFolderPath(tempPath);
				// The file is saved to temp before the service call, which gets the temp path;
				// only a uid above 0 counts as success.
				int messageUid = mailBigAttachService.uploadBigAttachFile(getSessionUserId(), imapAccessModel, attachModel);
				if (messageUid > 0) {

					MailBigAttachModel bigAttachModel = new MailBigAttachModel();
					bigAttachModel.setMessageUid(Integer.toString(messageUid));
					bigAttachModel.setFileName(model.getName());
					bigAttachModel.setFileSize(model.getSize());
					// The stored record is keyed by the session user and the uid and keeps the
					// name and size taken from the upload.
					mailBigAttachService.saveBigAttachInfo(getSessionUserId(), messageUid, model.getName(), model.getSize());
					model.setUid(messageUid);

					isSuccess = true;
				} 
				// The upkey is set to the temp path even when the uid is 0 or less, so a failed
				// reply still carries it.
				model.setUpkey(tempPath); 
					 
            } else {
                // maxAttachFileSize is in megabytes and 0 or below means no limit; 10 gives 10 *
                // 1024 * 1024 = 10485760 bytes, and a larger file leaves isSuccess false with no
                // upkey.
                if (maxAttachFileSize <= 0 || file.getSize() <= maxAttachFileSize * 1024 * 1024) {
                    // temp폴더에 저장한다.
                    String tempPath = attachFileHelper.saveTempFile(file.getInputStream());
                    model.setUpkey(tempPath);

                    isSuccess = true;
                }
            }
		} catch (AttachSizeException e) {
			log.error("upload attach file size is zero~!!", e);
		} catch (Exception e) {
			log.error("upload attach file error~!!", e);
		}

		// uploadType chooses between the plain key=value text and the JSON reply.
		return convertFromUploadType(uploadType, imapAccessModel.getEmail(), isSuccess, model);
	}

	/**
	 * eml 파일을 업로드받아 지정한 폴더에 저장
	 * 
	 * @param file
	 * @param folderName
	 * @return 업로드 결과 JSON
	 * @throws JsonProcessingException 
	 */
	@RequestMapping(value = "/mail/message/upload", method = RequestMethod.POST, produces = "text/plain")
	@ResponseBody
	public String messageUpload(@RequestPart(value = "theFile", required = false) MultipartFile file,
		@RequestParam(value = "folderName", required = true) String folderName,
		HttpServletResponse response) throws JsonProcessingException {
		StoreConnectModel imapAccessModel = getImapAccessModel();
		// Stays null unless the code reaches the connect call; the finally block closes whatever
		// was opened.
		TMailStore store = null;
		String resultMessage = "success";
		try {
			checkAttachSizeZeroThenException(file);
			log.info("uploaded file. name = {}, size = {}", file.getOriginalFilename(), file.getSize());
			// Only the file name's extension is checked; any other file returns emlError without
			// being read.
			if (FileUtil.isFileType(file.getOriginalFilename(), "eml")) {
				// 104857600 bytes is 100 * 1024 * 1024, so files over 100 MiB are rejected with
				// the size message.
				if (file.getSize() > 104857600L) {
					log.error("eml size over.. maxEmlSize:{}, emlSize:{}", 104857600L, file.getSize());
					throw new BadRequestException(messageSourceHelper.getMessage("board.attach.exceed.size"));
				}
				MimeMessage message;
				try (InputStream in = file.getInputStream()) {
					// The message is parsed with no mail session, and the upload stream is closed
					// before any IMAP connection is made.
					message = new MimeMessage(null, in);
				}
				store = connector.connect(imapAccessModel);
				// The parsed message is appended to the named folder through the connected store.
				mailMessageService.uploadMessage(store, folderName, new TMailMessage(message));

			} else {
				resultMessage = "emlError";
			}
		} catch (AttachSizeException e) {
			resultMessage = "sizeZero";
		} catch (MailOverQuotaException e) {
			resultMessage = "overQuota";
		} catch (BadRequestException e) {
			// A BadRequestException's localized text is returned as is, while the other cases
			// return fixed codes such as sizeZero or overQuota.
			resultMessage = e.getMessage();
		} catch (Exception e) {
			log.error("message upload error~!!", e);
			resultMessage = "error";
		} finally {
			CloseUtil.close(store);
		}

		// The reply is a single-key JSON object holding resultMessage.
		JSONObject result = new JSONObject();
		result.put("resultMessage", resultMessage);
		return objectMapper.writeValueAsString(result);
	}

	/**
	 * Temp 폴더에 있는 파일 다운로드 한다.
	 * 
	 * @param filePath
	 * @param fileSize
	 * @param fileName
	 * @param hostId
	 * @param request
	 * @param response
	 * @throws IOException 
	 */
	@RequestMapping(value = "/mail/file/temp/download", method = {RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public void tempFileDownload(@RequestParam(value = "filePath", required = true) String filePath,
		@RequestParam(value = "fileSize", required = true) long fileSize,
		@RequestParam(value = "fileName", required = true) String fileName,
		@RequestParam(value = "hostId", required = false) String hostId,
		HttpServletRequest request, HttpServletResponse response) throws IOException {
		// hostId is optional and is passed on unchanged, and the client-given fileName and
		// fileSize are handed to responseFile for the download.
		File attachFile = attachFileHelper.getTempFile(hostId, filePath);
		attachFileHelper.responseFile(request, response, attachFile, fileName, fileSize);
	}

	/**
	 * json-simple's JSONObject is a raw map, so its put calls raise unchecked warnings.
	 */
	@SuppressWarnings("unchecked")
	private String convertFromUploadType(String uploadType, String email,
		boolean isSuccess, MailWriteAttachModel model) throws JsonProcessingException {
		// Only an exact "power" gets the key=value text form; any other value gets JSON.
		if ("power".equals(uploadType)) {
			StringBuffer sb = new StringBuffer();
			if (isSuccess) {
				sb.append("EMAIL=").append(email).append("\\r\\n");
				// FILEPATH and UPKEY both carry the temp path, and the text ends with RESULT=OK.
				sb.append("FILEPATH=").append(model.getUpkey()).append("\\r\\n");
				sb.append("UPKEY=").append(model.getUpkey()).append("\\r\\n");
				sb.append("SIZE=").append(model.getSize()).append("\\r\\n");
				sb.append("FILENAME=").append(model.getName()).append("\\r\\n");
				sb.append("UID=").append(model.getUid()).append("\\r\\n");
				sb.append("TYPE=").append(model.getType()).append("\\r\\n");
				sb.append("HOSTID=").append(model.getHostId()).append("\\r\\n");
				sb.append("RESULT=OK");
			} else {
				// A failure in this form gives no detail, only this fixed text.
				sb.append("UPLOAD ATTACH FAIL.");
			}
			return sb.toString();
		} else {
			JSONObject jObj = new JSONObject();
			// The JSON keeps every field even on failure, holding whichever values were set before
			// the error.
			jObj.put("uploadResult", isSuccess ? "success" : "fail");
			jObj.put("filePath", model.getUpkey());
			jObj.put("fileName", model.getName());
			jObj.put("fileSize", model.getSize());
			jObj.put("uid", model.getUid());
			jObj.put("attachMode", model.getType());
			jObj.put("hostId", model.getHostId());

			return objectMapper.writeValueAsString(jObj);
		}
	}
}
