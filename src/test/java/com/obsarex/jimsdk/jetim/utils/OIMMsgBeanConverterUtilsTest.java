/*
 * Checks OIMMsgBeanConverterUtils in both directions. Each sample content is turned into a
 * MessageModel, then into a MsgBean and back, and must come out with the same class and the same
 * fields. A second test checks that local state (translation, listened) lands in the bean's own
 * fields, and that the bean's text content stays readable by TextMsgContent.
 */
package com.obsarex.jimsdk.jetim.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.TextMsgContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OIMMsgBeanConverterUtilsTest {
    private static final Gson GSON = new Gson();
    /**
     * Pairs of message type and JSON, with single quotes so they can be written inline; the
     * forwarded sample's Java text \\\" becomes \" in the string and a plain quote inside the
     * nested JSON string once it is parsed.
     */
    private static final String[] SAMPLES = {
            "0", "{'content':'hi @B','atUsers':[{'uid':'B','name':'B'}],'sendTranslate':'salut','options':['yes','no']}",
            "1", "{'url':'/i.png','thumbUrl':'/t.png','localPath':'/sd/i.png','width':40,'height':30,'size':9}",
            "2", "{'url':'/v.mp4','localPath':'/sd/v.mp4','coverPath':'/sd/c.png','width':4,'height':3,'size':99,'duration':5000}",
            "4", "{'url':'/a.amr','duration':7}",
            "5", "{'url':'/f.pdf','localPath':'/sd/f.pdf','fileName':'f.pdf','size':12}",
            "6", "{'title':'A and B','msgBeans':[{'clientSeq':'x','messageType':0,'content':'{\\\"content\\\":\\\"old\\\"}'}]}",
            "7", "{'userUid':'C','nickname':'Cat','avatar':'/c.png'}",
            "8", "{'recallSMsgId':'s1','showNotice':false,'backMsgType':1}",
            "12", "{'stickerId':'1','packageId':'p','name':'n','url':'/s.gif','format':'gif','width':1,'height':2,'extra':'e'}",
            "15", "{'noticeId':'n1','title':'T','content':'C'}",
            "20", "{'eventType':9,'video':true,'groupId':'g','channelId':'ch','members':[{'id':'A'}],'changedMembers':[{'id':'B'}]}",
            "21", "{'gameType':1,'result':'5','status':'-1'}",
            "100", "{'content':'3','text':'Messages are deleted after 3 days'}",
    };

    @Test
    public void everyContentSurvivesModelToBeanToModel() {
        for (int i = 0; i < SAMPLES.length; i += 2) {
            int type = Integer.parseInt(SAMPLES[i]);
            // The single quotes are swapped for double quotes before parsing, and
            // contentClass(type) picks the class that Gson fills.
            MsgBaseContent content = GSON.fromJson(SAMPLES[i + 1].replace('\'', '"'), OIMMsgBeanConverterUtils.contentClass(type));
            MessageModel model = new MessageModel();
            model.setMessageType(type);
            model.setClientSeq("c" + i);
            model.setMessageTypeBaseModel(content);
            MessageModel back = OIMMsgBeanConverterUtils.toMessageModel(OIMMsgBeanConverterUtils.toMsgBean(model));
            // Comparing the Gson output catches any field the round trip drops or changes, and the
            // message names the type that failed.
            assertSame(content.getClass(), back.getMessageTypeBaseModel().getClass());
            assertEquals("type " + type, GSON.toJson(content), GSON.toJson(back.getMessageTypeBaseModel()));
        }
    }

    @Test
    public void localStateGoesToTheBeanFieldsAndTextStaysReadableByTheImClient() {
        MessageModel text = new MessageModel();
        MsgTextContent content = new MsgTextContent("hi @B", Collections.singletonList(new MsgTextContent.At("B", "Bob")));
        // The received translation must go to the bean's translateContent, while the bean's
        // content JSON still carries the text and the at-users with their names ("Bob", not the
        // uid).
        content.setReceiveTranslate("salut");
        text.setMessageTypeBaseModel(content);
        MsgBean bean = OIMMsgBeanConverterUtils.toMsgBean(text);
        assertEquals("salut", bean.getTranslateContent());
        TextMsgContent im = TextMsgContent.from(bean.getContent());
        assertEquals("hi @B", im.getContent());
        assertEquals("Bob", im.getAtUsers().get(0).getName());

        MessageModel voice = new MessageModel();
        voice.setMessageType(MessageModel.TYPE_VOICE);
        MsgVoiceContent v = new MsgVoiceContent("/a.amr", 3);
        // listened = true must be stored as playStatus 1 and come back as listened after
        // toMessageModel.
        v.setListened(true);
        voice.setMessageTypeBaseModel(v);
        MsgBean voiceBean = OIMMsgBeanConverterUtils.toMsgBean(voice);
        assertEquals(1, voiceBean.getPlayStatus());
        assertEquals(true, ((MsgVoiceContent) OIMMsgBeanConverterUtils.toMessageModel(voiceBean).getMessageTypeBaseModel()).isListened());
    }
}
