package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.MailSenderModel;
import com.evladex.go.mail.domain.model.ExternalMailModel;
import com.evladex.go.mail.domain.model.MailAutoReplyModel;
import com.evladex.go.mail.domain.model.MailDefineForwardModel;
import com.evladex.go.mail.domain.model.MailFilterApplyModel;
import com.evladex.go.mail.domain.model.MailFilterCondModel;
import com.evladex.go.mail.domain.model.MailFilterModel;
import com.evladex.go.mail.domain.model.MailForwardModel;
import com.evladex.go.mail.domain.model.MailForwardSimpleModel;
import com.evladex.go.mail.domain.model.MailSpamModel;
import com.evladex.go.mail.domain.model.MailVcardModel;
import com.evladex.go.mail.domain.model.SignDataModel;
import com.evladex.go.mail.domain.model.SignModel;
import com.evladex.go.mail.domain.model.SignSettingModel;
import com.evladex.go.mail.domain.model.WcfLastRcptModel;
import com.evladex.go.mail.domain.model.WcfUserInfoEtcModel;
import com.evladex.go.mail.model.ExternalMailListModel;
import com.evladex.go.mail.model.MailFolderBackupModel;
import com.evladex.go.mail.model.MailFolderManageModel;
import com.evladex.go.mail.model.WcfPop3Model;
import com.evladex.go.mail.service.MailFolderWebService;
import com.evladex.go.mail.service.MailSettingWebService;

import java.util.List;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Settings endpoints for the signed-in mail user. Every handler gets the user from
 * getSessionUserId() or getImapAccessModel() and never from a request parameter. GET paths read.
 * POST paths write and answer with buildOkResponse().
 */
@Controller
public class MailSettingController extends BaseMailController {

    /**
     * Handles settings kept per user id: basic options, recipients, signatures, auto reply,
     * filters, spam, vCard, forwarding and external accounts.
     */
    @Autowired
    private MailSettingWebService mailSettingWebService;

    /**
     * Handles folder operations. The backup calls below are keyed by the IMAP access model alone,
     * not by the user id.
     */
    @Autowired
    private MailFolderWebService mailFolderWebService;

