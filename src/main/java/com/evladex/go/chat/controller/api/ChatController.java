/*
 * Serves the chat HTTP endpoints: sending messages to buddies, rooms and pubsub targets, marking
 * messages read, renaming rooms, switching push, managing the roster and deleting messages, with
 * all real work done by the chat services. Most handlers first resolve an acting user id from the
 * session user id and the optional userSeq parameter through UserIntegrationService, then call
 * ChatService or ChatWebService. Buddy endpoints turn a buddySeq into a single-type room with
 * getSingleTypeRoomOrCreateIfNotExist, so reading, renaming or switching push for a buddy can
 * create that room first. Most state-changing handlers lock the object returned by
 * getSessionUser(), so concurrent calls that get the same object run one after another.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.domain.model.ChatRoomModel;
import com.evladex.go.chat.domain.model.SendPubsubCircleMessageModel;
import com.evladex.go.chat.service.ChatRoomService;
import com.evladex.go.chat.service.ChatService;
import com.evladex.go.chat.service.ChatWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseCodeMessage;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.service.UserIntegrationService;
import com.evladex.go.core.util.SimpleData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChatController extends ApiController {
    /**
     * Key under which every send endpoint puts the new message id in the SimpleData payload, so
     * clients always read it under the same name.
     */
    private static final String messageIdKey = "messageId";

    @Autowired private ChatService chatService;
    @Autowired private ChatRoomService chatRoomService;
    @Autowired private ChatWebService chatWebService;
    /**
     * Turns the session user id plus an optional userSeq into the user id the chat services act
     * for; the read, rename, push, delete and unread handlers all go through it.
     */
    @Autowired private UserIntegrationService userIntegrationService;

    /**
     * Sends to the one-to-one room with buddySeq. The resolved userId is used only to find or
     * create the room; the send itself receives the session user id and the raw userSeq rather
     * than userId.
     */
    @PostMapping(value = "/chat/buddies/{buddySeq}")
    public ResponseWrapper<SimpleData<Long>> sendMessageToBuddy(@PathVariable Long buddySeq, @RequestParam(required = false) Long userSeq,
                                        @RequestParam(required = false) String cmid, @RequestParam(required = false) String message,
                                        @RequestParam(required = false) String resource, @RequestParam(required = false) String cryptAttachText) {
        ResponseWrapper<SimpleData<Long>> result;
        // The lock covers the room lookup or creation and the send together, so two overlapping
        // requests that lock the same object do the whole sequence one after another.
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);

            // The room is created if it does not exist yet, so the first message to a new buddy
            // needs no separate room setup call.
            ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
            Long messageId = chatWebService.sendMessageToRoom(getSessionUserId(), room.getRoomSeq(), userSeq, cmid, message, resource, cryptAttachText);

            result = new ResponseWrapper<>();
            // A null id from the service leaves data unset while the wrapper is still returned; an
            // id of 1234 yields a SimpleData with key messageId and value 1234.
            if (messageId != null) {
                result.setData(new SimpleData(messageIdKey, messageId));
            }
        }
        return result;
    }

    /**
     * Unlike the buddy variant, roomSeq is passed straight through and no room is created here.
     */
    @PostMapping(value = "/chat/rooms/{roomSeq}")
    public ResponseWrapper<SimpleData<Long>> sendMessageToRoom(@PathVariable Long roomSeq, @RequestParam(required = false) Long userSeq,
                                       @RequestParam(required = false) String cmid, @RequestParam(required = false) String message,
                                       @RequestParam(required = false) String resource, @RequestParam(required = false) String cryptAttachText) {
        ResponseWrapper<SimpleData<Long>> result;
        synchronized (getSessionUser()) {
            Long messageId = chatWebService.sendMessageToRoom(getSessionUserId(), roomSeq, userSeq, cmid, message, resource, cryptAttachText);
            result = new ResponseWrapper<>();
            if (messageId != null) {
                result.setData(new SimpleData(messageIdKey, messageId));
            }
        }
        return result;
    }

    /**
     * targetSeq is required, so Spring rejects a request without it before this method runs; the
     * other fields may arrive as null and are passed on unchanged.
     */
    @PostMapping(value = "/chat/pubsubs")
    public ResponseWrapper<SimpleData<Long>> sendMessageToPubsub(@RequestParam(required = true) long[] targetSeq, @RequestParam(required = false) Long userSeq,
                                          @RequestParam(required = false) String message, @RequestParam(required = false) String resource,
                                          @RequestParam(required = false) String cryptAttachText) {
        ResponseWrapper<SimpleData<Long>> result;
        synchronized (getSessionUser()) {
            Long messageId = chatWebService.sendMessageToPubsub(getSessionUserId(), targetSeq, userSeq, message, resource, cryptAttachText);
            result = new ResponseWrapper<>();
            if (messageId != null) {
                result.setData(new SimpleData(messageIdKey, messageId));
            }
        }
        return result;
    }

    /**
     * Both target arrays are optional and are handed to the service as received, possibly null.
     */
    @PostMapping(value = "/chat/pubsubs/external")
    public ResponseWrapper<SimpleData<Long>> sendMessageToPubsubExt(@RequestParam(required = false) String[] targetEmpNo, @RequestParam(required = false) String[] targetLoginId,
                                         @RequestParam(required = false) Long userSeq, @RequestParam(required = false) String message,
                                         @RequestParam(required = false) String resource, @RequestParam(required = false) String cryptAttachText) {
        ResponseWrapper<SimpleData<Long>> result;
        synchronized (getSessionUser()) {
            Long messageId = chatWebService.sendMessageToPubsubExt(getSessionUserId(), targetEmpNo, targetLoginId, userSeq, message, resource, cryptAttachText);
            result = new ResponseWrapper<>();
            if (messageId != null) {
                result.setData(new SimpleData(messageIdKey, messageId));
            }
        }
        return result;
    }

    /**
     * Takes its parameters as a JSON request body bound to SendPubsubCircleMessageModel instead of
     * the form parameters the other send endpoints use.
     */
    @PostMapping(value = "/chat/pubsubs/circle")
    public ResponseWrapper<SimpleData<Long>> sendMessageToPubsubCircle(@RequestBody SendPubsubCircleMessageModel param) {
        ResponseWrapper<SimpleData<Long>> result;
        synchronized (getSessionUser()) {
            Long messageId = chatWebService.sendMessageToPubsubCircle(getSessionUserId(), param);
            result = new ResponseWrapper<>();
            if (messageId != null) {
                result.setData(new SimpleData(messageIdKey, messageId));
            }
        }
        return result;
    }

    /**
     * Marks messageId read in the buddy room for the acting user; like sending, this creates the
     * room if it is absent.
     */
    @PutMapping(value = "/chat/buddies/{buddySeq}/{messageId}")
    public Response readBuddyMessage(@PathVariable Long buddySeq, @PathVariable Long messageId, @RequestParam(required = false) Long userSeq) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);

            ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
            chatService.readRoomMessage(userId, room.getRoomSeq(), messageId);
        }
        return Response.createSuccessResponse();
    }

    /**
     * Same room resolution as readBuddyMessage, but delegates to readRoomMessageBefore with that
     * room and message id.
     */
    @PutMapping(value = "/chat/buddies/{buddySeq}/{messageId}/before")
    public Response readBuddyMessageBefore(@PathVariable Long buddySeq, @PathVariable Long messageId, @RequestParam(required = false) Long userSeq) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);

            ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
            chatService.readRoomMessageBefore(userId, room.getRoomSeq(), messageId);
        }
        return Response.createSuccessResponse();
    }

    /**
     * Read marking for a known room id; no room lookup or creation happens.
     */
    @PutMapping(value = "/chat/rooms/{roomSeq}/{messageId}")
    public Response readRoomMessage(@PathVariable Long roomSeq, @PathVariable Long messageId, @RequestParam(required = false) Long userSeq) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            chatService.readRoomMessage(userId, roomSeq, messageId);
        }
        return Response.createSuccessResponse();
    }

    @PutMapping(value = "/chat/rooms/{roomSeq}/{messageId}/before")
    public Response readRoomMessageBefore(@PathVariable Long roomSeq, @PathVariable Long messageId, @RequestParam(required = false) Long userSeq) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            chatService.readRoomMessageBefore(userId, roomSeq, messageId);
        }
        return Response.createSuccessResponse();
    }
    
    /**
     * Declared with RequestMapping for PUT plus ResponseBody, which on a RestController behaves
     * like the PutMapping handlers above.
     */
    @RequestMapping(value = "/chat/pubsubs/{pubsubSeq}/{messageId}/before", method = RequestMethod.PUT)
    @ResponseBody
    public Response readPubsubMessageBefore(@PathVariable Long pubsubSeq, @PathVariable Long messageId, @RequestParam(required = false) Long userSeq) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            chatService.readPubsubMessageBefore(userId, pubsubSeq, messageId);
        }
        
        return Response.createSuccessResponse();
    }

    /**
     * Read-only and runs without the session lock.
     */
    @GetMapping(value = "/chat/unread")
    public ResponseWrapper<SimpleData<Boolean>> hasUnreadMessage(@RequestParam(required = false) Long userSeq) {
        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
        Long count = chatService.getUnreadMessageChannelCount(userId);

        // The flag is true for any positive count: a count of 3 gives unread true, a count of 0
        // gives false.
        boolean unread = (count > 0);
        
        ResponseWrapper<SimpleData<Boolean>> result = new ResponseWrapper<>();
        // The result code is set to OK explicitly before the flag is attached.
        result.setResult(ResponseCodeMessage.OK);
        result.setData(new SimpleData<>("unread", unread));
        return result;
    }

    /**
     * Adds the given ids to the session user's roster; there is no userSeq here, so no acting-user
     * resolution and no lock.
     */
    @PostMapping(value = "/chat/roster")
    public Response addRoster(@RequestBody IdListRequest rosterIds) {
        chatService.addRoster(getSessionUserId(), rosterIds.getIds());
        return buildOkResponse();
    }

    /**
     * Renames the buddy's single-type room, creating it first when it does not exist.
     */
    @PostMapping(value = "/chat/buddies/{buddySeq}/name")
    public Response requestToChangeTheNickName(@PathVariable Long buddySeq, @RequestParam(required = false) Long userSeq, @RequestParam(required = false) String chatRoomName) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);

            ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
            chatService.changeTheRoomName(userId, room.getRoomSeq(), chatRoomName);
        }
        return Response.createSuccessResponse();
    }

    /**
     * Renames a known room by id for the acting user.
     */
    @PostMapping(value = "/chat/rooms/{roomSeq}/name")
    public Response requestToChangeTheRoomName(@PathVariable Long roomSeq, @RequestParam(required = false) Long userSeq, @RequestParam(required = false) String chatRoomName) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            chatService.changeTheRoomName(userId, roomSeq, chatRoomName);
        }
        return Response.createSuccessResponse();
    }

    /**
     * usePush is a required primitive boolean, so a request without it is rejected during binding;
     * the buddy room is created if missing before its push setting changes.
     */
    @PutMapping(value = "/chat/buddies/{buddySeq}/push")
    public Response requestToChatPushBuddies(@PathVariable Long buddySeq, @RequestParam(required = false) Long userSeq, @RequestParam(required = true) boolean usePush) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);

            ChatRoomModel room = chatRoomService.getSingleTypeRoomOrCreateIfNotExist(userId, buddySeq);
            chatService.setChatPushOfRoom(userId, room.getRoomSeq(), usePush);
        }
        return Response.createSuccessResponse();
    }

    /**
     * Sets the push setting on a known room id for the acting user.
     */
    @PutMapping(value = "/chat/rooms/{roomSeq}/push")
    public Response requestToChatPushRoom(@PathVariable Long roomSeq, @RequestParam(required = false) Long userSeq, @RequestParam(required = true) boolean usePush) {
        synchronized (getSessionUser()) {
            Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);
            chatService.setChatPushOfRoom(userId, roomSeq, usePush);
        }
        return Response.createSuccessResponse();
    }

    /**
     * Deletes the messages whose ids arrive in the JSON body, acting as the resolved user; this
     * handler runs without the session lock.
     */
    @PutMapping(value = "/chat/message/delete")
    public Response deleteChatMessage(@RequestBody IdListModel idListModel, @RequestParam(required = false) Long userSeq) {
        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), userSeq);

        chatService.deleteChatMessage(userId, idListModel.getIds());
        return Response.createSuccessResponse();
    }

}
