/*
 * Tests the network side of LiteIm. It covers uploads made through the recording modes or
 * uploadVoiceMessage, checked by downloading the URL with OkHttp and comparing bytes. It also
 * covers playing by URL through the voice file cache and its size bound, sending voice and rich
 * messages from local files and reading them back from the room, and speech discern of local and
 * uploaded files, including its errors. Helpers wrap each asynchronous call in a listener plus a
 * Device.await, so the tests read results as plain fields.
 */
package com.fenberix.extension;

import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.VoiceMessage;
import com.fenberix.extension.cache.VoiceFileCache;
import com.fenberix.extension.model.SendVoiceMessageResp;
import com.fenberix.extension.model.SpeechDiscernResp;
import com.fenberix.extension.model.UploadFileRespInfo;
import com.fenberix.extension.stub.Device;
import com.yaya.sdk.YayaRTV;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Uploads, downloads and discern through the stand-ins of the file-transfer library and the voice
 * servers.
 */
public class UploadDiscernTest extends LiteImFixture {

	@Test
	public void recordsAndUploads() throws IOException {
		Recording recording = record("u.amr", LiteIm.RECORD_MODE_UPLOAD, 1000);
		assertNull(recording.error);
		// UPLOAD mode gives a URL but no recognised text.
		assertNull(recording.text);
		assertArrayEquals(read(recording.path), download(recording.url));
	}

	@Test
	public void recordsUploadsAndDiscerns() throws IOException {
		Recording recording = record("d.amr", LiteIm.RECORD_MODE_UPLOAD_DISCERN, 1000);
		assertArrayEquals(read(recording.path), download(recording.url));
		// Frames are counted from the file length: a 6-byte header, then 32 bytes each. 1606 bytes
		// give 50 frames and the text "voice of 50 frames, 1000 ms".
		int frames = (read(recording.path).length - 6) / 32;
		assertEquals("voice of " + frames + " frames, " + frames * 20 + " ms", recording.text);
	}

	@Test
	public void uploadsVoiceFile() throws IOException {
		String path = record("f.amr", LiteIm.RECORD_MODE_DEFAULT, 1000).path;
		Upload upload = upload(path);
		assertNull(upload.error);
		assertArrayEquals(read(path), download(upload.url));

		String url = "http://plugin.voice-service.example:9777/voice/x.amr";
		// A path that is already a URL comes back unchanged as the upload result.
		assertEquals(url, upload(url).url);
		assertEquals(Integer.valueOf(LiteIm.UploadVoiceMessageCallback.FILE_NOT_FOUND_EXCEPTION),
				upload(path("none.amr")).error);
		// A file with no voice after its header is refused by the file-transfer library.
		assertEquals(Integer.valueOf(LiteIm.UploadVoiceMessageCallback.UPLOAD_FILE_FIALURE), upload(header("h.amr")).error);
	}

	@Test
	public void playsByUrlThroughTheVoiceCache() throws Exception {
		String path = record("c.amr", LiteIm.RECORD_MODE_DEFAULT, 1000).path;
		String url = upload(path).url;
		String md5 = md5(path);
		// The cached copy sits in the cache dir's yaya folder under the URL's last segment. The
		// substring keeps the leading slash, so a URL ending in /ab.amr maps to yaya/ab.amr.
		File cached = new File(context.getCacheDir(), "yaya" + url.substring(url.lastIndexOf('/')));

		RecordPlayTest.Playback played = playByUrl(url, md5);
		Device.await(() -> played.completed);
		// After playback the cached copy holds the same bytes as the recording.
		assertArrayEquals(read(path), read(cached.getPath()));

		// The cached copy plays without a download: this URL's server holds no such file.
		String elsewhere = url.replace("/voice/", "/voice/elsewhere/");
		// Only the directory in the URL changes, so the file name, and with it the cache lookup,
		// stays the same.
		RecordPlayTest.Playback fromCache = playByUrl(elsewhere, md5);
		Device.await(() -> fromCache.completed);
		assertNull(fromCache.error);

		// A digest that does not match fails with PLAY_EXCEPTION, and the cached file is removed.
		RecordPlayTest.Playback wrongMd5 = playByUrl(url, "0123456789abcdef0123456789abcdef");
		Device.await(() -> wrongMd5.error != null);
		assertEquals(Integer.valueOf(PlayListener.PLAY_EXCEPTION), wrongMd5.error);
		assertFalse(cached.exists());
		// A last segment without the .amr form fails before play returns, so there is no wait
		// before the assert.
		RecordPlayTest.Playback notAmr = playByUrl("http://plugin.voice-service.example:9777/voice/1", null);
		assertEquals(Integer.valueOf(PlayListener.PLAY_EXCEPTION), notAmr.error);
		// A file the server doesn't hold is a failed download, not a voice to play.
		RecordPlayTest.Playback missing = playByUrl("http://plugin.voice-service.example:9777/voice/none.amr", null);
		Device.await(() -> missing.error != null || missing.completed);
		assertEquals(Integer.valueOf(PlayListener.PLAY_EXCEPTION), missing.error);
		// A failed download leaves no file behind in the cache folder.
		assertFalse(new File(cached.getParentFile(), "none.amr").exists());
	}

