/*
 * Exposes the REST endpoints for approval documents as one Spring MVC controller. They cover
 * reading a document under different roles, the drafting lifecycle, approval actions,
 * reception-box handling, comments, references and file downloads. Each handler takes the session
 * user from the base controller and hands the work to DocumentWebService, ApprovalWebService,
 * OfficialWebService or DocumentService. It then turns domain exceptions into BadRequest,
 * Unauthorized, NotFound or InternalServerError exceptions. Handlers that change a document hold a
 * duplicate-request check, keyed by document id and action type, from before the service call
 * until a finally block. Bulk handlers build checks for every id, narrow the id list to the checks
 * bulkStart returns, and release exactly those checks afterwards.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.controller.duplicatecheck.ApprDuplicateRequestCheck;
import com.evladex.go.appr.domain.model.ApprActionBulkModel;
import com.evladex.go.appr.domain.model.ApprActionModel;
import com.evladex.go.appr.domain.model.ApprDocEditBulkModel;
import com.evladex.go.appr.domain.model.ApprDocEditModel;
import com.evladex.go.appr.domain.model.ApprDocumentMailModel;
import com.evladex.go.appr.domain.model.ApprDocumentModel;
import com.evladex.go.appr.domain.model.ApprFlowModel;
import com.evladex.go.appr.domain.model.ApprUserModel;
import com.evladex.go.appr.domain.model.CompanyDocFolderModel;
import com.evladex.go.appr.domain.model.DocInfoModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocReferenceModel;
import com.evladex.go.appr.domain.model.DocumentModel;
import com.evladex.go.appr.domain.model.DocumentReaderHistoryModel;
import com.evladex.go.appr.domain.model.DocumentVersionModel;
import com.evladex.go.appr.domain.model.OfficialDocModel;
import com.evladex.go.appr.domain.model.OfficialVersionModel;
import com.evladex.go.appr.exception.DocumentStatusException;
import com.evladex.go.appr.exception.InvalidActivityException;
import com.evladex.go.appr.service.ApprovalWebService;
import com.evladex.go.appr.service.DocumentService;
import com.evladex.go.appr.service.DocumentWebService;
import com.evladex.go.appr.service.OfficialWebService;
import com.evladex.go.board.domain.model.DetailPostModel;
import com.evladex.go.board.exception.InvalidExtAttachedException;
import com.evladex.go.board.exception.PostAttachCountException;
import com.evladex.go.board.exception.PostAttachSizeException;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheckComponent;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.DocumentDownloadAdditionOptionModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.exception.NotFoundAttachException;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.core.exception.NotFoundFileException;
import com.evladex.go.core.exception.PasswordNotMatchException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class DocumentController extends ApiController {
    /**
     * URI templates reused by the mappings below. Each {docId}, {officialId} or {commentId}
     * placeholder binds to a method parameter through the matching REQ_PARAM_* name.
     */
    public static final String REQ_URI_APPROVAL_DOCUMENT = "approval/document/{docId}";
    public static final String REQ_URI_REFERENCE_DOCUMENT = "approval/document/{docId}/reference/{refDocId}";
    public static final String REQ_URI_APPROVAL_COMMENT = "approval/document/{docId}/comment";
    public static final String REQ_URI_APPROVAL_SEND_MAIL = "approval/document/{docId}/sendmail";
    public static final String REQ_URI_APPROVAL_SEND_POST = "approval/document/{docId}/sendpost";
    public static final String REQ_URI_DOCUMENT_DOWNLOAD = "approval/document/{docId}/download";
    public static final String REQ_URI_APPROVAL_COMMENT_ID = "approval/document/{docId}/comment/{commentId}";
    public static final String REQ_URI_OFFICIAL_DOCUMENT = "approval/official/{officialId}";

    /**
     * Path-variable and request-parameter names. They must match the placeholder text in the URI
     * templates exactly, or Spring cannot bind the value to the annotated parameter.
     */
    public static final String REQ_PARAM_DOCID = "docId";
    public static final String REQ_PARAM_OFFICIALID = "officialId";
    public static final String REQ_PARAM_COMMENTID = "commentId";

    /**
     * Tracks in-flight document actions. Single-document handlers pair start with done in a
     * finally block, and bulk handlers pair bulkStart with bulkDone, so each check that was begun
     * is released on both the success and the failure path.
     */
    @Autowired
    private DuplicateRequestCheckComponent duplicateRequestCheckComponent;

    /**
     * Used here only by modifyDocReferences, which updates a document's reference list straight
     * through this service rather than through DocumentWebService.
     */
    @Autowired
    private DocumentService documentService;

    /**
     * Main collaborator. It handles reading, drafting, saving, reception handling, comments,
     * attachments and downloads, and receives the session user id on most calls.
     */
    @Autowired
    private DocumentWebService documentWebService;

    /**
     * Handles approval-line actions: force return, the single approval action, bulk completion of
     * to-do documents and bulk marking as read.
     */
    @Autowired
    private ApprovalWebService approvalWebService;

    /**
     * Streams stored or temporary attachment files into the servlet response for the download
     * endpoints.
     */
    @Autowired
    private AttachFileHelper attachFileHelper;

    /**
     * Reads official documents and renders the official-document preview from an edit model.
     */
    @Autowired
    private OfficialWebService officialWebService;

    /**
     * 문서 열람
     */
    @ResponseBody
    @RequestMapping(value = { REQ_URI_APPROVAL_DOCUMENT, "docfolder/document/{docId}" }, method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> readDocument(@PathVariable(REQ_PARAM_DOCID) Long docId) {
        // The service checks the session user's right to read. The same handler also answers the
        // docfolder/document/{docId} path, so both URLs get identical behaviour and error mapping.
        try {
            return buildResponse(documentWebService.readDocument(docId, getSessionUserId()));
        } catch(DocumentStatusException e) {
            // The status exception's own message is kept, so the client sees why the document's
            // current state blocks reading.
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            // Replaces whatever message the service used with the fixed UNAUTHORIZED key, and
            // keeps the original as the cause for logs.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * 문서 열람 권한 체크
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/readable", method= RequestMethod.GET)
    public Response readableDocument(@PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Returns a plain OK body with no document data when reading is allowed, and throws
        // UnauthorizedException otherwise. A client can use this to probe access before it opens
        // the full document.
        if (documentWebService.isReadableDocument(getSessionUserId(), docId)) {
            return buildOkResponse();
        } else {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
    }

    /**
     * 공문 열람
     */
    @ResponseBody
    @RequestMapping(value = REQ_URI_OFFICIAL_DOCUMENT, method= RequestMethod.GET)
    public ResponseWrapper<OfficialDocModel> readOfficialDocument(@PathVariable(REQ_PARAM_OFFICIALID) Long officialId) {
        // Keyed by official id rather than document id. Status and authorization failures are
        // mapped the same way as in readDocument.
        try {
            return buildResponse(officialWebService.readOfficialDoc(officialId, getSessionUserId()));
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * 참조문서 열람
     */
    @ResponseBody
    @RequestMapping(value = REQ_URI_REFERENCE_DOCUMENT, method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> readDocumentAsRef(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                                @PathVariable("refDocId") Long refDocId) {
        // The first id is the document being viewed and the second is the document it references.
        // Only UnauthorizedException is remapped here; any other exception leaves the method
        // unchanged.
        try {
            return buildResponse(documentWebService.readDocumentAsRef(docId, refDocId, getSessionUserId()));
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * 관리자가 문서 열람
     */
    @ResponseBody
    @RequestMapping(value="approval/manage/document/{docId}", method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> readDocumentByManager(@PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Same shape as readDocument, but the service applies the manager's view and rules. Only
        // an authorization failure is translated.
        try {
            return buildResponse(documentWebService.readDocumentByManager(docId, getSessionUserId()));
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * 양식 관리자가 문서 열람
     */
    @ResponseBody
    @RequestMapping(value="approval/manageform/document/{docId}", method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> readDocumentByFormAdmin(@PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Read path for a form administrator. The session user is passed so the service can verify
        // that role. Other exceptions are not caught.
        try {
            return buildResponse(documentWebService.readDocumentByFormAdmin(docId, getSessionUserId()));
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * 회사 공문서장이 문서 열람
     */
    @ResponseBody
    @RequestMapping(value="approval/companyofficial/document/{docId}", method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> readDocumentByOfficialDocMaster(@PathVariable("docId") Long docId) {
        // Read path for the company's official-document master. It mirrors the manager variant,
        // and only UnauthorizedException is rewrapped with the fixed key.
        try {
            return buildResponse(documentWebService.readDocumentByOfficialDocMaster(docId, getSessionUserId()));
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * 양식기반으로 문서 생성
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/new", method = RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> createDocumentByForm(@RequestParam(value="formId") Long formId,
                                                                   @RequestParam(value="deptId", required = false) Long deptId,
                                                                   @RequestParam(value="deptFolderId", required = false) Long deptFolderId) {
        // deptId and deptFolderId are optional query parameters and reach the service as null when
        // absent. This GET runs without a duplicate-request check, unlike the state-changing
        // handlers below.
        ApprDocumentModel docModel = documentWebService.createDocumentByForm(formId, getSessionUserId(), deptId, deptFolderId);
        return buildResponse(docModel);
    }

    /**
     * 기안문서 재상신
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/reapply", method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> reapplyDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId) {
        // The check is built before the try, so the finally block can always reference it. The
        // REAPPLY type tells this action apart from other actions on the same document id.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.REAPPLY);
        try {
            // start sits inside the try, so done still runs in the finally block even when start
            // itself throws.
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // The service builds the re-submitted document for the session user, and the result is
            // wrapped while the check is still held.
            return buildResponse(documentWebService.reapplyDocument(docId, getSessionUserId()));
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } finally {
            // Runs after the return value is computed, and on every exception path too, so the
            // check for this document and action never outlives the request.
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * 기안문서 상신
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/draft", method= RequestMethod.PUT)
    public ResponseWrapper<ApprDocumentModel> draftDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprDocEditModel documentModel) {
        // The path docId is used only as the duplicate-check key. The service call below works
        // from the body model alone.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.DRAFT);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // Submits the edited document. IOException and DocumentStatusException can both come
            // out of this call and are mapped below.
            ApprDocumentModel result = documentWebService.draftDocument(getSessionUserId(), documentModel);
            return buildResponse(result);
        } catch(IOException e) {
            // File-store failures while saving the document become a 500 with the
            // FAILURE_FILE_SAVE key.
            throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * 기안문서 일괄 상신
     */
    @ResponseBody
    @RequestMapping(value="approval/document/bulkdraft", method= {RequestMethod.PUT, RequestMethod.POST})
    public Response bulkDraftDocument(@RequestBody ApprDocEditBulkModel model) {
        // Starts as an empty list so the finally block can call bulkDone safely even when building
        // or starting the checks throws first.
        List<ApprDuplicateRequestCheck> successList = new ArrayList<ApprDuplicateRequestCheck>();
        try {
            List<Long> ids = model.getDocIds();
            List<ApprDuplicateRequestCheck> list = makeApprDuplicateRequestCheck(ids, ApprDuplicateRequestCheck.ApprDuplicateActionType.BULK_RECEIVED_DRAFT);
            // bulkStart returns the checks that were started. Only those are released in the
            // finally block and used for the id list.
            successList = duplicateRequestCheckComponent.bulkStart(list);
            // Rewrites the model's ids in place. For example, a request for [5, 7, 9] where
            // bulkStart returns checks only for 5 and 9 sends [5, 9] to the service.
            model.setDocIds(makeIdsUsingApprovalDuplicateRequestList(successList));

            // Unlike most handlers, this one also passes the session company id alongside the user
            // id.
            documentWebService.draftDocumentBulkly(getSessionCompanyId(), getSessionUserId(), model);

        } catch (BadRequestException e) {
            // A BadRequestException from the ids, the check start or the service becomes a NOK
            // body rather than an error status. The finally block still releases the started
            // checks before this response leaves.
            return buildNOkResponse();
        } finally {
            // Uses successList rather than the full list, so checks that bulkStart did not return
            // are never marked done by this request.
            duplicateRequestCheckComponent.bulkDone(successList);
        }

        // Reached only when no exception occurred. Any exception other than BadRequestException
        // propagates after the finally block.
        return buildOkResponse();
    }

    /**
     * 기안문서 수정
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}", method = RequestMethod.PUT)
    public ResponseWrapper<ApprDocumentModel> updateDocument(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                             @RequestBody ApprDocEditModel documentModel) {
        // Uses the MODIFY action type. As with drafting, the path id serves only the check, and
        // the body model carries the document to update.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.MODIFY);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            return buildResponse(documentWebService.updateDocument(getSessionUserId(), documentModel));
        } catch(IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * 기안문서 삭제
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/delete", method= RequestMethod.PUT)
    public Response deleteDocument(@PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Soft delete by the drafter, guarded by a DELETE-typed check. Status conflicts become 400
        // with the service's message.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.DELETE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.deleteDocument(getSessionUserId(), docId);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 기안자의 기안문서 일괄 삭제
     */
    @ResponseBody
    @RequestMapping(value="approval/document/delete", method= RequestMethod.DELETE)
    public Response bulkDeleteDocument(@RequestBody IdListRequest docIds) {
        // Same narrowing pattern as bulkDraftDocument, but with the BULK_DELETE type and no
        // exception translation. Any failure propagates once the finally block has released the
        // started checks.
        List<ApprDuplicateRequestCheck> successList = new ArrayList<ApprDuplicateRequestCheck>();
        // Stays null only when an exception is thrown, and that exception leaves the method. So
        // buildResponse always receives the service's IdsModel.
        IdsModel result = null;
        try {
            List<Long> ids = docIds.getIds();
            List<ApprDuplicateRequestCheck> list = makeApprDuplicateRequestCheck(ids, ApprDuplicateRequestCheck.ApprDuplicateActionType.BULK_DELETE);
            successList = duplicateRequestCheckComponent.bulkStart(list);
            // Overwrites the request's id list with the ids that have started checks, and the next
            // call reads them back from the same object.
            docIds.setIds(makeIdsUsingApprovalDuplicateRequestList(successList));
            result = documentWebService.bulkDeleteDocumentByDrafter(getSessionUserId(), docIds.getIds());
        } finally {
            duplicateRequestCheckComponent.bulkDone(successList);
        }
        return buildResponse(result);
    }

    /**
     * 관리자용 기안 문서 강제삭제
     */
    @ResponseBody
    @RequestMapping(value="approval/manage/document/{docId}", method= RequestMethod.DELETE)
    public Response deleteDocumentPermanent(@PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Manager force delete. It builds its check with the same DELETE action type that
        // deleteDocument uses. No exceptions are translated, so the service's own exceptions reach
        // the caller.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.DELETE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.deleteDocumentPermanent(getSessionUserId(), docId);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 기안문서 일괄 강제삭제
     */
    @ResponseBody
    @RequestMapping(value = "approval/manage/document/delete", method = RequestMethod.DELETE)
    public ResponseWrapper<IdsModel> bulkDeleteDocumentPermanent(@RequestBody IdListRequest docIds) {
        // Manager counterpart of bulkDeleteDocument. It uses the same BULK_DELETE type, the same
        // ten-minute per-id checks and the same narrowing of ids before the permanent-delete
        // service call.
        List<ApprDuplicateRequestCheck> successList = new ArrayList<ApprDuplicateRequestCheck>();
        IdsModel result = null;
        try {
            List<Long> ids = docIds.getIds();
            List<ApprDuplicateRequestCheck> list = makeApprDuplicateRequestCheck(ids, ApprDuplicateRequestCheck.ApprDuplicateActionType.BULK_DELETE);
            successList = duplicateRequestCheckComponent.bulkStart(list);
            docIds.setIds(makeIdsUsingApprovalDuplicateRequestList(successList));
            result = documentWebService.bulkDeleteDocumentPermanent(getSessionUserId(), docIds.getIds());
        } finally {
            duplicateRequestCheckComponent.bulkDone(successList);
        }
        return buildResponse(result);
    }

    /**
     * 기안문서 강제 회수
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/forcereturn", method= RequestMethod.PUT)
    public Response forceReturnDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprActionModel actionModel) {
        // Guarded by FORCE_RETURN. Only the comment from the action body is forwarded, and other
        // fields of ApprActionModel are not used here.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.FORCE_RETURN);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // Goes through ApprovalWebService rather than DocumentWebService, with document id,
            // session user and comment in that order.
            approvalWebService.forceReturnDocument(docId, getSessionUserId(), actionModel.getComment());
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 기안문서 임시저장
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/tempsave", method= RequestMethod.PUT)
    public ResponseWrapper<ApprDocumentModel> tempSaveDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprDocEditModel documentModel) {
        // Temporary save under the TEMPSAVE type. Catch order does not matter here, because
        // DocumentStatusException and IOException are handled separately.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.TEMPSAVE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            return buildResponse(documentWebService.tempSaveDocument(getSessionUserId(), documentModel));
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * 공문 미리보기
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/official/preview", method = RequestMethod.PUT)
    public ResponseWrapper<String> officialDocPreview(@RequestBody ApprDocEditModel documentModel) {
        // Renders a preview string from the unsaved edit model. The path docId is not read, and no
        // duplicate check is taken because nothing is stored by this handler.
        return buildResponse(officialWebService.preview(getSessionUserId(), documentModel));
    }

    /**
     * 부서 변경 후 기안문서 임시저장
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/tempsave/{deptid}", method= RequestMethod.PUT)
    public ResponseWrapper<ApprDocumentModel> tempSaveChangeDeptDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @PathVariable("deptid") Long changeDeptId,
            @RequestBody ApprDocEditModel documentModel) {
        // Uses the same TEMPSAVE type as tempSaveDocument, so both handlers build checks with
        // identical id and type for a given document. The target department comes from the
        // {deptid} path segment.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.TEMPSAVE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            return buildResponse(documentWebService.tempSaveChangeDeptDocument(getSessionUserId(), changeDeptId, documentModel));
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * 할일 문서 - 결재
     * 결재 처리 중 발생한 비즈니스 예외는 BAD_REQUEST로 변환
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/approval", method= RequestMethod.PUT)
    public ResponseWrapper<ApprDocumentModel> approvalDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprActionModel actionModel) {
        // The APPROVAL check spans the whole approval action, including password verification done
        // by the service.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.APPROVAL);
        // Declared without a value. Every catch below throws, so the compiler can prove it is
        // assigned before the final return.
        ApprDocumentModel result;
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            result = approvalWebService.doApprAction(getSessionUserId(), docId, actionModel);
        } catch(PasswordNotMatchException e) {
            throw new BadRequestException(ExceptionMessageKey.PWD_NOT_MATCH, e);
        } catch(InvalidActivityException e) {
            // Prefers the exception's dedicated message when present and throws without the cause.
            // Otherwise it falls back to getMessage and keeps the cause chain.
            if(e.getExceptionMessage() != null) {
                throw new BadRequestException(e.getExceptionMessage());
            } else {
                throw new BadRequestException(e.getMessage(), e);
            }
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildResponse(result);
    }

    /**
     * Builds one check per id, in input order, all with the given action type. An empty list gives
     * an empty result, a null list throws NullPointerException in the loop, and repeated ids
     * produce repeated checks.
     */
    private List<ApprDuplicateRequestCheck> makeApprDuplicateRequestCheck(List<Long> ids, ApprDuplicateRequestCheck.ApprDuplicateActionType approvalDuplicationActionType) {
        List<ApprDuplicateRequestCheck> list = new ArrayList<ApprDuplicateRequestCheck>();
        for (Long id : ids) {
            ApprDuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(id,approvalDuplicationActionType);
            // 600000 ms is 600 s, which is ten minutes. Only bulk checks get this explicit
            // timeout, and single-document checks built in the handlers keep whatever default
            // ApprDuplicateRequestCheck has.
            duplicateRequestCheck.setTimeout(600000L); // 10분으로 설정
            list.add(duplicateRequestCheck);
        }
        return list;
    }

    /**
     * Maps the checks back to their ids, keeping list order. Handlers call it on bulkStart's
     * result, so the services receive only ids whose checks were started.
     */
    private List<Long> makeIdsUsingApprovalDuplicateRequestList(List<ApprDuplicateRequestCheck> approvalduplicateRequestCheck) {
        List<Long> ids = new ArrayList<Long>();
        for (ApprDuplicateRequestCheck model : approvalduplicateRequestCheck) {
            ids.add(model.getId());
        }
        return ids;
    }

    /**
     * 문서 일괄 완료
     */
    @ResponseBody
    @RequestMapping(value = "/approval/document/bulkcomplete", method = RequestMethod.PUT)
    public ResponseWrapper<List<ApprDocumentModel>> bulkCompleteTodoDocument(@RequestBody ApprActionBulkModel model) {
        // Bulk completion of to-do documents. The narrowed id list goes to ApprovalWebService,
        // which returns one model per processed document.
        List<ApprDuplicateRequestCheck> successList = new ArrayList<ApprDuplicateRequestCheck>();
        List<ApprDocumentModel> results;
        try {
            List<Long> ids = model.getDocIds();
            List<ApprDuplicateRequestCheck> list = makeApprDuplicateRequestCheck(ids, ApprDuplicateRequestCheck.ApprDuplicateActionType.BULK_COMPLETE);
            successList = duplicateRequestCheckComponent.bulkStart(list);
            model.setDocIds(makeIdsUsingApprovalDuplicateRequestList(successList));

            // Password checks and activity validation happen inside this service call. The two
            // catches below turn their failures into 400 responses.
            results = approvalWebService.completeTodoBulkly(getSessionUserId(), model);

        } catch(PasswordNotMatchException e) {
            // A wrong approval password is reported with the fixed PWD_NOT_MATCH key rather than
            // the service's message.
            throw new BadRequestException(ExceptionMessageKey.PWD_NOT_MATCH, e);
        } catch(InvalidActivityException e) {
            // Unlike approvalDocument, this ignores getExceptionMessage and always uses getMessage
            // with the cause.
            throw new BadRequestException(e.getMessage(), e);
        } finally {
            duplicateRequestCheckComponent.bulkDone(successList);
        }
        return buildResponse(results);
    }

    /**
     * 문서 일반정보 수정
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/metainfo", method = RequestMethod.PUT)
    public ResponseWrapper<ApprDocumentModel> updateMetaInfo(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                             @RequestBody ApprDocEditModel model){
        // Initialized to null but only returned after a successful service call, because the
        // single catch rethrows.
        ApprDocumentModel result = null;
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.METAINFO);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // Passes the path id explicitly, the literal false, and the model's isMasterChange
            // flag as the last two arguments. The service decides what they mean.
            result = documentWebService.updateMetaInfo(getSessionUserId(), docId, model, false, model.isMasterChange());
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildResponse(result);
    }

    /**
     * 문서 일반정보 조회
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/docInfo", method = RequestMethod.GET)
    public ResponseWrapper<DocInfoModel> getDocInfo(@PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Read-only and not scoped to the session user: only the document id is passed to the
        // service.
        return buildResponse(documentWebService.getDocInfo(docId));
    }

    /**
     * 문서 결재선 조회
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/apprflow", method = RequestMethod.GET)
    public ResponseWrapper<ApprFlowModel> getApprFlow(@PathVariable(REQ_PARAM_DOCID) Long docId){
        // The session user is passed so the service can shape or restrict the approval flow
        // returned for this viewer.
        return buildResponse(documentWebService.getApprFlow(docId, getSessionUserId()));
    }

    /**
     * 회사문서함 저장
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/folder", method = RequestMethod.PUT)
    public ResponseWrapper<List<CompanyDocFolderModel>> modifyCompanyDocFolders(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                               @RequestBody IdListRequest folderIds) {
        // MOVE_FOLDER guards the folder assignment. The response is the folder list the service
        // returns after the update.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.MOVE_FOLDER);
        List<CompanyDocFolderModel> list = null;
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // folderIds.getIds() is passed as received. No narrowing applies, because this is a
            // single-document action.
            list = documentWebService.updateCompanyDocFolders(docId, folderIds.getIds());
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildResponse(list);
    }

    /**
     * 수신함 접수
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/reception", method= RequestMethod.PUT)
    public Response receiveReceptionDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Single reception under the RECEPTION type. Status problems map to 400, and authorization
        // failures to the fixed UNAUTHORIZED key.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RECEPTION);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.receiveReceptionDocument(getSessionUserId(), docId);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 수신함 일괄접수
     */
    @ResponseBody
    @RequestMapping(value = "/approval/document/bulkreception", method = RequestMethod.PUT)
    public ResponseWrapper<DocListModel> receiveReceptionDocumentBulkly(@RequestBody ApprActionBulkModel model) {
        // Bulk reception uses the shared bulk pattern with the BULK_RECEPTION type and a
        // DocListModel result.
        List<ApprDuplicateRequestCheck> successList = new ArrayList<ApprDuplicateRequestCheck>();
        DocListModel results;
        try {
            List<Long> ids = model.getDocIds();
            List<ApprDuplicateRequestCheck> list = makeApprDuplicateRequestCheck(ids, ApprDuplicateRequestCheck.ApprDuplicateActionType.BULK_RECEPTION);
            successList = duplicateRequestCheckComponent.bulkStart(list);
            model.setDocIds(makeIdsUsingApprovalDuplicateRequestList(successList));

            // Receives the model whose ids have already been narrowed to the started checks.
            results = documentWebService.receiveReceptionDocumentBulkly(getSessionUserId(), model);

        } catch (Exception e) {
            // The catch of Exception turns every failure, including ones thrown by bulkStart and
            // any UnauthorizedException, into a 400 with the BAD_REQUEST key.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } finally {
            duplicateRequestCheckComponent.bulkDone(successList);
        }
        return buildResponse(results);
    }

    /**
     * 수신함 접수 재처리
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/rereception", method= RequestMethod.PUT)
    public Response rereceiveReceptionDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Re-runs reception under the distinct RERECEPTION type, and maps exceptions the same way
        // as receiveReceptionDocument.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RERECEPTION);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.rereceiveReceptionDocument(getSessionUserId(), docId);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }


    /**
     * 수신함 접수 취소
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/receptioncancel", method= RequestMethod.PUT)
    public Response cancelReceptionDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Reception cancel uses the RECEPTION_CANCLE type, spelled as the enum declares it.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RECEPTION_CANCLE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.cancelReceptionDocument(getSessionUserId(), docId);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 수신함 일괄 접수취소
     */
    @ResponseBody
    @RequestMapping(value = "/approval/document/bulkreceptioncancel", method = RequestMethod.PUT)
    public ResponseWrapper<DocListModel> cancelReceptionDocumentBulkly(@RequestBody ApprActionBulkModel model) {
        // Bulk cancel of reception. It follows the same pattern and the same blanket BAD_REQUEST
        // mapping as the bulk reception handler.
        List<ApprDuplicateRequestCheck> successList = new ArrayList<ApprDuplicateRequestCheck>();
        DocListModel results;
        try {
            List<Long> ids = model.getDocIds();
            List<ApprDuplicateRequestCheck> list = makeApprDuplicateRequestCheck(ids, ApprDuplicateRequestCheck.ApprDuplicateActionType.BULK_RECEPTION_CANCEL);
            successList = duplicateRequestCheckComponent.bulkStart(list);
            model.setDocIds(makeIdsUsingApprovalDuplicateRequestList(successList));
            results = documentWebService.cancelReceptionDocumentBulkly(getSessionUserId(), model);

        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } finally {
            duplicateRequestCheckComponent.bulkDone(successList);
        }
        return buildResponse(results);
    }

    /**
     * 수신함 반려
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/receptionreturn", method= RequestMethod.PUT)
    public ResponseWrapper<ApprDocumentModel> returnReceptionDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprActionModel model) {
        // Returns the updated document model, unlike the other reception handlers, which answer
        // with a plain OK.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RECEPTION_RETURN);
        ApprDocumentModel apprDocumentModel = null;
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            apprDocumentModel =  documentWebService.returnReceptionDocument(getSessionUserId(), docId, model);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildResponse(apprDocumentModel);
    }


    /**
     * 수신함 강제 반려
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/forcereturnreception", method= RequestMethod.PUT)
    public Response returnReceptionDocumentForcibly(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprActionModel model) {
        // Builds its check with the same RECEPTION_RETURN type as returnReceptionDocument. It
        // returns a plain OK instead of the document model.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RECEPTION_RETURN);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.returnReceptionDocumentForcibly(getSessionUserId(), docId, model);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 수신함 접수취소 및 반려
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/receptioncancelandreturn", method= RequestMethod.PUT)
    public Response cancelAndReturnReceptionDocument(
            @PathVariable(REQ_PARAM_DOCID) Long docId) {
        // Cancel-and-return is one service call under its own RECEPTION_CANCLE_AND_RETURN type,
        // not the cancel and return handlers run one after another.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RECEPTION_CANCLE_AND_RETURN);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.cancelAndReturnReceptionDocument(getSessionUserId(), docId);
        } catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 수신담당자 변경
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/receiver", method= RequestMethod.PUT)
    public Response changeReceiver(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprUserModel model) {
        // Changes the receiver under the RECEIVER type. No exceptions are translated, so service
        // exceptions reach the caller unchanged after done runs.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RECEIVER);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.changeReceiver(getSessionUserId(), docId, model);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * 수신담당자 일괄 변경
     */
    @ResponseBody
    @RequestMapping(value = "/approval/document/bulkreceiver", method = RequestMethod.PUT)
    public ResponseWrapper<DocListModel> changeReceiverBulkly(@RequestBody ApprActionBulkModel model) {
        // Bulk receiver change. Any exception, including those from check creation or bulkStart,
        // becomes a 400 once the started checks are released.
        List<ApprDuplicateRequestCheck> successList = new ArrayList<ApprDuplicateRequestCheck>();
        DocListModel results;
        try {
            List<Long> ids = model.getDocIds();
            List<ApprDuplicateRequestCheck> list = makeApprDuplicateRequestCheck(ids, ApprDuplicateRequestCheck.ApprDuplicateActionType.BULK_RECEIVER);
            successList = duplicateRequestCheckComponent.bulkStart(list);
            model.setDocIds(makeIdsUsingApprovalDuplicateRequestList(successList));
            results = documentWebService.changeReceiverBulkly(getSessionUserId(), model);

        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } finally {
            duplicateRequestCheckComponent.bulkDone(successList);
        }
        return buildResponse(results);
    }

    /**
     * 수신부서 변경
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/receptiondept", method= RequestMethod.PUT)
    public Response changeReceptionDept(
            @PathVariable(REQ_PARAM_DOCID) Long docId,
            @RequestBody ApprUserModel model) {
        // Changes the receiving department under RECEPTION_DEPT. Like changeReceiver, it lets
        // service exceptions pass unchanged.
        DuplicateRequestCheck duplicateRequestCheck = new ApprDuplicateRequestCheck(docId, ApprDuplicateRequestCheck.ApprDuplicateActionType.RECEPTION_DEPT);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            documentWebService.changeReceptionDept(getSessionUserId(), docId, model);
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
        return buildOkResponse();
    }

    /**
     * Lists the reception documents linked to a document for the session user, passing false as
     * the service's last flag.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/reception", method = RequestMethod.GET)
    public ResponseWrapper<List<DocListModel>> getReceivers(@PathVariable(REQ_PARAM_DOCID) Long docId){
        return buildResponse(documentWebService.getReceptionDocList(docId, getSessionUserId(),false));
    }

    /**
     * Overwrites only the document body from the edit model. No duplicate check is taken, and a
     * storage IOException becomes a 500 with FAILURE_FILE_SAVE.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/docbody", method = RequestMethod.PUT)
    public Response updateDocBody(@PathVariable(REQ_PARAM_DOCID) Long docId, @RequestBody ApprDocEditModel documentModel){
        try {
            documentWebService.updateDocBody(docId, documentModel.getDocument());
        } catch (IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
        }
        return buildOkResponse();
    }

    /**
     * Returns the attachment models visible to the session user, passing false as the last service
     * flag.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/attach", method = RequestMethod.GET)
    public ResponseWrapper<List<AttachModel>> getAttaches(@PathVariable(REQ_PARAM_DOCID) Long docId){
        return buildResponse(documentWebService.getAttaches(getSessionUserId(), docId, false));
    }

    /**
     * Lists the document's comments as seen by the session user. This is the GET on the same path
     * that the comment POST, PUT and DELETE handlers use.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/comment", method = RequestMethod.GET)
    public ResponseWrapper<List<CommentModel>> getComments(@PathVariable(REQ_PARAM_DOCID) Long docId){
        return buildResponse(documentWebService.getComments(getSessionUserId(), docId));
    }

    /**
     * GET handler that prepares data for the mail popup rather than sending mail. It declares
     * IOException, but the broad catch below converts any exception raised inside the try.
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/sendmail", method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentMailModel> sendMail(@PathVariable(REQ_PARAM_DOCID) Long docId
                                                            , HttpServletRequest request
                                                            , HttpServletResponse response
                                                            , RedirectAttributes redirectAttributes ) throws IOException{
        ApprDocumentMailModel apprDocumentMailModel = null;
        try{
            // Builds the base URL from scheme, host name and port. The port is always appended, so
            // a default port 443 still appears as ":443" after the host.
            String serverUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
            apprDocumentMailModel = documentWebService.getMailPopupData(getSessionUserId(), docId, serverUrl);
        } catch (NotFoundFileException e) {
            // A missing file is treated as a server-side fault (500), and this catch has to
            // precede the catch of Exception to take effect.
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        } catch (Exception e){
            // Anything else from URL building or the service becomes a 400 with the BAD_REQUEST
            // key.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(apprDocumentMailModel);
    }

    /**
     * Posts the document to a board, using a DetailPostModel body and the same scheme, host and
     * port base URL as sendMail.
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/sendpost", method= RequestMethod.POST)
    public Response sendPost(@PathVariable(REQ_PARAM_DOCID) Long docId
            , @RequestBody DetailPostModel model
            , HttpServletRequest request){
        // Computed before the try, so an exception here is not caught by the mappings below.
        String serverUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        try {
            documentWebService.sendPost(getSessionUserId(), docId, model, serverUrl);
        } catch (UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (PostAttachCountException e){
            // Each attachment limit violation gets its own key: count, size and extension map to
            // EXCEED_ATTACH_COUNT, EXCEED_ATTACH_SIZE and INVALID_ATTACH_EXT.
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e){
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e){
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildOkResponse();
    }

    /**
     * Lists the referenced documents by document id only, without the session user.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/reference", method = RequestMethod.GET)
    public ResponseWrapper<List<DocReferenceModel>> getDocReferences(@PathVariable(REQ_PARAM_DOCID) Long docId){
        return buildResponse(documentWebService.getDocReferences(docId));
    }

    /**
     * Updates references without a duplicate check and without catching exceptions.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/reference", method = RequestMethod.PUT)
    public Response modifyDocReferences(@PathVariable(REQ_PARAM_DOCID) Long docId
                                        ,@RequestBody IdListRequest refDocIds){
        // Calls DocumentService directly, with the document id and the list of referenced document
        // ids from the body.
        documentService.updateDocReferenceList(docId, refDocIds.getIds());
        return buildOkResponse();
    }

    /**
     * Returns who has read the document, with the session user and false passed as the service's
     * remaining arguments.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/readerhistory", method = RequestMethod.GET)
    public ResponseWrapper<List<DocumentReaderHistoryModel>> getReadHistories(@PathVariable(REQ_PARAM_DOCID) Long docId){
        return buildResponse(documentWebService.getReaderHistoryList(docId, getSessionUserId(), false));
    }

    /**
     * 공문 수신자 조회
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/officialdocreceiver", method= RequestMethod.GET)
    public ResponseWrapper<List<OfficialVersionModel>> getOfficialDocReceiver(@PathVariable(REQ_PARAM_DOCID) Long docId){
        // Returns the official-document versions used to show official-document receivers, passing
        // the same session user and false argument pattern.
        return buildResponse(documentWebService.getOfficialVersions(docId, getSessionUserId(), false));
    }

    /**
     * 문서 이력 조회
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/docVersion", method = RequestMethod.GET)
    public ResponseWrapper<List<DocumentVersionModel>> getDocVersions(@PathVariable(REQ_PARAM_DOCID) Long docId){
        // Returns the document's version history by document id alone.
        return buildResponse(documentWebService.getDocVersions(docId));
    }

    /**
     * Adds a top-level comment. This is the only comment handler that passes docId to the service,
     * and any failure becomes a 400.
     */
    @ResponseBody
    @RequestMapping(value = REQ_URI_APPROVAL_COMMENT, method = RequestMethod.POST)
    public ResponseWrapper<CommentModel> addDocComment(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                       @RequestBody CommentModel commentModel){
        try {
            return buildResponse(documentWebService.addComment(getSessionUserId(), docId, commentModel));
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * The body alone identifies the thread. The path docId is not passed on, and this differs from
     * replyComment, which takes the thread from the path.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/replycomment", method = RequestMethod.POST)
    public ResponseWrapper<CommentModel> replyDocComment(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                         @RequestBody CommentModel commentModel){
        try {
            // Shares the replyComment service call with the path-based reply handler below.
            return buildResponse(documentWebService.replyComment(getSessionUserId(), commentModel));
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Edits a comment identified by the body model. The docId path variable is bound but not
     * forwarded.
     */
    @ResponseBody
    @RequestMapping(value = REQ_URI_APPROVAL_COMMENT, method = RequestMethod.PUT)
    public ResponseWrapper<CommentModel> modifyDocComment(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                          @RequestBody CommentModel commentModel){
        try {
            return buildResponse(documentWebService.updateComment(getSessionUserId(), commentModel));
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Deletes using commentId from a query parameter. removeComment does the same with the id
     * taken from the path.
     */
    @ResponseBody
    @RequestMapping(value = REQ_URI_APPROVAL_COMMENT, method = RequestMethod.DELETE)
    public Response removeDocComment(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                          @RequestParam(REQ_PARAM_COMMENTID) Long commentId){
        try {
            // buildOkResponse is returned inside the try, so an exception from removal goes to the
            // catch before any response is built.
            documentWebService.removeComment(getSessionUserId(), commentId);
            return buildOkResponse();
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Streams a temporary upload located by real name, folder and temporary name. It needs no
     * session user and no document id.
     */
    @ResponseBody
    @RequestMapping(value = "/approval/attach/temp/{realname}/{folder}/{tempname}", method = RequestMethod.GET)
    public void getAttachTempFile(@PathVariable("realname") String realName,
                                  @PathVariable("folder") String folder,
                                  @PathVariable("tempname") String tempName,
                                  HttpServletRequest request, HttpServletResponse response) {
        try {
            // The helper writes headers and bytes straight to the servlet response, so nothing is
            // returned from this method.
            attachFileHelper.downloadAttachTempFile(realName, folder, tempName, request, response);
        } catch(NotFoundAttachException e) {
            // Missing attachment records, missing files and I/O errors all surface as 404 with
            // NOT_FOUND. These catches must come before the catch of Exception.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch(NotFoundAttachFileException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (IOException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (Exception e) {
            // Any other failure becomes a 400, which sets it apart from the three 404 cases above.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Resolves an attachment of the document for the session user and then streams it.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/download/{attachId}", method = RequestMethod.GET)
    public void downloadDocumentAttach(@PathVariable("docId") Long docId,
                            @PathVariable("attachId") Long attachId,
                            HttpServletRequest request, HttpServletResponse response) {

        try {
            // The service looks up the attachment for this user and document. Only after that does
            // the helper write anything.
            AttachFile attachFile = documentWebService.getDocumentAttach(getSessionUserId(), docId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch(Exception e) {
            // Every exception, an authorization failure included, is reported as 404 with the
            // NOT_FOUND key.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * Attachment on a comment. The service resolves it by document, comment and attachment id
     * together, and failures map to 404 as in downloadDocumentAttach.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
    public void downloadDocumentCommentAttach(@PathVariable("docId") Long docId,
                                       @PathVariable("commentId") Long commentId,
                                       @PathVariable("attachId") Long attachId,
                                       HttpServletRequest request, HttpServletResponse response) {

        try {
            AttachFile attachFile = documentWebService.getDocumentCommentAttach(getSessionUserId(), docId, commentId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch(Exception e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * Attachment of a referenced document. docId is the viewing document and originalDocId is the
     * referenced one, in that order in the service call.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/reference/{originalDocId}/download/{attachId}", method = RequestMethod.GET)
    public void downloadDocumentReferenceAttach(@PathVariable("docId") Long docId,
                                       @PathVariable("originalDocId") Long originalDocId,
                                       @PathVariable("attachId") Long attachId,
                                       HttpServletRequest request, HttpServletResponse response) {

        try {
            AttachFile attachFile = documentWebService.getDocumentReferenceAttach(getSessionUserId(), docId, originalDocId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch(Exception e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * Attachment on a comment of a referenced document. All four ids are passed to the service in
     * path order.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/reference/{originalDocId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
    public void downloadDocumentReferenceCommentAttach(@PathVariable("docId") Long docId,
                                                @PathVariable("originalDocId") Long originalDocId,
                                                @PathVariable("commentId") Long commentId,
                                                @PathVariable("attachId") Long attachId,
                                                HttpServletRequest request, HttpServletResponse response) {

        try {
            AttachFile attachFile = documentWebService.getDocumentReferenceCommentAttach(getSessionUserId(), docId, originalDocId, commentId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch(Exception e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * GET counterpart of modifyCompanyDocFolders. It lists the company folders holding the
     * document, without the session user.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/folder", method = RequestMethod.GET)
    public ResponseWrapper<List<CompanyDocFolderModel>> getCompanyDocFolders(@PathVariable(REQ_PARAM_DOCID) Long docId){
        return buildResponse(documentWebService.getCompanyDocFolders(docId));
    }

    /**
     * Builds an activity-copy document from the given form and document for the session user. This
     * is a GET with no duplicate check.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/actcopy/{actCopyFormId}", method = RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> createActCopyForm(@PathVariable(REQ_PARAM_DOCID) Long docId
                                                        ,@PathVariable("actCopyFormId") Long actCopyFormId){
        try {
            return buildResponse(documentWebService.createActCopyForm(getSessionUserId(), docId, actCopyFormId));
        } catch(IOException e) {
            // An IOException becomes an InternalServerErrorException carrying the BAD_REQUEST
            // message key.
            throw new InternalServerErrorException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * POST counterpart that stores the activity-copy document from the body model, with the same
     * ids as the GET.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/actcopy/{actCopyFormId}", method = RequestMethod.POST)
    public ResponseWrapper<ApprDocumentModel> saveActCopyForm(@PathVariable(REQ_PARAM_DOCID) Long docId
                                                        ,@PathVariable("actCopyFormId") Long actCopyFormId
                                                        ,@RequestBody ApprDocEditModel docEditModel){
        try {
            return buildResponse(documentWebService.saveActCopyForm(getSessionUserId(), docId, actCopyFormId, docEditModel));
        } catch(IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
        }
    }

    /**
     * Reply addressed by path, for example a POST to the reply path under comment 42 threads the
     * new reply under comment 42.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/comment/{commentId}/reply", method = RequestMethod.POST)
    public ResponseWrapper<CommentModel> replyComment(@PathVariable(REQ_PARAM_DOCID) Long docId
                                                        ,@PathVariable("commentId") Long commentId
                                                        ,@RequestBody CommentModel commentModel){
        try {
            // Overwrites any thread value in the body with the path commentId before the service
            // call, so the path decides the parent comment.
            commentModel.setThread(commentId);
            return buildResponse(documentWebService.replyComment(getSessionUserId(), commentModel));
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Path-based edit. commentId is bound but not copied into the model, so the service works from
     * the body's own comment id.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/comment/{commentId}", method = RequestMethod.PUT)
    public ResponseWrapper<CommentModel> modifyComment(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                                       @PathVariable("commentId") Long commentId,
                                                       @RequestBody CommentModel commentModel){
        try {
            return buildResponse(documentWebService.updateComment(getSessionUserId(), commentModel));
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Path-based delete using the REQ_URI_APPROVAL_COMMENT_ID template. It has the same service
     * call and error mapping as removeDocComment.
     */
    @ResponseBody
    @RequestMapping(value = REQ_URI_APPROVAL_COMMENT_ID, method = RequestMethod.DELETE)
    public Response removeComment(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                       @PathVariable(REQ_PARAM_COMMENTID) Long commentId){
        try {
            documentWebService.removeComment(getSessionUserId(), commentId);
            return buildOkResponse();
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Downloads the document together with selected extras, answering both GET and POST.
     */
    @ResponseBody
    @RequestMapping(value = "approval/document/{docId}/download/addition", method = {RequestMethod.GET, RequestMethod.POST})
    public void downloadDocumentAddition(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                         HttpServletRequest request, HttpServletResponse response,
                                         @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId,
                                         @RequestParam(value = "containAttach", required = false, defaultValue = "true") boolean containAttach,
                                         @RequestParam(value = "containRefDoc", required = false, defaultValue = "true") boolean containRefDoc,
                                         @RequestParam(value = "containOpinion", required = false, defaultValue = "true") boolean containOpinion,
                                         @RequestParam(value = "containComment", required = false, defaultValue = "true") boolean containComment,
                                         @RequestParam(value = "convertInputBox", required = false, defaultValue = "false") boolean convertInputBox
    ) {

        try {
            // Collects the flags into one options object. Without parameters, attachments,
            // referenced documents, opinions and comments are included and input boxes are not
            // converted.
            DocumentDownloadAdditionOptionModel optionModel = DocumentDownloadAdditionOptionModel.builder()
                    .containAttach(containAttach)
                    .containRefDoc(containRefDoc)
                    .containOpinion(containOpinion)
                    .containComment(containComment)
                    .convertInputBox(convertInputBox)
                    .build();

            // The base URL uses the same scheme, host and port form as the other download and mail
            // handlers.
            String serverUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
            AttachFile attachFile = documentWebService.downloadDocumentAddition(docId, getSessionUserId(), serverUrl, optionModel);

            // Sets the download-token cookie before the helper writes the file. A servlet ignores
            // cookies added after the response has been committed.
            WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

            // Streams the AttachFile produced by the service.
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch(UnauthorizedException e) {
            // Authorization failures stay 401 and are rewrapped with the fixed key. Because this
            // catch precedes the catch of Exception, it is not absorbed into the 400 mapping.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch(Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

    }

    /**
     * Plain document download with the same token cookie handling and error mapping as
     * downloadDocumentAddition, minus the option flags.
     */
    @ResponseBody
    @RequestMapping(value = REQ_URI_DOCUMENT_DOWNLOAD, method = { RequestMethod.GET, RequestMethod.POST })
    public void downloadDocument(@PathVariable(REQ_PARAM_DOCID) Long docId,
                                 HttpServletRequest request, HttpServletResponse response,
                                 @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId
    ) {
        try {
            String serverUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
            AttachFile attachFile = documentWebService.downloadDocument(docId, getSessionUserId(), serverUrl);

            // As in the addition download, the cookie is added before any file bytes reach the
            // response.
            WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch(Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }
    
    /**
     * 문서관리 미리보기
     * */
    @ResponseBody
    @RequestMapping(value="approval/document/contentpreview/preview", method= RequestMethod.POST)
    public ResponseWrapper<DocumentModel> contentpreview(@RequestParam(value="docBodyContent", required=false) String docBodyContent) {
        // Previews arbitrary body content without a stored document. docBodyContent is optional,
        // so the model may carry null content.
        try{
            // A fresh model with only the body content set is what the service renders, and no
            // other document fields are filled.
            DocumentModel model = new DocumentModel(); 
            model.setDocBodyContent(docBodyContent);
            return buildResponse(documentWebService.previewDocument(model));
        }catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * 문서 결재정보 조회
     */
    @ResponseBody
    @RequestMapping(value="approval/document/{docId}/approvalinfo", method= RequestMethod.GET)
    public ResponseWrapper<ApprDocumentModel> getListApprovalInfoView(@PathVariable(REQ_PARAM_DOCID) Long docId){
        // Returns approval information for the document, passing false as the last service flag.
        // Status and authorization failures map as in readDocument.
        try {
            return buildResponse(documentWebService.getListApprovalInfoView(docId,getSessionUserId(),false));
        }catch(DocumentStatusException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch(UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * Marks documents as read in bulk. It takes no duplicate checks, so the model's ids go to the
     * service unchanged.
     */
    @ResponseBody
    @RequestMapping(value = "/approval/document/bulkread", method = RequestMethod.PUT)
    public Response bulkReadDocument(@RequestBody ApprActionBulkModel model) {
        // Any exception from the bulk read becomes a 400 with the BAD_REQUEST key, and the OK
        // response below is returned only after success.
        try {
            approvalWebService.readDocumentBulkly(getSessionUserId(), model);
        } catch (Exception e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }
}
