/*
 * Accepts uploaded files over several POST endpoints, saves each to a temporary location through
 * attachFileHelper, and describes it with an UploadAttachModel. fetchFile(file, isNotLogo) is the
 * shared core for /file, /system/file, /file/submit and /file/direct; it returns a ResponseWrapper
 * whose code and message are overwritten when the optional virus scan reports trouble. The
 * dextUpload endpoints return plain strings instead: an image URL carrying pipe-separated data
 * attributes from makeDextImageSrc, or a warning text from checkVirus. fetchFile scans only when
 * configProvider enables it, while the dextUpload POST paths always scan through checkVirus.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.properties.ServiceProperties;
import com.evladex.go.common.util.FileUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.DirectoryHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.preview.PreviewConverter;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.VirusScanResult;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.VirusScanService;
import com.evladex.go.core.validator.self.FileValidator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class BaseFileController extends ApiController  implements FileValidator{
    private final static Logger log = LoggerFactory.getLogger(BaseFileController.class);
    
    @Autowired
    protected AttachFileHelper attachFileHelper;
    
    @Autowired
    protected MessageSourceHelper messageSourceHelper;
    
    @Autowired
    protected ServiceProperties serviceProperties;
    
    @Autowired 
    protected VirusScanService virusScanService;
    
    /**
     * Supplies the temp directory prefix; it is concatenated directly with the path returned by
     * saveTempFile to form the file location given to the virus scanner, with no separator added.
     */
    @Autowired
    protected DirectoryHelper appDirectory;
    
    @Autowired
    protected PreviewConverter previewConverter;
    
    @Autowired
    protected ObjectMapper objectMapper;
    
    /**
     * Read only in fetchFile, where it decides whether uploads are virus-scanned at all.
     */
    @Autowired
    private ConfigProvider configProvider;

	/**
	 * Passes isNotLogo=false, so the thumbnail points at the original-size image and no preview
	 * flag is set. The wrapper is serialized by hand to fit the text/plain response, and a
	 * serialization error propagates as JsonProcessingException.
	 */
	@RequestMapping(value = "/file/submit", method = RequestMethod.POST, produces = "text/plain")
	@ResponseBody
	public String fetchFileSubmit(@RequestPart(value = "file", required = false) MultipartFile file) throws JsonProcessingException {
		return objectMapper.writeValueAsString(fetchFile(file, false));
	}

	@RequestMapping(value = { "/file", "/system/file" }, method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<UploadAttachModel> fetchFile(@RequestPart(value = "file", required = false) MultipartFile file) {
		return fetchFile(file, true);
	}

	/**
	 * Same processing as /file, but the result is serialized to a text/plain string; a
	 * serialization failure becomes an InternalServerErrorException that carries no cause.
	 */
	@RequestMapping(value = "/file/direct", method = RequestMethod.POST, produces = "text/plain")
	@ResponseBody
	public String fetchFileDirect(@RequestPart(value = "file", required = false) MultipartFile file) {
		ResponseWrapper<UploadAttachModel> result = fetchFile(file, true);
		try {
			return objectMapper.writeValueAsString(result);
		} catch (JsonProcessingException e1) {
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR);
		}
	}

    /**
     * The file part is optional, so a missing file makes the first call throw a
     * NullPointerException, which the catch below turns into a BadRequestException "FileError".
     */
    public ResponseWrapper<UploadAttachModel> fetchFile(MultipartFile file, boolean isNotLogo) {
        try {
            log.info("uploaded file. name = {}, size = {}", file.getOriginalFilename(), file.getSize());
            String fileName = file.getOriginalFilename();
            String fileExt = FileUtil.extractFileExtension(file.getOriginalFilename());
            // The returned path is reused for the thumbnail URL and for the scan location below.
            String filePath = attachFileHelper.saveTempFile(file.getInputStream());
            Long fileSize = file.getSize();
            String hostId = serviceProperties.getHostId();
            UploadAttachModel uploadAttachModel = new UploadAttachModel(hostId, fileName, filePath, fileExt, fileSize);
            if (isNotLogo) {
				if (FileUtil.isImageType(fileExt)) {
					// Only image extensions get a thumbnail. For example, hostId "h1" and filePath
					// "/a.png" give "thumb/temp/h1/small/a.png".
					uploadAttachModel.setThumbnail("thumb/temp/" + hostId + "/small" + filePath);
				}
				uploadAttachModel.setPreview(previewConverter.checkConvertible(fileExt));
			} else {
				// Logo uploads always get an original-size thumbnail path, whether or not the
				// extension is an image type.
				uploadAttachModel.setThumbnail("thumb/temp/" + hostId + "/original" + filePath);
			}
			ResponseWrapper<UploadAttachModel> result = new ResponseWrapper<>(uploadAttachModel);

			// A zero-byte file is still accepted and returned; only a message is added.
			if (isAttachSizeZero(file)) {
				result.setMessage(messageSourceHelper.getMessage("file.size.zero"));

			}
			
			// When scanning is enabled, a later scan message replaces the zero-size message.
			if(configProvider.getUseAttachFileVirusScan()){
				VirusScanResult virusScanResult = virusScanService.checkVirus(new AttachFile(fileName, appDirectory.getTempDirectory() + filePath, fileSize));

				// The two checks are independent; if both hold, the scan-failure message set
				// second overwrites the infection message. In either case the code field is set to
				// 400 inside the body, and the method still returns normally.
				if (virusScanResult.isVirusOrScanFail()) {
					if (virusScanResult.isVirusInfected()) {
						result.setCode(HttpStatus.BAD_REQUEST.value());
						result.setMessage(messageSourceHelper.getMessage("virus.found") + " [" + fileName + "] ");
					}

					if (virusScanResult.isScanFailWithinReason()) {
						result.setCode(HttpStatus.BAD_REQUEST.value());
						// Encrypted files get only the threat-specific message. Other failures get
						// the generic scan-failure text, then "500 Error : ", then the
						// threat-specific text.
						result.setMessage(virusScanResult.isEncryptedFile() ? messageSourceHelper.getMessage("virus.scan.fail." + virusScanResult.getThreat())
								: messageSourceHelper.getMessage("virus.scan.fail") + "500 Error : " + messageSourceHelper.getMessage("virus.scan.fail." + virusScanResult.getThreat()));
					}
				}
			}
            return result;
        } catch (Exception e) {
            // Every exception in the block, including scanner errors, surfaces as
            // BadRequestException "FileError" with the original as its cause.
            throw new BadRequestException("FileError", e);
        }
    }

    @RequestMapping(value = "/dextUpload/file", method = RequestMethod.POST, produces = "text/plain")
    @ResponseBody
    public String uploadFile(@RequestPart(value = "Filedata", required = false) MultipartFile file) {
        // Stays null for non-image files, in which case checkVirus returns an empty string unless
        // the scan flags the file.
        StringBuffer sb = null;
        String fileName;
        String filePath;
        Long fileSize;
        try {
            log.info("uploaded file. name = {}, size = {}", file.getOriginalFilename(), file.getSize());
            fileName = file.getOriginalFilename();
            String fileExt = FileUtil.extractFileExtension(file.getOriginalFilename());
            filePath = attachFileHelper.saveTempFile(file.getInputStream());
            fileSize = file.getSize();
            String hostId = serviceProperties.getHostId();
            UploadAttachModel uploadAttachModel = new UploadAttachModel(hostId, fileName, filePath, fileExt, fileSize);
            if (FileUtil.isImageType(fileExt)) {
            	sb = makeDextImageSrc(hostId, filePath, uploadAttachModel);
                uploadAttachModel.setThumbnail(sb.toString());
            }
        } catch (Exception e) {
            // This catch always throws, which is why fileName, filePath and fileSize count as
            // definitely assigned when they are used after the try.
            throw new BadRequestException("FileError", e);
        }
        // The scan runs outside the try, so its exceptions are not wrapped as "FileError".
        return checkVirus(filePath, fileName, fileSize, sb);
    }

    /**
     * GET requests on the upload paths get an empty body and never touch a file.
     */
    @RequestMapping(value = { "/dextUpload", "/dextUpload/file", "/mail/image/upload" }, method = RequestMethod.GET)
    @ResponseBody 
	public String checkForm() {
		return "";
	}

    @RequestMapping(value = "/dextUpload", method = RequestMethod.POST, produces = "text/plain")
    @ResponseBody
    public String formFile(HttpServletRequest request) {
    	// The mere presence of a "dext" parameter, whatever its value, ends the request with an
    	// empty string before any upload is read.
    	if(request.getParameter("dext") != null) {
    		return "";
    	}
    	
    	String imageData = request.getParameter("imagedata");
        try {
            InputStream inputStream;
            // A non-empty imagedata parameter is Base64-decoded and used as the content. Otherwise
            // the request is cast to a multipart request; a non-multipart request or a missing
            // Filedata part then fails, and the failure is reported as "FileError".
            if (!StringUtil.isEmpty(imageData)) {
                byte[] decodeBase64 = Base64.decodeBase64(imageData.getBytes());
                inputStream = new ByteArrayInputStream(decodeBase64);
            } else {
                MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest)request;
                MultipartFile file = multipartRequest.getFile("Filedata");
                inputStream = file.getInputStream();
                log.info("uploaded file. name = {}, size = {}", file.getOriginalFilename(), file.getSize());
            }
            // The extension comes from the savefileext parameter rather than a file name. If that
            // parameter is absent, Java string concatenation yields a name ending in ".null".
            String fileExt = request.getParameter("savefileext");
            String fileName = attachFileHelper.generateTempFileName() + "." + fileExt;
            StringBuffer sb = new StringBuffer();
            String filePath = attachFileHelper.saveTempFile(inputStream);
            // The size is measured on the saved temp file because the Base64 path has no
            // MultipartFile to report it.
            Long fileSize = attachFileHelper.getTempFileLocally(filePath).length();
            String hostId = serviceProperties.getHostId();
            UploadAttachModel uploadAttachModel = new UploadAttachModel(hostId, fileName, filePath, fileExt, fileSize);
            if (FileUtil.isImageType(fileExt)) {
            	sb.append(request.getScheme()).append("://").append(request.getServerName()).append(":").append(request.getServerPort());
                sb.append(makeDextImageSrc(hostId, filePath, uploadAttachModel));
                uploadAttachModel.setThumbnail(sb.toString());
            }
            return checkVirus(filePath, fileName, fileSize, sb);
        } catch (Exception e) {
            throw new BadRequestException("FileError", e);
        }
    }
    
	/**
	 * When the scan flags the file, sb is replaced by whatever treatScanVirusResult returns from
	 * two suppliers: a generic antivirus warning, and a failure message that is threat-specific
	 * for encrypted files or generic plus "500 Error :" otherwise. A null sb becomes "".
	 */
	private String checkVirus(String filePath, String fileName, Long fileSize, StringBuffer sb) {
		VirusScanResult virusScanResult = virusScanService.checkVirus(new AttachFile(fileName, appDirectory.getTempDirectory() + filePath, fileSize));
		if (virusScanResult.isVirusOrScanFail()) {
			sb = virusScanResult.treatScanVirusResult(
					() -> new StringBuffer(messageSourceHelper.getMessage("common.antivirus.warn"))
					, () -> new StringBuffer(virusScanResult.isEncryptedFile()
				? " [" + fileName + "] " + messageSourceHelper.getMessage("virus.scan.fail." + virusScanResult.getThreat()) : 
				messageSourceHelper.getMessage("virus.scan.fail") + " [" + fileName + "] 500 Error : " + messageSourceHelper.getMessage("virus.scan.fail." + virusScanResult.getThreat())));
		}
		return Optional.ofNullable(sb).map(StringBuffer::toString).orElse("");
	}

    private StringBuffer makeDextImageSrc(String hostId, String filePath, UploadAttachModel uploadAttachModel) {
		// Example: context "/go", hostId "h1", filePath "x", name "n" give
		// "/go/thumb/temp/h1/original/x?|data-filename^n|data-filepath^x|data-hostid^h1|data-inline^true".
		StringBuffer sb = new StringBuffer(getContextPath()).append("/thumb/temp/").append(hostId).append("/original/").append(filePath).append("?");
    	sb.append("|data-filename^").append(uploadAttachModel.getFileName());
    	sb.append("|data-filepath^").append(uploadAttachModel.getFilePath());
		sb.append("|data-hostid^").append(uploadAttachModel.getHostId());
		sb.append("|data-inline^true");
		return sb;
	}

	
}