	@Test
	public void voiceCacheKeepsItsBound() throws IOException {
		String path = record("b.amr", LiteIm.RECORD_MODE_DEFAULT, 600).path;
		// Two uploads of one file give two URLs, and so two cache entries.
		String first = upload(path).url;
		String second = upload(path).url;
		// With a bound of one file, playing the second URL evicts the first. Eviction can lag,
		// hence the wait.
		im.setMaxVoiceCacheSize(1);
		RecordPlayTest.Playback one = playByUrl(first, null);
		Device.await(() -> one.completed);
		RecordPlayTest.Playback two = playByUrl(second, null);
		Device.await(() -> two.completed);
		File cache = new File(context.getCacheDir(), "yaya");
		Device.await(() -> !new File(cache, first.substring(first.lastIndexOf('/'))).exists());
		assertTrue(new File(cache, second.substring(second.lastIndexOf('/'))).exists());

		// Many downloads landing at once keep the bound too.
		im.setMaxVoiceCacheSize(3);
		File many = new File(context.getFilesDir(), "many");
		many.mkdirs();
		for (int i = 0; i < 100; i++) {
			Files.write(new File(many, i + ".amr").toPath(), new byte[1]);
		}
		for (int i = 0; i < 100; i++) {
			VoiceFileCache.getInstance().addFile(new File(many, i + ".amr").getPath());
		}
		// After 100 additions with a bound of 3, the count must settle at exactly 3. The pause
		// checks that eviction does not overshoot below the bound.
		Device.await(() -> many.list().length <= 3);
		pass(200);
		assertEquals(3, many.list().length);
		im.setMaxVoiceCacheSize(10);
	}

	@Test
	public void sendsLocalVoiceFilesAfterUpload() throws IOException {
		String path = record("s.amr", LiteIm.RECORD_MODE_DEFAULT, 1000).path;
		final List<SendVoiceMessageResp> sent = new ArrayList<SendVoiceMessageResp>();
		LiteIm.SendVoiceMessageCallBack voice = sent::add;
		// SendRichMessageResp extends SendVoiceMessageResp, so one list collects both kinds of
		// result through method references.
		LiteIm.SendRichMessageCallBack rich = sent::add;

		// A local path is uploaded first and then sent. The room message's URL downloads to the
		// same bytes.
		im.sendVoiceMessage(path, 1000, "e", voice);
		Device.await(() -> sent.size() == 1);
		assertEquals(LiteIm.SendVoiceMessageCallBack.RESULT_SUCCESS, sent.get(0).getResult());
		assertArrayEquals(read(path), download(im.getVoiceMessage(last()).getFileUrl()));

		im.sendRichMessage("words", path, 1000, "e", rich);
		Device.await(() -> sent.size() == 2);
		assertEquals(LiteIm.SendRichMessageCallBack.RESULT_SUCCESS, sent.get(1).getResult());
		RichMessage message = im.getRichMessage(last());
		assertEquals("words", message.getText());
		// The response's voice URL is the one the received rich message carries.
		assertEquals(sent.get(1).getVoiceUrl(), message.getFileUrl());

		// A header-only file is refused at upload, so each send reports RESULT_UPLOAD_FAIL.
		String empty = header("e.amr");
		// One upload at a time: the library keeps one upload session and one result handler.
		im.sendVoiceMessage(empty, 1000, "e", voice);
		Device.await(() -> sent.size() == 3);
		im.sendRichMessage("words", empty, 1000, "e", rich);
		Device.await(() -> sent.size() == 4);
		assertEquals(LiteIm.SendVoiceMessageCallBack.RESULT_UPLOAD_FAIL, sent.get(2).getResult());
		assertEquals(LiteIm.SendRichMessageCallBack.RESULT_UPLOAD_FAIL, sent.get(3).getResult());
	}

	@Test
	public void uploadsAndSendsVoiceMessage() throws Exception {
		String path = record("v.amr", LiteIm.RECORD_MODE_DEFAULT, 1000).path;
		final VoiceMessage[] sent = new VoiceMessage[1];
		im.uploadAndSendVoiceMessage(path, 1000, new LiteIm.UploadAndSendVoiceMessageCallBack() {
			@Override
			public void onSendSuccess(VoiceMessage message) {
				sent[0] = message;
			}

			@Override
			public void onSendFail(String errormsg) {
			}
		});
		Device.await(() -> sent[0] != null);
		// The expand string of the sent message holds the file's MD5 in the same lowercase
		// 32-digit form as md5().
		assertEquals(md5(path), sent[0].getExpand());
		assertEquals(1000, sent[0].getDuration());
		assertArrayEquals(read(path), download(sent[0].getFileUrl()));
		VoiceMessage received = im.getVoiceMessage(last());
		assertEquals(sent[0].getFileUrl(), received.getFileUrl());
		assertEquals(md5(path), received.getExpand());
	}

