/*
 * Tests the lite IM client against the stub room SDK and the shadowed file-transfer library. They
 * check that init signs in and readies uploads until destroy, that text, voice and rich messages
 * sent to the room read back with the same fields, and that null inputs give their result codes.
 * The assertion right after each send relies on the callback having already run when the send
 * returns. The im, context and last() members are inherited from LiteImFixture.
 */
package com.fenberix.extension;

import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.TextMessage;
import com.fenberix.extension.bean.VoiceMessage;
import com.fenberix.extension.model.SendRichMessageResp;
import com.fenberix.extension.model.SendTextMessageResp;
import com.fenberix.extension.model.SendVoiceMessageResp;
import com.fenberix.im.jni.YvNative;
import com.yaya.sdk.RTV;
import com.yaya.sdk.YayaRTV;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Init and destroy, sending messages to the room and reading them back.
 */
public class YayaLiteIMTest extends LiteImFixture {

	/**
	 * Voice tests send this URL as it stands; no file is uploaded, and each test expects the same
	 * string back.
	 */
	private static final String URL = "http://plugin.voice-service.example:9777/voice/7.amr";

	@Test
	public void initSignInAndDestroy() {
		// After init, the implementation's fenberixId holds the signed-in id, 42.
		assertEquals(42L, ((YayaLiteIM) im).fenberixId);
		// Init leaves a "yaya" folder under the context's cache directory.
		assertTrue(new File(context.getCacheDir(), "yaya").isDirectory());
		// The file-transfer library takes pieces once the sign-in has initialised it.
		assertEquals(0, YvNative.YvToolUpload("s", new byte[0], 0, 0, 0));
		im.destroy();
		// After destroy the shadow answers 10000, its NOT_INITIALIZED value, just as it does
		// before any YvToolInit.
		assertEquals(10000, YvNative.YvToolUpload("s", new byte[0], 0, 0, 0));
	}

	@Test
	public void initWithoutAppIdThrows() {
		try {
			// A null app id must throw a RuntimeException. fail() throws an AssertionError, which
			// is an Error, so the catch below does not swallow it and the test fails.
			im.init(context, RTV.Env.Test, null);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void sendsTextMessageAndReadsItBack() {
		// A one-element array lets the anonymous callback store the response in a local that must
		// stay effectively final.
		final SendTextMessageResp[] resp = new SendTextMessageResp[1];
		LiteIm.SendTextMessageCallBack callback = new LiteIm.SendTextMessageCallBack() {
			@Override
			public void onSendTextMessage(SendTextMessageResp response) {
				resp[0] = response;
			}
		};
		im.sendTextMessage("hello", "e1", callback);
		assertEquals(LiteIm.SendTextMessageCallBack.RESULT_SUCCESS, resp[0].getResult());

		TextMessage message = im.getTextMessage(last());
		assertEquals("hello", message.getText());
		assertEquals("e1", message.getExpand());
		assertEquals("room-1", message.getRoomId());
		assertEquals(Long.valueOf(42), message.getFenberixId());

		// getMessages returns a copy, so this count is a snapshot to compare against after the
		// rejected send.
		int sent = YayaRTV.getInstance().getMessages().size();
		im.sendTextMessage(null, "e1", callback);
		// A null text gives RESULT_TEXT_NULL, and the equal count shows nothing reached the room.
		assertEquals(LiteIm.SendTextMessageCallBack.RESULT_TEXT_NULL, resp[0].getResult());
		assertEquals(sent, YayaRTV.getInstance().getMessages().size());
	}

	@Test
	public void sendsVoiceMessageByUrlAndReadsItBack() {
		final SendVoiceMessageResp[] resp = new SendVoiceMessageResp[1];
		LiteIm.SendVoiceMessageCallBack callback = new LiteIm.SendVoiceMessageCallBack() {
			@Override
			public void onSendVoiceMessage(SendVoiceMessageResp response) {
				resp[0] = response;
			}
		};
		im.sendVoiceMessage(URL, 3000, "md5", callback);
		assertEquals(LiteIm.SendVoiceMessageCallBack.RESULT_SUCCESS, resp[0].getResult());
		assertEquals(URL, resp[0].getVoiceUrl());

		VoiceMessage message = im.getVoiceMessage(last());
		assertEquals(URL, message.getFileUrl());
		assertEquals(3000, message.getDuration());
		assertEquals("md5", message.getExpand());

		// A null URL gives RESULT_URL_NULL. This case does not check whether anything reached the
		// room.
		im.sendVoiceMessage(null, 3000, "md5", callback);
		assertEquals(LiteIm.SendVoiceMessageCallBack.RESULT_URL_NULL, resp[0].getResult());
	}

	@Test
	public void sendsRichMessageByUrlAndReadsItBack() {
		final SendRichMessageResp[] resp = new SendRichMessageResp[1];
		LiteIm.SendRichMessageCallBack callback = new LiteIm.SendRichMessageCallBack() {
			@Override
			public void onSendRichMessage(SendRichMessageResp response) {
				resp[0] = response;
			}
		};
		im.sendRichMessage("hi there", URL, -5, null, callback);
		assertEquals(LiteIm.SendRichMessageCallBack.RESULT_SUCCESS, resp[0].getResult());

		RichMessage message = im.getRichMessage(last());
		assertEquals("hi there", message.getText());
		assertEquals(URL, message.getFileUrl());
		// A negative duration goes out as 0, a null expand as "".
		assertEquals(0, message.getDuration());
		assertEquals("", message.getExpand());

		// Each missing part alone gives its own code: a null URL gives URL_NULL, and a null text
		// gives TEXT_NULL.
		im.sendRichMessage("hi there", null, 3000, null, callback);
		assertEquals(LiteIm.SendRichMessageCallBack.RESULT_URL_NULL, resp[0].getResult());
		im.sendRichMessage(null, URL, 3000, null, callback);
		assertEquals(LiteIm.SendRichMessageCallBack.RESULT_TEXT_NULL, resp[0].getResult());
	}

	@Test
	public void malformedMessagesReadAsNull() {
		TextMessageNotify shortRich = new TextMessageNotify("room-1", 42L, "t", "01|" + URL, null, 1L);
		TextMessageNotify badDuration = new TextMessageNotify("room-1", 42L, "t", "01|" + URL + "|long|", null, 1L);
		TextMessageNotify textOnly = new TextMessageNotify("room-1", 42L, "t", null, null, 1L);
		// "01|" + URL has no duration field, so it reads as no rich message.
		assertNull(im.getRichMessage(shortRich));
		// The duration field "long" is not a number, so both the rich and the voice readers give
		// null.
		assertNull(im.getRichMessage(badDuration));
		assertNull(im.getVoiceMessage(badDuration));
		// With no rich part, there is no voice message to read.
		assertNull(im.getVoiceMessage(textOnly));
		// The rich part is well formed, but a rich message also needs text, and null text reads as
		// null.
		assertNull(im.getRichMessage(new TextMessageNotify("room-1", 42L, null, "01|" + URL + "|5|", null, 1L)));
		assertNull(im.getTextMessage(new TextMessageNotify("room-1", 42L, null, "01|" + URL + "|5|", null, 1L)));
	}
}
