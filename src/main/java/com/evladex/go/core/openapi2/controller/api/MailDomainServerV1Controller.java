/*
 * Serves server-side REST endpoints for mail domains, each delegating to MailDomainOpenApiService
 * with the requester's accountId as the last argument. The read, update and delete endpoints catch
 * the service's NotFoundEntityException and rethrow it wrapped in the common NotFoundException.
 * The list and create endpoints pass service results and exceptions through untouched. Responses
 * are the service's view models: one domain, a PageModel of them for the list, or the strings that
 * deletion returns.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundEntityException;
import com.evladex.go.mail.openapi2.model.MailDomainCreateV1Model;
import com.evladex.go.mail.openapi2.model.MailDomainUpdateV1Model;
import com.evladex.go.mail.openapi2.model.MailDomainViewV1Model;
import com.evladex.go.mail.openapi2.service.MailDomainOpenApiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "08.시스템 관리 - 서버용 메일 도메인 API")
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("mailDomainOpenApiService")))
public class MailDomainServerV1Controller extends OpenApi2V1Controller {

    private static final Logger log = LoggerFactory.getLogger(MailDomainServerV1Controller.class);

    // Filled through the Lombok constructor, whose parameter name is fixed by the
    // ConstructorProperties annotation to match this field.
    private final MailDomainOpenApiService mailDomainOpenApiService;

    @ApiOperation(value = "도메인 조회",
            notes = "mailDomainSeq에 해당하는 도메인의 상세정보를 조회합니다.")
    @RequestMapping(value = "/server/system/domain/{mailDomainSeq}", method = RequestMethod.GET)
    public MailDomainViewV1Model getDomain(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam(value = "도메인 아이디", required = true)
            @PathVariable(value = "mailDomainSeq") Long mailDomainSeq) {

        try {
            // The domain id comes first and accountId last, the same ordering as every other
            // service call in this class.
            return mailDomainOpenApiService.getMailDomain(mailDomainSeq,accountId);
        } catch (NotFoundEntityException e) {
            throw new NotFoundException(e);
        }
    }

    // keyword is optional with no default, so it reaches the service as null when absent, while
    // page and offset are primitives with defaults; a request with only accountId=7 calls
    // getDomainList(0, 20, null, 7). offset is documented as the number of entries per page.
    @RequestMapping(value = "/server/system/domains", method = RequestMethod.GET)
    @ApiOperation(value = "도메인 목록 조회", notes = "도메인 목록을 조회합니다.")
    public PageModel<MailDomainViewV1Model> getDomains(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam(value = "검색어")
            @RequestParam(required = false) String keyword,
            @ApiParam(value = "페이지", example = "0")
            @RequestParam(required = false, defaultValue = "0") int page,
            @ApiParam(value = "1페이지당 목록 수", example = "20")
            @RequestParam(required = false, defaultValue = "20") int offset) {

        return mailDomainOpenApiService.getDomainList(page, offset, keyword,accountId);
    }

    @ApiOperation(value = "도메인 생성",
            notes = "도메인을 생성합니다.\n\n" +
                    "중복된 도메인이 있는경우 생성할 수 없습니다.")
    @RequestMapping(value = "/server/system/domain", method = RequestMethod.POST)
    public MailDomainViewV1Model createDomain(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @RequestBody MailDomainCreateV1Model mailDomainModel) {

            // No exception mapping here: the duplicate-domain rule in the notes is enforced by the
            // service, and whatever it throws reaches the caller unchanged.
            return mailDomainOpenApiService.createDomain(mailDomainModel,accountId);

    }

    @ApiOperation(value = "도메인 수정",
            notes = "mailDomainSeq에 해당하는 도메인을 수정합니다.\n\n" +
                    "중복된 도메인이 있는경우 수정할 수 없습니다.\n\n" +
                    "가상도메인, 사용자 가상도메인의 값이 없을 경우 빈값으로 수정되게 됩니다.")
    @RequestMapping(value = "/server/system/domain/{mailDomainSeq}", method = RequestMethod.PUT)
    public MailDomainViewV1Model updateDomain(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam(value = "도메인 아이디", required = true)
            @PathVariable("mailDomainSeq") Long mailDomainSeq,
            @RequestBody MailDomainUpdateV1Model mailDomainModel) {
        try {
            // Per the notes, virtual-domain fields left out of the body are saved as empty values,
            // so clients must resend them to keep them.
            return mailDomainOpenApiService.updateDomain(mailDomainSeq, mailDomainModel, accountId);
        } catch (NotFoundEntityException e) {
            throw new NotFoundException(e);
        }
    }

    @ApiOperation(value = "도메인 삭제",
            notes = "도메인 아이디의 리스트에 해당 도메인을 삭제합니다.")
    @RequestMapping(value = "/server/system/domains", method = RequestMethod.DELETE)
    public List<String> deleteDomains(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @RequestBody List<Long> deleteIds) {
        try {
            // The strings the service returns are sent back as-is; any NotFoundEntityException
            // surfaces as a NotFoundException for the whole call.
            return mailDomainOpenApiService.deleteDomains(deleteIds, accountId);
        } catch (NotFoundEntityException e) {
            throw new NotFoundException(e);
        }
    }
}
