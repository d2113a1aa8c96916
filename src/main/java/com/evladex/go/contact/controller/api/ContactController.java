/*
 * Serves the contact book over JSON endpoints for personal, department and company contacts and
 * their groups, plus CSV export and import, copying between books, and batch-job status. Each
 * handler takes the session user, its id or its company id from the base controller, may validate
 * the request body, then calls contactService, folderWebService or aclAppService and wraps the
 * result with buildResponse or buildOkResponse. Checked domain exceptions are turned into
 * BadRequestException, NotFoundException, InvalidMoveSequenceException or
 * InternalServerErrorException, often with a message key, so the error a client sees depends on
 * which catch clause matches. The only fields are the two injected services, so no request data is
 * kept between calls.
 */
package com.evladex.go.contact.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.contact.domain.ContactBookOwner;
import com.evladex.go.contact.domain.model.ContactCopyModel;
import com.evladex.go.contact.domain.model.ContactGroupModel;
import com.evladex.go.contact.domain.model.ContactImportDeptModel;
import com.evladex.go.contact.domain.model.ContactModel;
import com.evladex.go.contact.domain.model.ContactRequestIds;
import com.evladex.go.contact.domain.model.ContactSideModel;
import com.evladex.go.contact.exception.DuplicatedContactGroupNameException;
import com.evladex.go.contact.exception.ExceedMaxContactCountException;
import com.evladex.go.contact.exception.ExceedMaxGroupCountException;
import com.evladex.go.contact.exception.NoMatchingColumnException;
import com.evladex.go.contact.exception.NotFoundContactException;
import com.evladex.go.contact.exception.NotFoundContactGroupException;
import com.evladex.go.contact.service.CompanyContactFolderWebService;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.InvalidMoveSequenceException;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.service.ACLAppService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * 연락처에 대한 Controller
 *
 */
@Controller
public class ContactController extends BaseContactController {

    /**
     * Used only by getCompanyContactSide to list the company groups under a folder for the session
     * user.
     */
    @Autowired
    private CompanyContactFolderWebService folderWebService;

    /**
     * Used only by getCompanyGroupIds to read which company contact group ids the session user can
     * reach.
     */
    @Autowired
    private ACLAppService aclAppService;

    /** Contact API */

