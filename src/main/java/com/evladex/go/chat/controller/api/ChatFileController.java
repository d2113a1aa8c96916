/*
 * Handles chat attachment upload, download and preview-URL lookup, translating file and I/O
 * failures into the platform's HTTP exceptions. Upload passes the multipart stream to
 * ChatFileService and turns the stored ChatMessageAttach into a response model through
 * ChatModelConverter. Download gets an AttachFile for the encrypted attach text and the acting
 * user, then streams it to the servlet response through AttachFileHelper.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.domain.ChatMessageAttach;
import com.evladex.go.chat.domain.model.ChatMessageAttachFileModel;
import com.evladex.go.chat.domain.model.converter.ChatModelConverter;
import com.evladex.go.chat.service.ChatFileService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.core.validator.self.FileValidator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class ChatFileController extends ApiController implements FileValidator {
    private static final Logger log = LoggerFactory.getLogger(ChatFileController.class);

    @Autowired private ChatFileService chatFileService;
    @Autowired private AttachFileHelper attachFileHelper;
    @Autowired private ChatModelConverter chatModelConverter;

    /**
     * companyId is required, while the file part is optional at binding time, so a missing part
     * reaches the handler as null.
     */
    @PostMapping(value = "/chat/files")
    public ResponseWrapper<ChatMessageAttachFileModel> upload(@RequestParam Long companyId, @RequestPart(value = "file", required = false) MultipartFile file) {
        // Logging is guarded because file can be null here.
        if (file != null) {
            log.info("uploaded file. name = {}, size = {}", file.getOriginalFilename(), file.getSize());
        }
        try {
            // The zero-size check runs before the file name and stream are read.
            checkAttachSizeZeroThenException(file);

            String fileName = file.getOriginalFilename();
            // getInputStream can throw IOException, which is handled below together with failures
            // from the service upload.
            InputStream inputStream = file.getInputStream();

            ChatMessageAttach uploadAttach = chatFileService.upload(fileName, inputStream, companyId);
            ChatMessageAttachFileModel model = chatModelConverter.convertChatMessageAttachFileModel(uploadAttach);

            return new ResponseWrapper<>(model);
        } catch (IOException e) {
            // Any I/O failure during upload becomes a server error with the save-failure message
            // key.
            throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
        }
    }

    /**
     * Writes the file straight to the servlet response and returns nothing; userSeq goes to the
     * service with the session user id.
     */
    @GetMapping(value = "/chat/files/{cryptAttachText}")
    public void download(@PathVariable String cryptAttachText, HttpServletRequest request, HttpServletResponse response, @RequestParam(required = false) Long userSeq) {
        try {
            AttachFile attachFile = chatFileService.download(getSessionUserId(), userSeq, cryptAttachText);
            // Logging is skipped for a null result, but the helper is still called with whatever
            // the service returned.
            if (attachFile != null) {
                log.info("chat file download. attachId = {} name = {}, size = {}", attachFile.getId(), attachFile.getName(), attachFile.getSize());
            }
            attachFileHelper.downloadAttachFile(attachFile, request, response);

        } catch (NotFoundAttachFileException e) {
            // An attach text that does not resolve to a known attachment is reported as a bad
            // request.
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_ATTACH_ID, e);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first to
            // get its own not-found message key.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_FILE, e);
        } catch (IOException e) {
            // Other I/O failures while streaming are reported as not found with the access-failure
            // key, not as a server error.
            throw new NotFoundException(ExceptionMessageKey.FAILURE_ACCESS_FILE, e);
        }
    }

    /**
     * The path variable is named cryptText in the URL and is bound to the cryptAttachText
     * parameter.
     */
    @GetMapping(value = "/chat/preview/attach/{cryptText}")
    public ResponseWrapper<StringModel> convertAttachFileForPreview(@PathVariable("cryptText") String cryptAttachText) {
        StringModel previewAccessURL = chatFileService.getPreviewAccessURL(getSessionUserId(), cryptAttachText);
        return buildResponse(previewAccessURL);
    }
}