	@Test
	public void discernsUploadsAndSendsRichMessage() {
		String path = record("r.amr", LiteIm.RECORD_MODE_DEFAULT, 1000).path;
		final RichMessage[] sent = new RichMessage[1];
		im.uploadAndSendRichMessage(path, 1000, new LiteIm.UploadAndSendRichMessageCallBack() {
			@Override
			public void onSendSuccess(RichMessage message) {
				sent[0] = message;
			}

			@Override
			public void onSendFail(String errormsg) {
			}
		});
		Device.await(() -> sent[0] != null);
		// The text of the rich message equals what a separate discern of the same file returns.
		assertEquals(discern(path).resp.getContent(), sent[0].getText());
		RichMessage received = im.getRichMessage(last());
		assertEquals(sent[0].getText(), received.getText());
		assertEquals(sent[0].getFileUrl(), received.getFileUrl());
	}

	@Test
	public void discernsLocalAndServerFiles() {
		Recording recording = record("t.amr", LiteIm.RECORD_MODE_UPLOAD, 1000);
		Discern local = discern(recording.path);
		assertTrue(local.resp.getContent().startsWith("voice of "));
		Discern byUrl = new Discern();
		// Query parameters are added. The content still matches the local discern, and the
		// response echoes the full URL.
		String url = recording.url + "?from=game&room=1";
		im.speechDiscernByUrl(LiteIm.LANGUAGE.Chinese, LiteIm.TYPE.SimplifiedChinese, url, LiteIm.DURATION.OneDay, byUrl);
		Device.await(byUrl::ended);
		assertEquals(local.resp.getContent(), byUrl.resp.getContent());
		assertEquals(url, byUrl.resp.getUrl());
	}

	@Test
	public void discernMistakes() throws IOException {
		Discern missing = discern(path("none.amr"));
		// The pause lets any repeat report arrive, so the count proves that exactly one failure
		// was reported.
		pass(300);
		assertEquals(1, missing.failures);
		assertEquals(Integer.valueOf(LiteIm.SpeechDiscernCallback.FILE_NOT_FOUND_EXCEPTION), missing.error);

		File text = new File(path("text.amr"));
		Files.write(text.toPath(), "not a voice".getBytes());
		Discern notAmr = discern(text.getPath());
		assertNotNull(notAmr.error);
		// A file that is not AMR gets some non-zero error code; the exact code is not pinned.
		assertFalse(notAmr.error == 0);

		YayaRTV.getInstance().logout();
		// Once logged out, discern fails with YUNVAID_NULL_EXCEPTION.
		assertEquals(Integer.valueOf(LiteIm.SpeechDiscernCallback.YUNVAID_NULL_EXCEPTION), discern(text.getPath()).error);
	}

	private Discern discern(String path) {
		Discern discern = new Discern();
		im.speechDiscern(LiteIm.LANGUAGE.Chinese, LiteIm.TYPE.SimplifiedChinese, path, LiteIm.DURATION.OneDay, discern);
		Device.await(discern::ended);
		return discern;
	}

	private Upload upload(String path) {
		Upload upload = new Upload();
		im.uploadVoiceMessage(path, upload);
		// Ends on either the URL or an error, so the caller checks the one it expects.
		Device.await(() -> upload.url != null || upload.error != null);
		return upload;
	}

	private RecordPlayTest.Playback playByUrl(String url, String md5) {
		RecordPlayTest.Playback playback = new RecordPlayTest.Playback();
		im.startPlayVoiceByUrl(url, md5, playback);
		// Does not wait: callers pick their own end condition, and failures reported before the
		// return are already set.
		return playback;
	}

	private String header(String name) throws IOException {
		// Only the 6-byte AMR header, with no frames after it.
		Files.write(new File(path(name)).toPath(), "#!AMR\n".getBytes());
		return path(name);
	}

	private static byte[] read(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	private static String md5(String path) throws Exception {
		// Signum 1 reads the digest as a positive number, and %032x pads leading zeros. A digest
		// starting with a zero byte still gives 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(read(path))));
	}

	private static byte[] download(String url) throws IOException {
		Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, response.code());
		return response.body().bytes();
	}

	static class Upload implements LiteIm.UploadVoiceMessageCallback {
		volatile String url;
		volatile Integer error;

		@Override
		public void onUploadVoiceMessageSuccess(UploadFileRespInfo response) {
			// file_id is taken as the URL to download.
			url = response.getFile_id();
		}

		@Override
		public void onUploadVoiceMessageFail(int errCode, String message) {
			error = errCode;
		}
	}

	static class Discern implements LiteIm.SpeechDiscernCallback {
		volatile SpeechDiscernResp resp;
		volatile Integer error;
		/**
		 * Counts every failure report. It is not volatile and is read only after a pause.
		 */
		int failures;

		boolean ended() {
			return resp != null || error != null;
		}

		@Override
		public void onSpeechDiscernSuccess(SpeechDiscernResp resp) {
			this.resp = resp;
		}

		@Override
		public void onSpeechDiscernFail(int failNumber, String failReason) {
			failures++;
			error = failNumber;
		}
	}
}
