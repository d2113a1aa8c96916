/*
 * Exposes SMS messages over a JSON API under /sms: sending a message, reading one message, listing
 * its receivers a page at a time, deleting it, searching the caller's sent-message statistics, and
 * streaming an attachment to the client. Each handler calls SmsMessageWebService once and wraps
 * the returned model or page with the buildResponse helpers inherited from ApiController. Checked
 * exceptions from the service are turned into BadRequestException or NotFoundException, so clients
 * receive those errors instead of raw I/O failures.
 */
package com.evladex.go.sms.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundAttachException;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.report.exception.NotFoundReportException;
import com.evladex.go.sms.domain.model.SmsMessageInfoModel;
import com.evladex.go.sms.domain.model.SmsMessageModel;
import com.evladex.go.sms.domain.model.SmsReceiverModel;
import com.evladex.go.sms.service.SmsMessageWebService;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * SMS REST API
 *
 */
@Controller
public class SmsMessageController extends ApiController {

    /**
     * Backing service for every endpoint here; the handlers pass request values to it without
     * changing them.
     */
    @Autowired
    private SmsMessageWebService webService;

    /**
     * Writes an AttachFile's content into the servlet response; only the attachment download uses
     * it.
     */
    @Autowired
    private AttachFileHelper attachFileHelper;

    /**
     * Sends the message described by the JSON body and returns the info model the service builds
     * for it.
     */
    @RequestMapping(value = "/sms", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<SmsMessageInfoModel> sendSmsMessage(@RequestBody SmsMessageModel smsMessageModel) {
        // Runs before the service call, so a model rejected here never reaches send.
        validateSmsMessage(smsMessageModel);

        try {
            SmsMessageInfoModel smsMessageInfoModel = webService.send(smsMessageModel);
            return buildResponse(smsMessageInfoModel);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Returns one message's info model, looked up by the id in the path.
     */
    @RequestMapping(value = "/sms/{smsMessageId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<SmsMessageInfoModel> getSmsMessage(@PathVariable("smsMessageId") Long smsMessageId) {
        return buildResponse(webService.get(smsMessageId));
    }

    /**
     * Lists the receivers of one message as a page; with no query parameters the first page (page
     * 0) of 10 receivers sorted by receiverName ascending is returned. page, offset, property and
     * direction go to the service as given, and no range or value check happens here.
     */
    @RequestMapping(value = "/sms/{smsMessageId}/receivers", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SmsReceiverModel>> getReceiversByMessage(@PathVariable("smsMessageId") Long smsMessageId,
                                                                         @RequestParam(value = "page", defaultValue = "0") int page,
                                                                         @RequestParam(value = "offset", defaultValue = "10") int offset,
                                                                         @RequestParam(value = "property", defaultValue = "receiverName") String property,
                                                                         @RequestParam(value = "direction", defaultValue = "asc") String direction) {
        PageModel<SmsReceiverModel> receivers = webService.getReceiversByMessage(smsMessageId, page, offset, property, direction);
        return buildResponse(receivers);
    }

    /**
     * Deletes the message with the path id and answers with a plain OK response that carries no
     * data.
     */
    @RequestMapping(value = "/sms/{smsMessageId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteSmsMessage(@PathVariable("smsMessageId") Long smsMessageId) {
        webService.delete(smsMessageId);
        return buildOkResponse();
    }

    /**
     * Searches the calling user's message statistics; the defaults give page 0 of 20 entries,
     * newest sendDate first. searchType, keyword, fromDate and toDate are optional and are passed
     * through as null when omitted.
     */
    @RequestMapping(value = "/sms/user/stat", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SmsMessageInfoModel>> searchByUser(@RequestParam(value = "page", defaultValue = "0") int page,
                                                                   @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                   @RequestParam(value = "property", defaultValue = "sendDate") String property,
                                                                   @RequestParam(value = "direction", defaultValue = "desc") String direction,
                                                                   @RequestParam(value = "searchType", required = false) String searchType,
                                                                   @RequestParam(value = "keyword", required = false) String keyword,
                                                                   @RequestParam(value = "fromDate", required = false) Date fromDate,
                                                                   @RequestParam(value = "toDate", required = false) Date toDate) {
        // The service takes searchType and keyword before property and direction, a different
        // order from the request parameters, so a change here must keep the arguments aligned.
        PageModel<SmsMessageInfoModel> smsStatPage = webService.getSmsStatByUser(page, offset, searchType, keyword, property, direction, fromDate, toDate);
        return buildResponse(smsStatPage);
    }

    /**
     * Streams attachment attachId of message smsMessageId straight into the servlet response; the
     * method returns nothing, so the body is whatever the helper writes.
     */
    @RequestMapping(value = "/sms/{smsMessageId}/download/{attachId}",
            method = RequestMethod.GET)
    @ResponseBody
    public void getMmsAttachFile(@PathVariable("smsMessageId") Long smsMessageId, @PathVariable("attachId") Long attachId
            , HttpServletRequest request, HttpServletResponse response) {

        // The lookup and the download share one try, so a failure from either maps to the same
        // error responses.
        try {
            AttachFile attachFile = webService.getSmsMessageAttachFile(smsMessageId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (NotFoundReportException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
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

    /**
     * Wraps the model in a BindException named smsMessageModel; when that object reports errors,
     * the request fails with BAD_REQUEST carrying it as the cause.
     */
    private void validateSmsMessage(SmsMessageModel smsMessageModel) {
        BindException errors = new BindException(smsMessageModel, "smsMessageModel");

        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }
}