    @RequestMapping(value = "/contact/personal/contact", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<ContactModel> createPersonalContact(@RequestBody ContactModel model) {
        // Validation runs before the try block, so anything it throws skips the exception mapping
        // below and the service is not called.
        validateContactModel(model);
        try {
            // Personal endpoints pass the whole SessionUser, while department endpoints such as
            // createDeptContact pass only the user id.
            return buildResponse(contactService.createPersonalContact(getSessionUser(), model));
        } catch (ExceedMaxContactCountException e) {
            // Hitting the contact limit becomes a bad-request error keyed EXCEED_CONTACT, and the
            // service exception is kept as the cause.
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT, e);
        } catch (IOException e) {
            // An IOException from the service gets the generic BAD_REQUEST key, not a server
            // error.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * 조직 주소록 구성원 정보 등록
     *
     * @param deptId 부서 아이디
     * @param model 연락처 모델
     * @return
     */
    @RequestMapping(value = "/contact/dept/{deptId}/contact", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<ContactModel> createDeptContact(@PathVariable("deptId") Long deptId, @RequestBody ContactModel model) {
        validateContactModel(model);
        try {
            // Unlike the personal variant, the target book comes from the deptId path segment, and
            // only the session user id is sent.
            return buildResponse(contactService.createDeptContact(getSessionUserId(), deptId, model));
        } catch (ExceedMaxContactCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * 조직 주소록 구성원 정보 수정
     *
     * @param deptId 부서 아이디
     * @param contactId 연락처 아이디
     * @param model 연락처 모델
     * @return
     */
    @RequestMapping(value = "/contact/dept/{deptId}/contact/{contactId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<ContactModel> updateDeptContact(@PathVariable("deptId") Long deptId, @PathVariable("contactId") Long contactId, @RequestBody ContactModel model) {
        // The same validation and the same two exception mappings as createDeptContact apply here.
        validateContactModel(model);
        try {
            // Only the session user and contactId reach the service; the deptId path segment is
            // not forwarded, so the contact is resolved by its id alone.
            return buildResponse(contactService.updateContact(getSessionUser(), contactId, model));
        } catch (ExceedMaxContactCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Shares the service method with updateDeptContact but maps no exceptions: IOException is
     * declared on the handler, so it leaves unconverted.
     */
    @RequestMapping(value = "/contact/personal/contact/{contactId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<ContactModel> updatePersonalContact(@PathVariable("contactId") Long contactId,
                                                               @RequestBody ContactModel model) throws IOException {
        validateContactModel(model);
        return buildResponse(contactService.updateContact(getSessionUser(), contactId, model));
    }

    @RequestMapping(value = "/contact/personal/contact/{contactId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ContactModel> getPersonalContact(@PathVariable("contactId") Long contactId) {
        try {
            // A missing contact becomes a NotFoundException keyed NOT_FOUND; other service
            // exceptions pass through unchanged.
            return buildResponse(contactService.getPersonalContact(getSessionUser(), contactId));
        } catch (NotFoundContactException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    @RequestMapping(value = "/contact/dept/{deptId}/contact/{contactId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ContactModel> getDeptContact(@PathVariable("deptId") Long deptId, @PathVariable("contactId") Long contactId) {
        try {
            // Only the session user id and contactId are forwarded here; deptId in the path is not
            // used in the lookup.
            return buildResponse(contactService.getDeptContact(getSessionUserId(), contactId));
        } catch (NotFoundContactException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * 개인 연락처 정보 삭제
     *
     * @param contactIds
     * @return
     */
    @Deprecated
    @RequestMapping(value = "/contact/personal/contacts", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deletePersonalContact(@RequestBody IdListRequest contactIds) {
        // Deletes every id in the request list in one service call; no exception is mapped, and
        // the OK response is built only after the call returns.
        contactService.removePersonalContacts(getSessionUser(), contactIds.getIds());

        return buildOkResponse();
    }

    /**
     * 조직 | 조직 ORG 연락처 정보 삭제
     *
     * @param contactIds
     * @return
     */
    @Deprecated
    @RequestMapping(value = "/contact/contacts", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteContact(@RequestBody IdListRequest contactIds) {
        // Same bulk delete for non-personal contacts, keyed by the session user id instead of the
        // SessionUser.
        contactService.removeContacts(getSessionUserId(), contactIds.getIds());

        return buildOkResponse();
    }

    /**
     * Every filter is optional; paging defaults to page 0 with 20 rows, sorted by name ascending,
     * and searchType defaults to "and".
     */
    @RequestMapping(value = "/contact/search", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ContactModel>> getContactsViaSearcher(
            @RequestParam(value = "ownerType", required = false) String ownerTypeName,
            @RequestParam(value = "deptId", required = false) Long deptId,
            @RequestParam(value = "initialConsonantPattern", required = false) String initialConsonantPattern,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
            @RequestParam(value = "searchType", required = false, defaultValue = "and") String searchType,
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "email", required = false) String email,
            @RequestParam(value = "mobileNo", required = false) String mobileNo,
            @RequestParam(value = "companyName", required = false) String companyName,
            @RequestParam(value = "officeTel", required = false) String officeTel,
            @RequestParam(value = "property", required = false, defaultValue = "name") String property,
            @RequestParam(value = "direction", required = false, defaultValue="asc") String direction) {
        // ownerType is resolved from its name with getNullable and may be absent. A literal null
        // fills the argument slot that exportContacts fills with groupId, so this endpoint takes
        // no group filter.
        return buildResponse(contactService.searchContacts(getSessionUser(), deptId,
                                                            EnumerationUtil.getNullable(ContactBookOwner.OwnerType.class, ownerTypeName), null, initialConsonantPattern, page, offset, searchType, keyword, name, email,
                                                            mobileNo, companyName, officeTel, property, direction));
    }

    /**
     * Declares both text/csv and application/json as producible types; the body is the CsvResponse
     * built by buildCsvData.
     */
    @RequestMapping(value = "/contact/export", method = RequestMethod.GET, produces={"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse exportContacts(
            @RequestParam(value = "deptId", required = false) Long deptId,
            @RequestParam(value = "csvType", required = false, defaultValue = "OUTLOOK") String csvTypeName,
            @RequestParam(value = "charset", required = false, defaultValue = "UTF-8") String charsetName,
            @RequestParam(value = "ownerType", required = false, defaultValue = "USER") String ownerTypeName,
            @RequestParam(value = "groupId", required = false) Long groupId,
            @RequestParam(value = "initialConsonantPattern", required = false) String initialConsonantPattern,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "65536") int offset,
            @RequestParam(value = "searchType", required = false, defaultValue = "and") String searchType,
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "email", required = false) String email,
            @RequestParam(value = "mobileNo", required = false) String mobileNo,
            @RequestParam(value = "companyName", required = false) String companyName,
            @RequestParam(value = "officeTel", required = false) String officeTel,
            @RequestParam(value = "property", required = false, defaultValue = "name") String property,
            @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
        // The single catch-all below turns any failure in this block, including a bad enum or
        // charset name, into an internal-server error.
        try {
            // csvType must name a ContactModel.CSVType constant; it selects both the exported
            // columns and the display name placed in the file name.
            ContactModel.CSVType csvType = EnumerationUtil.get(ContactModel.CSVType.class, csvTypeName);
            // The default offset of 65536 makes page 0 hold up to 65536 rows, so an export without
            // paging parameters gets them all in one page. Sorting defaults to name descending,
            // unlike the ascending default of the search endpoint.
            List<? extends CsvDatable> model = contactService.exportContacts(getSessionUser(), deptId, csvType,
                                                                             EnumerationUtil.getNullable(ContactBookOwner.OwnerType.class, ownerTypeName), groupId, initialConsonantPattern, page,
                                                                             offset, searchType, keyword, name, email, mobileNo, companyName, officeTel, property, direction);
            // Timestamp for the file name in year-month-day, then hour and minute, with underscore
            // and hyphens as separators so it holds no spaces or colons.
            String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
            // The file name comes from the message key contacts.download.filename with three
            // arguments in order: CSV type display name, lowercased charset name and timestamp.
            // For example charset "UTF-8" gives "utf-8" as the second argument.
            String fileName = this.messageSourceHelper.getMessage("contacts.download.filename",
                                                                  new Object[]{csvType.displayName(),
                                                                               Charset.forName(charsetName).displayName().toLowerCase(), fileDate});

            // The charset name is parsed again here with Charset.forName; an unknown name throws
            // from the earlier call on the file-name line before this point.
            return buildCsvData(model, fileName, Charset.forName(charsetName), csvType.getCSVColumns());
        } catch (Exception e) {
            // Wraps every failure in one server error, so clients cannot tell a bad csvType or
            // charset from a service failure.
            throw new InternalServerErrorException(e);
        }
    }

    /** Contacts API */

    /**
     * 개인 | 연락처
     * 개인 주소록 연락처 목록 조회
     *
     * @param initialConsonantPattern 초성 검색 패턴
     * @param page
     * @param offset
     * @param property 정렬 기준 (name)
     * @param direction 정렬 방향 (desc | asc)
     * @param groupsFilter 조회하려는 연락처의 그룹 아이디
     * @return ResponseWrapper<PageModel<ContactModel>>
     */
    @RequestMapping(value = "/contact/personal/contacts", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ContactModel>> getPersonalContacts(
            @RequestParam(value = "initialConsonantPattern", required = false) String initialConsonantPattern,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
            @RequestParam(value = "property", required = false, defaultValue = "name") String property,
            @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
            @RequestParam(value = "groupsFilter", required = false) Long groupsFilter) {
        // groupsFilter is optional and forwarded as given, so a request without it passes null as
        // the group argument.
        return buildResponse(
                contactService.getPersonalContacts(getSessionUser(), groupsFilter, initialConsonantPattern, page, offset, property, direction)
        );
    }

    /**
     * 부서 구성원 연락처 조회
     *
     * @param deptId 부서 아이디
     * @param groupId 그룹 아이디
     * @param initialConsonantPattern 초성 검색
     * @param page 페이지 번호
     * @param offset 페이지 크기
     * @param property 정렬 기준
     * @param direction 정렬 순서
     * @return
     */
    @RequestMapping(value = "/contact/dept/{deptId}/contacts", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ContactModel>> getDeptContacts(
            @PathVariable("deptId") Long deptId,
            @RequestParam(value = "groupId", required = false) Long groupId,
            @RequestParam(value = "initialConsonantPattern", required = false) String initialConsonantPattern,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
            @RequestParam(value = "property", required = false, defaultValue = "name") String property,
            @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
        // Department contacts are read by session user id, deptId and an optional groupId, with
        // the same paging and sort defaults as the personal list.
        PageModel<ContactModel> pageModel = contactService.getDeptContacts(getSessionUserId(), deptId, groupId, initialConsonantPattern, page, offset, property, direction);

        return buildResponse(pageModel);
    }

    /**
     * 개인 | 그룹 내의 연락처 리스트 가져오기
     *
     * @param groupId 그룹 아이디
     * @param initialConsonantPattern 초성 검색 패턴
     * @param page 페이지
     * @param offset 사이즈
     * @param property 정렬 기준
     * @param direction 정렬방향
     * @return
     */
    @RequestMapping(value = "/contact/personal/group/{groupId}/contacts", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ContactModel>> getPersonalContacts(@PathVariable("groupId") Long groupId,
                                                                @RequestParam(value = "initialConsonantPattern", required = false) String initialConsonantPattern,
                                                                @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
                                                                @RequestParam(value = "property", required = false, defaultValue = "name") String property,
                                                                @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
        // Calls the same service method as the groupsFilter endpoint, but takes the group id from
        // the path, so the group argument is always given here.
        return buildResponse(
                contactService.getPersonalContacts(getSessionUser(), groupId, initialConsonantPattern, page, offset, property, direction)
        );
    }

    /**
     * 개인 | 연락처에 그룹 추가
     *
     * @param groupId 추가할 그룹 아이디
     * @param contactIds 추가하려는 연락처 id 리스트
     * @return List<ContactModel>
     */
    @RequestMapping(value = "/contact/personal/contacts/group/{groupId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<ContactModel>> addGroupByPersonalContacts(@PathVariable("groupId") Long groupId, @RequestBody IdListRequest contactIds) {
        // Adds the single path group to each listed contact and returns the models built by the
        // service.
        return buildResponse(contactService.addGroupToPersonalContacts(getSessionUser(), groupId, contactIds.getIds()));
    }

    /**
     * 개인 | 연락처에 그룹 추가
     *
     * @param ids 그룹아이디리스트, 연락처아이디리스트
     * @return List<ContactModel>
     */
    @Deprecated
    @RequestMapping(value = "/contact/personal/contacts/groups", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<ContactModel>> addGroupsByPersonalContacts(@RequestBody ContactRequestIds ids) {

        // Deprecated multi-group form; the service receives contact ids first and group ids
        // second, in that order.
        return buildResponse(
                contactService.addGroupsToPersonalContacts(getSessionUser(), ids.getContactIds(), ids.getGroupIds())
        );
    }

    /**
     * 조직 | 연락처에 그룹을 추가
     *
     * @param ids 그룹아이디리스트, 연락처아이디리스트
     * @return List<ContactModel>
     */
    @RequestMapping(value = "/contact/contacts/groups", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<ContactModel>> addGroupsByContacts(@RequestBody ContactRequestIds ids) {
        // Same as the deprecated personal form but for non-personal contacts, keyed by session
        // user id.
        return buildResponse(
                contactService.addGroupsToContacts(getSessionUserId(), ids.getContactIds(), ids.getGroupIds())
        );
    }

    /** ContactGroup API */
    @RequestMapping(value = "/contact/personal/group", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<ContactGroupModel> createPersonalGroup(@RequestBody ContactGroupModel model) {
        // Model validation runs first; the empty-name check after it is then applied to the name
        // in the body.
        validateContactGroupModel(model);
        // A name that StringUtil.isEmpty rejects ends with a bare BAD_REQUEST before the service
        // is called.
        if (StringUtil.isEmpty(model.getName())) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }

        try {
            // Only the name from the body is used to create the group; other fields of the model
            // are ignored here.
            return buildResponse(contactService.createPersonalGroup(getSessionUser(), model.getName()));
        } catch (ExceedMaxGroupCountException e) {
            // Exceeding the group limit and reusing an existing name get their own message keys,
            // so clients can tell the two apart.
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT_GROUP, e);
        } catch (DuplicatedContactGroupNameException e) {
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_CONTACT_GROUP_NAME, e);
        }
    }

    /**
     * 조직 주소록 개인 조직 그룹 생성
     *
     * @param model
     * @return
     */
    @RequestMapping(value = "/contact/dept/group", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<ContactGroupModel> createDeptGroup(@RequestBody ContactGroupModel model) {
        // Same checks as createPersonalGroup: model validation, then an empty-name rejection.
        validateContactGroupModel(model);
        if (StringUtil.isEmpty(model.getName())) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }

        try {
            // The target department comes from the body's deptId, not from the path, and the actor
            // is passed by id.
            return buildResponse(contactService.createDeptGroup(getSessionUser().getId(), model.getDeptId(), model.getName()));
        } catch (ExceedMaxGroupCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT_GROUP, e);
        } catch (DuplicatedContactGroupNameException e) {
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_CONTACT_GROUP_NAME, e);
        }
    }

    /** 개인 그룹 정보 | 조직 ORG 그룹 정보 */
    @RequestMapping(value = "/contact/personal/group/{groupId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ContactGroupModel> getPersonalGroup(@PathVariable("groupId") Long groupId) {
        try {
            // A missing group becomes a NotFoundException keyed NOT_FOUND.
            return buildResponse(contactService.getPersonalGroup(getSessionUser(), groupId));
        } catch (NotFoundContactGroupException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /** 개인 그룹 수정 | 조직 ORG 그룹 수정 */
    @RequestMapping(value = "/contact/personal/group/{groupId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<ContactGroupModel> updatePersonalGroup(@PathVariable("groupId") Long groupId,
                                                                  @RequestBody ContactGroupModel model) {
        // Validation is the only check on the body before the rename; the group id comes from the
        // path.
        validateContactGroupModel(model);
        try {
            // Only a duplicate name is mapped, to DUPLICATED_CONTACT_GROUP_NAME; other service
            // errors pass through unchanged.
            return buildResponse(contactService.updatePersonalGroup(getSessionUser(), groupId, model.getName()));
        } catch (DuplicatedContactGroupNameException e) {
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_CONTACT_GROUP_NAME, e);
        }
    }

    /**
     * 조직 ORG 그룹 이름 수정
     *
     * @param groupId 주소록 그룹 ID
     * @param model 주소록 모델 객체
     *
     * @return 그룹 모델 객체
     */
    @RequestMapping(value = "/contact/dept/group/{groupId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<ContactGroupModel> updateDeptGroup(@PathVariable("groupId") Long groupId, @RequestBody ContactGroupModel model) {
        validateContactGroupModel(model);
        try {
            // Department group rename keyed by the session user id; only the name from the body is
            // read.
            return buildResponse(contactService.updateDeptGroup(getSessionUser().getId(), groupId, model.getName()));
        } catch (DuplicatedContactGroupNameException e) {
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_CONTACT_GROUP_NAME, e);
        }
    }

    @RequestMapping(value = "/contact/personal/group", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<ContactGroupModel>> sortPersonalGroup(@RequestBody IdListRequest groupIds) {
        try {
            // The ids are passed in request order; the returned list is whatever the service
            // builds after the reorder.
            return buildResponse(contactService.sortPersonalGroupBySeq(getSessionUser(), groupIds.getIds()));
        } catch (InvalidReorderArgumentException e) {
            // A rejected reorder argument is re-thrown as InvalidMoveSequenceException with the
            // original as cause.
            throw new InvalidMoveSequenceException(e);
        }
    }

    @RequestMapping(value = "/contact/personal/group", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ContactGroupModel>> getPersonalGroups() {
        // Returns the session user's personal groups; no exception is mapped.
        return buildResponse(contactService.getPersonalGroups(getSessionUser()));
    }

    @RequestMapping(value = "/contact/personal/group/{groupId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removePersonalGroup(@PathVariable("groupId") Long groupId) {
        // The catch-all below turns any failure, including a missing group, into a
        // BadRequestException with no message key.
        try {
            contactService.removePersonalGroup(getSessionUser(), groupId);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }

        // Reached only when the removal did not throw.
        return buildOkResponse();
    }

    /**
     * 개인 | 복수 그룹 삭제
     *
     * @param groupIds 그룹 아이디 리스트
     */
    @RequestMapping(value = "/contact/personal/group", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removePersonalGroups(@RequestBody IdListRequest groupIds) {
        try {
            // The list overload of removePersonalGroup removes all requested groups in one call;
            // any failure becomes a bad request.
            contactService.removePersonalGroup(getSessionUser(), groupIds.getIds());
        } catch (Exception e) {
            throw new BadRequestException(e);
        }

        return buildOkResponse();
    }

    /** 조직 ORG 그룹 삭제 */
    @RequestMapping(value = "/contact/dept/group/{groupId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removeDeptGroup(@PathVariable("groupId") Long groupId) {
        try {
            // Department group removal by session user id; any exception is reported as a bad
            // request.
            contactService.removeDeptGroup(getSessionUserId(), groupId);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }

        return buildOkResponse();
    }

    /**
     * 회사 주소록 그룹 조회
     *
     * @return
     */
    @RequestMapping(value = "/contact/company/group", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ContactGroupModel>> getCompanyGroups() {
        // Starts as null; it is always assigned before use, because a failing service call throws
        // out of the handler.
        List<ContactGroupModel> model = null;
        SessionUser actor = getSessionUser();
        try {
            // Any failure of the lookup is turned into a bad request before the audit step, so
            // failed reads are never audited.
            model = this.contactService.getCompanyGroups(actor);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
        // Only site administrators are audited, and only after a successful fetch.
        if (actor.isSiteAdmin()) {
            auditManager.auditGetCompanyContactGroups(this.getSessionUser());
        }

        return buildResponse(model);
    }

    /**
     * 개인 연락처 Tree List 가져오기
     *
     * @return ResponseWrapper<ContactSideModel>
     */
    @GetMapping("/contact/side")
    @ResponseBody
    public ResponseWrapper<ContactSideModel> getContactSide() {
        // Returns the side tree model for the session user in one service call.
        return buildResponse(contactService.getContactSide(getSessionUser()));
    }

    @RequestMapping(value = "/contact/side/{folderId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ContactGroupModel>> getCompanyContactSide(@PathVariable(value = "folderId") Long folderId) {
        // Lists the company groups directly under folderId, checked against the session user's id.
        return buildResponse(folderWebService.getChildCompanyGroupsByFolderId(folderId, getSessionUser().getId()));
    }

    /**
     * 개인 연락처 Tree List 가져오기
     *
     * @return ResponseWrapper<ContactCopyModel>
     */
    @RequestMapping(value = "/contact/copy/menu", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ContactCopyModel> getUserContactCopyMenuList() {
        // Needs both the session company id and user id, unlike most handlers, which need only the
        // user.
        return buildResponse(contactService.getUserContactCopyMenuList(getSessionCompanyId(), getSessionUserId()));
    }

    /**
     * 연락처 그룹 Tree List 가져오기
     *
     * @param type 연락처 타입
     * @return ResponseWrapper<ContactCopyModel>
     */
    @RequestMapping(value = "/contact/copy/menu/groups", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ContactCopyModel> getContactGroupsById(@RequestParam(value = "type", required = false) String type,
                                                                  @RequestParam(value = "deptid", required = false) Long deptId) {
        // type is a raw string and deptId is optional; both are forwarded unchecked together with
        // the session user.
        return buildResponse(contactService.getContactCopyMenuGroupsList(getSessionUser(), type, deptId));
    }

    /**
     * 회사 주소록 그룹 아이디 리스트 조회
     *
     * @return List<Long>
     */
    @RequestMapping(value = "/contact/company/group/ids", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<Long>> getCompanyGroupIds() {
        try {
            // Reads accessible company group ids from the ACL service; any failure becomes a bad
            // request.
            return buildResponse(aclAppService.getCompanyContactGroupIdsByUserId(this.getSessionUser().getId()));
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
    }

    /**
     * 회사 주소록 그룹 존재 여부
     *
     * @return
     */
    @RequestMapping(value = "/contact/company/group/exist", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Boolean> existCompanyGroups() {
        SessionUser actor = getSessionUser();
        boolean exist;
        try {
            // Any failure is reported as a bad request rather than as false.
            exist = contactService.existCompanyGroups(actor);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
        // The primitive result is boxed for the response wrapper.
        return buildResponse(Boolean.valueOf(exist));
    }

    /**
     * An import started by GET; the file path, CSV type, write mode, owner type, group and
     * department all come from query parameters.
     */
    @RequestMapping(value = "/contact/import", method = RequestMethod.GET)
    @ResponseBody
    public Response importContacts(@RequestParam(value = "path", required = false) String tempFilePath,
                                   @RequestParam(value = "csvType", required = false, defaultValue = "OUTLOOK") String csvTypeName,
                                   @RequestParam(value = "ownerType", required = false, defaultValue = "USER") String ownerTypeName,
                                   @RequestParam(value = "groupId", required = false) Long groupId,
                                   @RequestParam(value = "writeType", required = false, defaultValue = "ADDNEW") String writeTypeName,
                                   @RequestParam(value = "deptId", required = false) Long deptId,
                                   HttpServletResponse response) {
        try {
            // Enum names are resolved inside the try, so an unknown name ends up in the final
            // catch-all as an internal-server error, not a bad request.
            ContactModel.CSVType csvType = EnumerationUtil.get(ContactModel.CSVType.class, csvTypeName);
            ContactModel.CSVWriteType csvWriteType = EnumerationUtil.get(ContactModel.CSVWriteType.class, writeTypeName);
            ContactBookOwner.OwnerType ownerType = EnumerationUtil.get(ContactBookOwner.OwnerType.class, ownerTypeName);
            // Besides the resolved enums, the service receives the company id, user id and the
            // session user's locale; the argument order must match the service signature exactly.
            contactService.importContactsAsync(getSessionCompanyId(), getSessionUserId(), tempFilePath, ownerType, groupId, csvWriteType, csvType, getSessionUser().getLocale(),
                                               deptId);
            // The OK response is built as soon as the service call returns.
            return buildOkResponse();
        } catch (ExceedMaxContactCountException e) {
            // Over-limit imports keep the EXCEED_CONTACT key, and files whose columns do not match
            // become a bad request without a key.
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT, e);
        } catch (NoMatchingColumnException e) {
            throw new BadRequestException(e);
        } catch (Exception e) {
            // Any other exception, including a bad enum name, becomes an internal-server error.
            throw new InternalServerErrorException(e);
        }
    }

    /**
     * 조직 주소록 가져오기
     *
     * @param model
     * @return
     */
    @RequestMapping(value = "/contact/import/dept", method = RequestMethod.POST)
    @ResponseBody
    public Response importDeptContact(@RequestBody ContactImportDeptModel model) {
        try {
            // Write type and owner type arrive as strings in the body and must name enum
            // constants; a bad name reaches the final catch-all.
            ContactModel.CSVWriteType csvWriteType = EnumerationUtil.get(ContactModel.CSVWriteType.class, model.getWriteType());
            ContactBookOwner.OwnerType ownerType = EnumerationUtil.get(ContactBookOwner.OwnerType.class, model.getOwnerType());

            // Builds the list of import items from the chosen users, departments and groups; this
            // must run first, as its result is the input of the next call.
            List<String> itemList = contactService.makeImportDeptContactItems(getSessionUserId(), model.getUserIds(), model.getDeptIds(), csvWriteType, model.getGroupIds(), ownerType, model.getOwnerDeptId());
            // Starts the import for the prepared items, using the same owner type and owner
            // department as the preparation step.
            contactService.importDeptContactAsync(getSessionCompanyId(), getSessionUserId(), ownerType, itemList, model.getOwnerDeptId());
            // The exception mapping below matches importContacts: contact limit, column mismatch,
            // then everything else as a server error.
            return buildOkResponse();
        } catch (ExceedMaxContactCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT, e);
        } catch (NoMatchingColumnException e) {
            throw new BadRequestException(e);
        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }
    }

    /**
     * batch 작업 상태 조회
     *
     * @param jobName
     * @return
     */
    @RequestMapping(value = "/contact/job/status/{jobName}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AdminJobStatusModel> getLatestJob(@PathVariable("jobName") String jobName) {
        try {
            // jobName comes from the path unchecked; any lookup failure is reported as a bad
            // request.
            return buildResponse(contactService.getLatestJob(getSessionUserId(), jobName));
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
    }

    @Deprecated
    @RequestMapping(value = "/contact/personal/contacts/group/{groupId}", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<List<ContactModel>> deletePersonalContactGroup(@RequestBody IdListRequest contactIds, @PathVariable("groupId") Long groupId) {
        // Deprecated; removes the path group from each listed contact, keyed by session user id,
        // with no exception mapping.
        return buildResponse(contactService.removeGroupToPersonalContacts(getSessionUserId(), groupId, contactIds.getIds()));
    }

    @RequestMapping(value = "/contact/contacts/group/{groupId}", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<List<ContactModel>> deleteContactGroup(@RequestBody IdListRequest contactIds, @PathVariable("groupId") Long groupId) {
        // Non-personal form of the same group removal; it returns the contact models built by the
        // service.
        return buildResponse(contactService.removeGroupToContacts(getSessionUserId(), groupId, contactIds.getIds()));
    }

    /** 회사 주소록 그룹 조회 (트리 구조) */
    @RequestMapping(value = "/contact/company/group/search", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<JsTreeNodeModel> companyGroupSearch(
            @RequestParam(value = "keyword", required = false) String name,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "20") int offset) {
        // The owner type is fixed to COMPANY, so this search only covers company groups; the
        // keyword parameter is bound to name.
        String ownerTypeName = "COMPANY";
        // page and offset default to 0 and 20 and are forwarded with the keyword to build the tree
        // node result.
        return buildResponse(contactService.getContactNodeSearch(getSessionUser(), EnumerationUtil.getNullable(ContactBookOwner.OwnerType.class, ownerTypeName), page, offset, name));
    }

    /** 회사 주소록 복사 */
    @RequestMapping(value = "/contact/company/{groupId}/copy", method = RequestMethod.POST)
    @ResponseBody
    public Response copyCompanyToPersonal(@PathVariable(value = "groupId") Long groupId, @RequestBody ContactRequestIds ids) {
        // Copies the chosen groups and contacts from company group groupId into the personal book;
        // no exception is mapped.
        contactService.copyCompanyToPersonal(getSessionUser(), groupId, ids.getGroupIds(), ids.getContactIds());
        return buildOkResponse();
    }

    /** 연락처 복사 */
    @RequestMapping(value = "/contact/type/{type}/copy", method = RequestMethod.POST)
    @ResponseBody
    public Response copyCotactByType(@PathVariable(value = "type") String type, @RequestBody ContactRequestIds ids) {
        try {
            // type is a raw path string; the deptId, group ids and contact ids all come from the
            // body.
            contactService.copyCotactByType(getSessionUser(), type, ids.getDeptId(), ids.getGroupIds(), ids.getContactIds());
        } catch(ExceedMaxContactCountException e) {
            // Only the contact limit is mapped, to EXCEED_CONTACT; other failures pass through
            // unchanged.
            throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT, e);
        }
        return buildOkResponse();
    }

    /**
     * 주소록 그룹 정보 조회
     *
     * @param groupId
     * @return
     */
    @RequestMapping(value = "/contact/group/{groupId}", method = RequestMethod.GET)
    @ResponseBody
    public Response getGroupInfo(@PathVariable("groupId") Long groupId) {
        // Looks up any group by id for the session user; the result is wrapped despite the plain
        // Response return type.
        ContactGroupModel model = contactService.getGroup(getSessionUserId(), groupId);
        return buildResponse(model);
    }

    /**
     * 조직 주소록 그룹 리스트 조회
     *
     * @return ResponseWrapper<List<ContactGroupModel>>
     */
    @RequestMapping(value = "/contact/dept/{deptId}/groups", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ContactGroupModel>> getDeptGroups(@PathVariable("deptId") Long deptId) {
        // Lists the groups of the given department for the session user id; no exception is
        // mapped.
        List<ContactGroupModel> models = contactService.getDeptGroups(getSessionUserId(), deptId);
        return buildResponse(models);
    }

    /**
     * 조직 주소록 연락처 리스트 조회
     *
     * @param type 주소록 타입
     * @param groupId 그룹 ID
     * @param deptId 부서 ID
     * @param initialConsonantPattern 초성 패턴
     * @param page 페이지 번호
     * @param offset 페이지 사이즈
     * @param property 정렬 프로퍼티
     * @param direction 정렬 방향
     * @return ResponseWrapper<PageModel<ContactModel>>
     */
    @RequestMapping(value = "/contact/contacts", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ContactModel>> getContacts(@RequestParam(value = "type", required = true)
                                                                String type,
                                                                @RequestParam(value = "groupId", required = false)
                                                                Long groupId,
                                                                @RequestParam(value = "deptId", required = false)
                                                                Long deptId,
                                                                @RequestParam(value = "initialConsonantPattern", required = false)
                                                                String initialConsonantPattern,
                                                                @RequestParam(value = "page", required = false, defaultValue = "0")
                                                                int page,
                                                                @RequestParam(value = "offset", required = false, defaultValue = "20")
                                                                int offset,
                                                                @RequestParam(value = "property", required = false, defaultValue = "name")
                                                                String property,
                                                                @RequestParam(value = "direction", required = false, defaultValue = "desc")
                                                                String direction) {

        // Enum valueOf needs an exact, case-sensitive constant name; an unknown type throws
        // IllegalArgumentException, which this handler does not catch.
        ContactBookOwner.OwnerType ownerType = ContactBookOwner.OwnerType.valueOf(type);
        // groupId and deptId are optional and forwarded as given, with the same paging and sort
        // defaults as the other list endpoints.
        PageModel<ContactModel> contacts = contactService.getContacts(getSessionUserId(), groupId, deptId, ownerType, initialConsonantPattern, page, offset, property, direction);
        return buildResponse(contacts);
    }
}
