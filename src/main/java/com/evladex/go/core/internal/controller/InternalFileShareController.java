/*
 * Serves stored files to internal callers. Attachments are looked up by id and streamed by
 * AttachFileHelper straight into the servlet response. Temporary files are resolved from a request
 * parameter and returned as a file-system resource. The class does not extend ApiController.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.exception.NotFoundAttachException;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.core.repository.AttachFileRepository;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalFileShareController {
    @Autowired
    private AttachFileHelper helper;
    @Autowired
    private AttachFileRepository repository;

    @RequestMapping(value = "/attachfiles/{id}", method = RequestMethod.GET)
    @ResponseBody
    public void getAttachFile(HttpServletRequest request, HttpServletResponse response, @PathVariable long id) {
        // Whatever findOne returns for the id goes straight to the helper, which writes the file
        // body into the response itself, so this method returns nothing.
        AttachFile attachFile = repository.findOne(id);
        try {
            helper.downloadAttachFileLocally(attachFile, request, response);
        } catch (NotFoundAttachException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (NotFoundAttachFileException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (IOException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/tempfiles", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<FileSystemResource> getTempFile(HttpServletRequest request, HttpServletResponse response,
                                                          @RequestParam("fileuid") String tempFilePath) {
        // The File returned for the fileuid value is wrapped as a FileSystemResource and sent with
        // status 200 OK; exceptions from the helper propagate uncaught.
        File file = helper.getTempFileLocally(tempFilePath);
        FileSystemResource fileSystemResource = new FileSystemResource(file);
        return new ResponseEntity<FileSystemResource>(fileSystemResource, HttpStatus.OK);
    }

}
