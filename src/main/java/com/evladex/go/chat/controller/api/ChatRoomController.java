package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.domain.model.ChatRoomMemberModel;
import com.evladex.go.chat.domain.model.ChatRoomModel;
import com.evladex.go.chat.exception.LimitExceededException;
import com.evladex.go.chat.exception.NotRoomMemberException;
import com.evladex.go.chat.exception.UnavailableTargetException;
import com.evladex.go.chat.service.ChatRoomService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseCodeMessage;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.UserIntegrationService;
import com.evladex.go.core.util.SimpleData;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChatRoomController extends BaseChatRoomController {

    protected static final Logger logger = LoggerFactory.getLogger(ChatRoomController.class);

    @Autowired
    private ChatRoomService chatRoomService;
    @Autowired
    private UserIntegrationService userIntegrationService;

    /**
     * 그룹챗 방을 생성한다.
     * 
     * @param userSeq
     *            그룹챗 방 만드는 사용자 Seq (없으면 세션 사용자)
     * @param memberSeq
     *            그룹챗 멤버들의 Seq(Array)
     * @return roomSeq(그룹챗 Seq)
     * @throws BadRequestException
     *             그룹챗 제한 인원 초과 시
     */
    @PostMapping("/chat/rooms")
    public ResponseWrapper<SimpleData<Long>> createRoom(
            @RequestParam(required = false) Long userSeq,
            @RequestParam long[] memberSeq) {

        try {
            Long creatorSeq = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            ChatRoomModel chatRoom = chatRoomService.createRoom(creatorSeq, memberSeq);
            Long roomSeq = chatRoom.getRoomSeq();

            ResponseWrapper<SimpleData<Long>> result = new ResponseWrapper<>();
            result.setData(new SimpleData<Long>("roomSeq", roomSeq));
            return result;

        } catch (LimitExceededException e) {
            throw new BadRequestException(ExceptionMessageKey.LIMIT_EXCEEDS_MEMBERS, e);
        }
    }

    /**
     * 해당 그룹챗 멤버 리스트를 가져온다.
     * 
     * @param roomSeq
     *            그룹챗 Seq
     * @param userSeq
     *            그룹챗 멤버로 포함되는 유저의 Seq
     * @return 멤버리스트
     * @throws BadRequestException
     *             roomSeq가 유효하지 않을 시 ,userSeq가 해당 그룹챗 멤버가 아닐 시
     */
    @GetMapping("/chat/members/{roomSeq}")
    public ResponseWrapper<List<ChatRoomMemberModel>> getMembers(
            @PathVariable Long roomSeq,
            @RequestParam(required = false) Long userSeq) {
        try {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            List<ChatRoomMemberModel> members = chatRoomService.getMembers(userId, roomSeq);

            ResponseWrapper<List<ChatRoomMemberModel>> result = new ResponseWrapper<>();
            result.setResult(ResponseCodeMessage.OK);
            result.setData(members);
            return result;
        } catch (UnavailableTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_ROOM_SEQ, e);
        } catch (NotRoomMemberException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_MEMBER, e);
        }
    }

    /**
     * 지정한 멤버들을 해당 그룹챗에 초대한다.
     * 
     * @param roomSeq
     *            그룹챗 Seq
     * @param buddySeq
     *            초대할 멤버들의 Seq(Array)
     * @param userSeq
     *            초대하는 유저의 Seq
     * @throws BadRequestException
     *             해당 그룹챗방이 유효하지 않을 시 , 초대하는 유저가 방멤버가 아닐 시 , 그룹챗 제한 인원 초과 시
     */
    @PostMapping("/chat/members/{roomSeq}")
    public Response inviteMember(
            @PathVariable Long roomSeq,
            @RequestParam long[] buddySeq,
            @RequestParam(required = false) Long userSeq) {

        try {
            Long sessionUserId = getSessionUserId();
            Long userId = userIntegrationService.getActingUserId(sessionUserId, userSeq);
            chatRoomService.inviteMembers(sessionUserId, userId, roomSeq, buddySeq);
            return Response.createSuccessResponse();
        } catch (UnavailableTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_ROOM_SEQ, e);
        } catch (NotRoomMemberException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_MEMBER, e);
        } catch (LimitExceededException e) {
            throw new BadRequestException(ExceptionMessageKey.LIMIT_EXCEEDS_MEMBERS, e);
        }
    }

    /**
     * 해당 그룹챗방에서 나간다.
     * 
     * @param roomSeq
     *            그룹챗 Seq
     * @param userSeq
     *            나갈 유저의 Seq
     * @throws BadRequestException
     *             해당 그룹챗방이 유효하지 않을 시 , userSeq가 해당 그룹챗 멤버가 아닐 시
     */
    @DeleteMapping("/chat/members/{roomSeq}")
    public Response leaveRoom(
            @PathVariable Long roomSeq,
            @RequestParam(required = false) Long userSeq) {
        try {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            chatRoomService.leaveRoom(roomSeq, userId);
            return Response.createSuccessResponse();
        } catch (UnavailableTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_ROOM_SEQ, e);
        } catch (NotRoomMemberException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_MEMBER, e);
        }
    }

    /**
     * 그룹챗에서 다른 멤버를 퇴장시킨다.
     * 
     * @param roomSeq
     *            그룹챗 Seq
     * @param userSeq
     *            퇴장시키는 유저의 Seq
     * @param targetUserSeq
     *            퇴장시킬 멤버 Seq
     * @throws BadRequestException
     *             roomSeq가 유효하지 않을 시 , userSeq나 targetUserSeq가 해당 그룹챗 멤버가 아닐 시
     */
    @DeleteMapping("/chat/members/{roomSeq}/kickout")
    public Response leaveRoomAnother(
            @PathVariable Long roomSeq,
            @RequestParam(required = false) Long userSeq,
            @RequestParam Long targetUserSeq) {
        try {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            chatRoomService.kickoutRoom(roomSeq, userId, targetUserSeq);
            return Response.createSuccessResponse();
        } catch (UnavailableTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_ROOM_SEQ, e);
        } catch (NotRoomMemberException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_MEMBER, e);
        }
    }

    /**
     * 선택한 메시지(messageId)를 공지로 등록한다.
     * 
     * @param roomSeq
     *            그룹챗 Seq
     * @param userSeq
     *            공지를 등록하려는 유저 Seq
     * @param messageId
     *            선택한 메시지 Id
     * @throws BadRequestException
     *             roomSeq가 유효하지 않을 시 , userSeq가 해당 그룹챗 멤버가 아닐 시
     */
    @PutMapping("/chat/notice/{roomSeq}")
    public ResponseWrapper<SimpleData<Long>> registerNotice(
            @PathVariable Long roomSeq,
            @RequestParam long messageId,
            @RequestParam(required = false) Long userSeq) {
        try {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            Long chatRoomNoticeId = chatRoomService.registerNotice(userId, roomSeq, messageId);
            ResponseWrapper<SimpleData<Long>> result = new ResponseWrapper<>();

            if (Objects.nonNull(chatRoomNoticeId)) {
                result.setData(new SimpleData<Long>("chatRoomNoticeId", chatRoomNoticeId));
            }

            return result;
        } catch (UnavailableTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_ROOM_SEQ, e);
        } catch (NotRoomMemberException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_MEMBER, e);
        }
    }

    /**
     * Pin을 설정한다.
     * 
     * @param userSeq
     *            Pin을 설정하고 싶은 유저 Seq
     * @param roomSeq
     *            PIN 설정 대상 ROOM SEQ
     * @param roomType
     *            방 타입
     * @return PIN 설정한 ID
     */
    @PutMapping("/chat/attachpin/{roomSeq}")
    public ResponseWrapper<SimpleData<Long>> attachPin(
            @PathVariable Long roomSeq,
            @RequestParam(required = false) String roomType,
            @RequestParam(required = false) Long userSeq) {

        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
        Long resultRoomId = chatRoomService.attachPin(userId, roomSeq, roomType);
        ResponseWrapper<SimpleData<Long>> result = new ResponseWrapper<>();

        if (Objects.nonNull(resultRoomId)) {
            result.setData(new SimpleData<Long>("roomId", resultRoomId));
        }
        return result;
    }

    /**
     * Pin을 해제한다.
     * 
     * @param userSeq
     *            Pin을 해제하고 싶은 유저 Seq
     * @param roomSeq
     *            PIN 해제 대상 ROOM SEQ
     * @param roomType
     *            방 타입
     * @return PIN 해제한 ID
     */
    @PutMapping("/chat/detachpin/{roomSeq}")
    public ResponseWrapper<SimpleData<Long>> detachPin(
            @PathVariable Long roomSeq,
            @RequestParam(required = false) String roomType,
            @RequestParam(required = false) Long userSeq) {

        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
        Long resultRoomId = chatRoomService.detachPin(userId, roomSeq, roomType);
        ResponseWrapper<SimpleData<Long>> result = new ResponseWrapper<>();

        if (Objects.nonNull(resultRoomId)) {
            result.setData(new SimpleData<Long>("roomId", resultRoomId));
        }
        return result;
    }

}