    /**
     * 사용자 정보를 반환
     *
     * @return 사용자 기타정보
     */
    @RequestMapping(value = "/mail/setting/basic", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<WcfUserInfoEtcModel> userInfoEtc() {
        return buildResponse(mailSettingWebService.getUserInfoEtc(getSessionUserId()));
    }

    /**
     * 사용자 정보를 저장
     *
     * @param infoEtcModel 사용자 기타 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/basic", method = RequestMethod.POST)
    @ResponseBody
    public Response saveUserInfoEtc(@RequestBody WcfUserInfoEtcModel infoEtcModel) {
        mailSettingWebService.saveUserInfoEtc(getSessionUserId(), infoEtcModel);
        return buildOkResponse();
    }

    /**
     * 읽기 모드 설정
     *
     * @param readMode 설정값
     * @return 결과 메시지
     */
    @RequestMapping(value = "/mail/setting/basic/readmode", method = RequestMethod.POST)
    @ResponseBody
    public Response userInfoReadMode(@RequestParam("readMode") String readMode) {
        mailSettingWebService.saveUserInfoReadMode(getSessionUserId(), readMode);
        return buildOkResponse();
    }

    /**
     * 페이지 표시 개수 선택
     *
     * @param pageBase 설정값
     * @return 결과 메시지
     */
    @RequestMapping(value = "/mail/setting/basic/pagebase", method = RequestMethod.POST)
    @ResponseBody
    public Response userInfoPageBase(@RequestParam("pageBase") Long pageBase) {
        // pageBase is required by default and bound as a Long. A missing or non-numeric value
        // fails binding, so the service is never called. The same holds for term below.
        mailSettingWebService.saveUserInfoPageBase(getSessionUserId(), pageBase);
        return buildOkResponse();
    }

    /**
     * 자동저장 설정
     *
     * @param term 설정값
     * @return 결과 메시지
     */
    @RequestMapping(value = "/mail/setting/basic/autosave", method = RequestMethod.POST)
    @ResponseBody
    public Response userInfoAutoSave(@RequestParam("term") Long term) {
        mailSettingWebService.saveUserInfoAutoSave(getSessionUserId(), term);
        return buildOkResponse();
    }

    /**
     * 받는사람 목록을 반환
     *
     * @param page 조회할 페이지
     * @return 받는사람 목록
     */
    @RequestMapping(value = "/mail/setting/lastrcpt/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<String>> lastRcptList(@RequestParam(value = "page", required = false, defaultValue = "0") int page) {
        // page defaults to 0 when omitted, and a value that is not an int fails binding. This path
        // returns plain strings. The one below calls the one-argument overload and returns
        // WcfLastRcptModel objects.
        return buildResponse(mailSettingWebService.getLastRcptList(getSessionUserId(), page));
    }

    /**
     * 받는 사람 목록을 반환
     *
     * @return 받는 사람 목록
     */
    @RequestMapping(value = "/mail/setting/lastrcpt", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<WcfLastRcptModel>> lastRcptModelList() {
        return buildResponse(mailSettingWebService.getLastRcptList(getSessionUserId()));
    }

    /**
     * 받는 사람 목록에서 받는 사람을 삭제
     *
     * @param seqList 선택된 받는 사람 목록
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/lastrcpt", method = RequestMethod.POST)
    @ResponseBody
    public Response deleteLastRcpt(@RequestParam(value = "rcptSeqList", required = true) List<Long> seqList) {
        // rcptSeqList is required. Spring binds it from repeated parameters or from one
        // comma-separated value, e.g. rcptSeqList=3,7 gives [3, 7]. If it is absent, the request
        // is rejected before anything is deleted.
        mailSettingWebService.deleteLastRcptList(getSessionUserId(), seqList);
        return buildOkResponse();
    }

    /**
     * 서명 설정 정보를 반환
     *
     * @return 서명 설정 정보
     */
    @RequestMapping(value = "/mail/setting/sign", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<SignSettingModel> sign() {
        return buildResponse(mailSettingWebService.getSign(getSessionUserId()));
    }

    /**
     * 서명 설정 정보를 저장
     *
     * @param signUse     서명 사용 여부
     * @param signOutside 외부 메일 서명 사용 여부
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/sign", method = RequestMethod.POST)
    @ResponseBody
    public Response saveSign(@RequestParam(value = "signUse", required = true) boolean signUse,
                             @RequestParam(value = "signOutside", required = false) boolean signOutside) {
        // signOutside is optional but a primitive boolean. Spring binds an absent value to false,
        // so a save without it always stores false for that flag.
        mailSettingWebService.saveSign(getSessionUserId(), signUse, signOutside);
        return buildOkResponse();
    }

    /**
     * 서명 목록을 반환
     *
     * @return 서명 목록
     */
    @RequestMapping(value = "/mail/setting/sign/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SignModel>> signDataList() {
        return buildResponse(mailSettingWebService.getSignDataList(getSessionUserId()));
    }

    /**
     * 선택된 서명 정보를 반환
     *
     * @param signSeq 서명 SEQ
     * @return 서명 상세정보
     */
    @RequestMapping(value = "/mail/setting/sign/data", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<SignDataModel> saveSignData(@RequestParam(value = "signSeq", required = true) long signSeq) {
        // This is a read-only GET. It shares its Java name with the POST handler below. Spring
        // routes by path and method, so the two never clash.
        return buildResponse(mailSettingWebService.getSignData(getSessionUserId(), signSeq));
    }

    /**
     * 서명 정보를 저장
     *
     * @param signDataModel 서명 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/sign/data", method = RequestMethod.POST)
    @ResponseBody
    public Response saveSignData(@RequestBody SignDataModel signDataModel) {
        mailSettingWebService.saveSignData(getSessionUserId(), signDataModel);
        return buildOkResponse();
    }

    /**
     * 선택된 서명 삭제
     *
     * @param signSeq 서명 SEQ
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/sign/data/delete", method = RequestMethod.POST)
    @ResponseBody
    public Response deleteSignData(@RequestParam(value = "signSeq", required = true) long signSeq) {
        // Deletes one signature by its seq. Use /sign/data/delete/all to remove every signature of
        // the user.
        mailSettingWebService.deleteSignData(getSessionUserId(), signSeq);
        return buildOkResponse();
    }

    /**
     * 서명의 전체를 삭제
     *
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/sign/data/delete/all", method = RequestMethod.POST)
    @ResponseBody
    public Response deleteAllSignData() {
        mailSettingWebService.deleteAllSignData(getSessionUserId());
        return buildOkResponse();
    }

    /**
     * 서명을 기본서명으로 설정
     *
     * @param signSeq 기본서명을 설정하는 서명 SEQ
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/sign/default", method = RequestMethod.POST)
    @ResponseBody
    public Response signDefault(@RequestParam(value = "signSeq", required = true) long signSeq) {
        mailSettingWebService.setSignDefault(getSessionUserId(), signSeq);
        return buildOkResponse();
    }

    /**
     * 서명의 내용을 반환
     *
     * @param signSeq 서명 SEQ
     * @return 서명 내용
     */
    @RequestMapping(value = "/mail/setting/sign/content", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<String> signContent(@RequestParam(value = "signSeq", required = true) long signSeq) {
        // Mapped to POST although it only reads, so a GET to this path is not routed here.
        return buildResponse(mailSettingWebService.getSignDataContent(getSessionUserId(), signSeq));
    }

    /**
     * 외부계정 발신인 메일주소 리스트
     *
     * @return 외부 계정 정보
     */
    @RequestMapping(value = "/mail/setting/sender/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MailSenderModel>> senderList() {
        return buildResponse(mailSettingWebService.getMailSenderList(getSessionUserId()));
    }

    /**
     * 자동 응답 정보를 반환
     *
     * @return 자동 응답 정보
     */
    @RequestMapping(value = "/mail/setting/autoreply", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailAutoReplyModel> autoReply() {
        return buildResponse(mailSettingWebService.getAutoReply(getSessionUserId()));
    }

    /**
     * 자동 응답 정보를 저장
     *
     * @param autoReplyModel 자동응답 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/autoreply", method = RequestMethod.POST)
    @ResponseBody
    public Response saveAutoReply(@RequestBody MailAutoReplyModel autoReplyModel) {
        mailSettingWebService.saveAutoReply(getSessionUserId(), autoReplyModel);
        return buildOkResponse();
    }

    /**
     * 메일 폴더 관리 페이지 모델 조회(메일폴더 리스트, 폴더 백업 상태)
     *
     * @return 폴더 관리 페이지 모델 객체
     */
    @RequestMapping(value = "/mail/setting/folder", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailFolderManageModel> folderManage() {
        // Built from two separate service calls. The folder list needs both the user id and IMAP
        // access. The backup status needs IMAP access only.
        MailFolderManageModel mailFolderManageModel = new MailFolderManageModel();
        mailFolderManageModel.setFolderListModel(mailFolderWebService.getAllMailFolderWithAgingInfo(getSessionUserId(), getImapAccessModel()));
        mailFolderManageModel.setBackupModel(mailFolderWebService.getFolderBackupStatus(getImapAccessModel()));
        return buildResponse(mailFolderManageModel);
    }

    /**
     * 메일 보관 설정
     *
     * @param folderName 보관 설정하려는 메일폴더명
     * @param agingDay   보관 일수
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/folder/aging", method = RequestMethod.POST)
    @ResponseBody
    public Response folderAging(@RequestParam(value = "folderName", required = true) String folderName,
                                @RequestParam(value = "agingDay", required = true) Long agingDay) {
        // Both parameters are required, so a missing folder name or day count stops the call
        // before the folder is changed.
        mailFolderWebService.changeFolderAgingDay(getSessionUserId(), folderName, agingDay);
        return buildOkResponse();
    }

    /**
     * 파일로 백업
     *
     * @param folderName 백업할 폴더
     * @return 백업결과
     */
    @RequestMapping(value = "/mail/setting/folder/backup/start", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailFolderBackupModel> folderBackupStart(@RequestParam(value = "folderName", required = true) String folderName) {
        // Starts a backup of one folder and returns its model. Progress is read through
        // /backup/status, and the file is fetched through /backup/download or removed through
        // /backup/delete. None of these carry a backup id, so they act on whatever backup the IMAP
        // access model leads the service to.
        return buildResponse(mailFolderWebService.startFolderBackup(getImapAccessModel(), folderName));
    }

    /**
     * 메일 폴더 백업 상태 조회
     *
     * @return 폴더 백업 상태 객체 Json
     */
    @RequestMapping(value = "/mail/setting/folder/backup/status", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailFolderBackupModel> folderBackupStatus() {
        return buildResponse(mailFolderWebService.getFolderBackupStatus(getImapAccessModel()));
    }

    /**
     * 백업파일 삭제
     *
     * @return 삭제 결과
     */
    @RequestMapping(value = "/mail/setting/folder/backup/delete", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailFolderBackupModel> folderBackupDelete() {
        return buildResponse(mailFolderWebService.deleteFolderBackup(getImapAccessModel()));
    }

    /**
     * 백업파일 다운로드
     *
     * @param request      request
     * @param httpResponse response
     */
    @RequestMapping(value = "/mail/setting/folder/backup/download", method = RequestMethod.GET)
    public void folderBackupDownload(HttpServletRequest request, HttpServletResponse httpResponse) {
        // There is no @ResponseBody and the return is void. Because the handler takes
        // HttpServletResponse, Spring treats the response as already handled, and the service
        // writes the download straight to it.
        mailFolderWebService.downloadFolderBackup(getImapAccessModel(), request, httpResponse);
    }

    /**
     * 메일 필터 정보를 반환
     *
     * @return 필터 정보
     */
    @RequestMapping(value = "/mail/setting/filter", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailFilterModel> filter() {
        return buildResponse(mailSettingWebService.getFilter(getSessionUserId()));
    }

    /**
     * 메일 필터를 저장
     *
     * @param mailFilterCondModel 필터 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/filter", method = RequestMethod.POST)
    @ResponseBody
    public Response saveFilter(@RequestBody MailFilterCondModel mailFilterCondModel) {
        // Saves one condition model. A single condition is read back through /filter/cond by
        // condSeq, while /filter returns the whole filter model.
        mailSettingWebService.saveFilter(getSessionUserId(), mailFilterCondModel);
        return buildOkResponse();
    }

    /**
     * 기존 메일에 필터 적용
     *
     * @param mailFilterApplyModel 선택된 필터 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/filter/apply", method = RequestMethod.POST)
    @ResponseBody
    public Response filterApply(@RequestBody MailFilterApplyModel mailFilterApplyModel) {
        // Applies the filters named in the model to mail already stored. This is a separate call
        // from saving a filter.
        mailSettingWebService.applyFilter(getSessionUserId(), mailFilterApplyModel);
        return buildOkResponse();
    }

    /**
     * 필터정보를 반환
     *
     * @param condSeq 필터 SEQ
     * @return 설정된 필터정보
     */
    @RequestMapping(value = "/mail/setting/filter/cond", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailFilterCondModel> filterCond(@RequestParam(value = "condSeq", required = true) Long condSeq) {
        return buildResponse(mailSettingWebService.getFilterCond(getSessionUserId(), condSeq));
    }

    /**
     * 필터 삭제
     *
     * @param condSeqs 삭제하려는 필터 ID 목록
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/filter/delete", method = RequestMethod.POST)
    @ResponseBody
    public Response deletefilter(@RequestParam(value = "condSeqs", required = true) Long[] condSeqs) {
        // condSeqs binds like rcptSeqList above, from repeated or comma-separated values. It is
        // required, so an absent list never reaches deleteFilters.
        mailSettingWebService.deleteFilters(getSessionUserId(), condSeqs);
        return buildOkResponse();
    }

    /**
     * 정크메일 정보를 반환
     *
     * @return 정크메일 정보
     */
    @RequestMapping(value = "/mail/setting/spam", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailSpamModel> getSpamInfo() {
        return buildResponse(mailSettingWebService.getSpamInfo(getSessionUserId()));
    }

    /**
     * 정크메일 정보를 저장
     *
     * @param mailSpamModel 정크메일 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/spam", method = RequestMethod.POST)
    @ResponseBody
    public Response saveSpamInfo(@RequestBody MailSpamModel mailSpamModel) {
        mailSettingWebService.saveSpamInfo(getSessionUserId(), mailSpamModel);
        return buildOkResponse();
    }

    /**
     * vCard 정보 반환
     *
     * @return vCard 정보
     */
    @RequestMapping(value = "/mail/setting/vcard", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailVcardModel> getVcardInfo() {
        return buildResponse(mailSettingWebService.getVcardInfo(getSessionUserId()));
    }

    /**
     * vCard 정보를 저장
     *
     * @param mailVcardModel vCard 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/vcard", method = RequestMethod.POST)
    @ResponseBody
    public Response saveVcardInfo(@RequestBody MailVcardModel mailVcardModel) {
        mailSettingWebService.saveVcardInfo(getSessionUserId(), mailVcardModel);
        return buildOkResponse();
    }

    /**
     * 전달 정보를 반환
     *
     * @return 전달 정보
     */
    @RequestMapping(value = "/mail/setting/forward", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailForwardModel> getForwardInfo() {
        return buildResponse(mailSettingWebService.getForwardInfo(getSessionUserId()));
    }

    /**
     * 전달 정보를 저장
     *
     * @param mailForwardSimpleModel 전달 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/forward", method = RequestMethod.POST)
    @ResponseBody
    public Response saveForwardInfo(@RequestBody MailForwardSimpleModel mailForwardSimpleModel) {
        // Saves the general forwarding settings. Designated forwarding is saved separately through
        // /forward/ext with its own model.
        mailSettingWebService.saveAllForwardInfo(getSessionUserId(), mailForwardSimpleModel);
        return buildOkResponse();
    }

    /**
     * 지정 전달 정보를 저장
     *
     * @param mailDefineForwardModel 지정 전달 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/forward/ext", method = RequestMethod.POST)
    @ResponseBody
    public Response saveDefineForwardInfo(@RequestBody MailDefineForwardModel mailDefineForwardModel) {
        mailSettingWebService.saveDefineForwardInfo(getSessionUserId(), mailDefineForwardModel);
        return buildOkResponse();
    }

    /**
     * 외부 메일 계정 목록을 반환
     *
     * @return 외부 계정 목록
     */
    @RequestMapping(value = "/mail/setting/extmails", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ExternalMailListModel> getExtMailList() {
        return buildResponse(mailSettingWebService.getExtMailList(getSessionUserId()));
    }

    /**
     * 외부 메일 계정을 저장
     *
     * @param externalMailModel 외부 메일 계정 정보
     * @return 성공 여부
     * @throws javax.mail.MessagingException 메일 처리 예외
     */
    @RequestMapping(value = "/mail/setting/extmail", method = RequestMethod.POST)
    @ResponseBody
    public Response saveExtMail(@RequestBody ExternalMailModel externalMailModel) throws MessagingException {
        // This is the only handler here that declares a checked exception. A MessagingException
        // from the service leaves this method unhandled and goes to Spring's exception handling.
        mailSettingWebService.saveExtMail(getSessionUserId(), externalMailModel);
        return buildOkResponse();
    }

    /**
     * 외부 메일 계정 정보를 반환
     *
     * @param pop3Host 외부계정 host
     * @param pop3Id   외부계정 ID
     * @return 외부 계정 정보
     */
    @RequestMapping(value = "/mail/setting/extmail", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<WcfPop3Model> getExtMail(@RequestParam("pop3Host") String pop3Host, @RequestParam("pop3Id") String pop3Id) {
        // Both pop3Host and pop3Id are required, and the pair is passed together as the key of the
        // account to look up.
        return buildResponse(mailSettingWebService.getExtMail(getSessionUserId(), pop3Host, pop3Id));
    }

    /**
     * 외부계정 삭제
     *
     * @param externalMailModel 외부계정 정보
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/extmail/delete", method = RequestMethod.POST)
    @ResponseBody
    public Response deleteExtMail(@RequestBody ExternalMailModel externalMailModel) {
        // Unlike getExtMail, the account to delete arrives as a JSON body rather than as query
        // parameters.
        mailSettingWebService.deleteExtMail(getSessionUserId(), externalMailModel);
        return buildOkResponse();
    }

    /**
     * 외부계정 전체 삭제
     *
     * @return 성공 여부
     */
    @RequestMapping(value = "/mail/setting/extmail/delete/all", method = RequestMethod.POST)
    @ResponseBody
    public Response deleteAllExtMail() {
        mailSettingWebService.deleteAllExtMail(getSessionUserId());
        // Removes every external account of the session user in one call.
        return buildOkResponse();
    }
}
