package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.BaseFileController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.validator.self.FileValidator;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 파일 업로드/다운로드 관리를 위한 Controller
 */
@Controller
public class FileController extends BaseFileController implements FileValidator {
	private static final Logger log = LoggerFactory.getLogger(FileController.class);

	/**
	 * 로고 (admin) 파일 업로드를 위한 요청 처리
	 *
	 * @param file     업로드될 파일
	 * @param response the Http servlet response object
	 * @return 업로드된 첨부 파일 정보
	 */
	@RequestMapping(value = "/file/logo", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<UploadAttachModel> fetchLoginLogo(@RequestPart(value = "file", required = false) MultipartFile file, HttpServletResponse response) {
		// The multipart part is optional, so a request without it passes a null file to fetchFile.
		// The response argument is not used by this method.
		return super.fetchFile(file, false);
	}
}
