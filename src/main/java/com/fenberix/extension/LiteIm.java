package com.fenberix.extension;

import android.content.Context;

import com.yaya.sdk.RTV;
import com.yaya.sdk.tlv.protocol.message.TextMessageNotify;
import com.fenberix.extension.audio.play.PlayListener;
import com.fenberix.extension.audio.record.RecordListener;
import com.fenberix.extension.bean.RichMessage;
import com.fenberix.extension.bean.TextMessage;
import com.fenberix.extension.bean.VoiceMessage;
import com.fenberix.extension.model.SendRichMessageResp;
import com.fenberix.extension.model.SendTextMessageResp;
import com.fenberix.extension.model.SendVoiceMessageResp;
import com.fenberix.extension.model.SpeechDiscernResp;
import com.fenberix.extension.model.UploadFileRespInfo;

/**
 * Audio recording, playback, messaging, upload and speech discern operations share this one
 * interface. Result codes are declared per callback below.
 */
public interface LiteIm {

	/**
	 * Passed as the last argument to speechDiscern and speechDiscernByUrl. Constants are declared
	 * longest first, Permanent (ordinal 0) through SixHour (ordinal 9), so reordering them changes
	 * every ordinal.
	 */
	public static enum DURATION {
		Permanent, OneYear, SixMonth, ThreeMonth, OneMonth, TwoWeek, OneWeek, ThreeDay, OneDay, SixHour;
	}

	/**
	 * Chinese script variant passed with each speechDiscern request.
	 */
	public static enum TYPE {
		SimplifiedChinese, TraditionalChinese;
	}

	/**
	 * Discern language
	 * 
	 */
	public static enum LANGUAGE {
		/**
		 * The speechDiscern javadoc lists these three as the only valid languages.
		 */
		Chinese, Cantonese, English;
	}

	/**
	 * Only record audio data.
	 * */
	static final int RECORD_MODE_DEFAULT = 1;
	/**
	 * Record audio and upload file to the server.
	 * */
	static final int RECORD_MODE_UPLOAD = 2;
	/**
	 * Record audio, upload file and discern it.
	 * */
	static final int RECORD_MODE_UPLOAD_DISCERN = 3;

	/**
	 * Takes the Android Context, an RTV.Env and the numeric app id.
	 */
	void init(Context context, RTV.Env env, String appId);

	/**
	 * Release the resources
	 * */
	void destroy();

	/**
	 * start record audio data.
	 * @param path file path
	 * */
	boolean startVoiceRecord(String path, RecordListener listener);

	/**
	 * 
	 * Start recording the audio data at the specified path, and upload them to the server according to the @value mode.<br>
	 * Valid values of mode are {@link #RECORD_MODE_DEFAULT},{@link #RECORD_MODE_UPLOAD},{@link #RECORD_MODE_UPLOAD_DISCERN}.
	 * 
	 * @param path
	 *            The path of the recording file.
	 * @param mode
	 *            One of the constants RECORD_MODE_DEFAULT, RECORD_MODE_UPLOAD or RECORD_MODE_UPLOAD_DISCERN.
	 * @param listener
	 *            the callback of record finished.
	 * 
	 * @return boolean Returns false if the file does not exist and true if the audio recording is really started.
	 * 
	 * */
	boolean startVoiceRecord(String path, int mode, RecordListener listener);

	/**
	 * Stop recording the audio data.
	 * */
	boolean stopVoiceRecord();

	/**
	 * Check whether the audio recording is started.
	 * */
	boolean isRecording();

	/**
	 * Check whether the audio playback is started.
	 * */
	boolean isPlaying();

	/**
	 * Play the audio file in your SD card.
	 * @param path The path of the target file.
	 * @param listener {@link PlayListener}
	 * @return boolean Returns true if the audio file was playing normally
	 * */
	boolean startPlayVoice(String path, PlayListener listener);

	/**
	 * Play the online audio file, If the file is exist in locall, returns the local file instead of from the server.
	 * @param url The url of audio file on server. Its file name is used to find a locall file.
	 * @param md5 The MD5 the local or downloaded file must match, or null for no check.
	 * @param listener The audio play state listener
	 * */
	void startPlayVoiceByUrl(String url, String md5, PlayListener listener);

	/**
	 * Stop playing the audio data.
	 * @return boolean Returns true if the audio file stops successfully.
	 * */
	boolean stopPlayVoice();

	/**
	 * Send the message in text format.
	 * @param text The string to be sent.
	 * @param expand The extra string sent with the message.
	 * @param callback The callback of sending text message finish.
	 * */
	void sendTextMessage(String text, String expand, SendTextMessageCallBack callback);

	/**
	 * Send the message in audio format.
	 * @param url The url of the audio data.
	 * @param duration The duration of the audio data.
	 * @param expand The extra string sent with the message.
	 * @param callback The callback of send voice message result.
	 * */
	void sendVoiceMessage(String url, long duration, String expand, SendVoiceMessageCallBack callback);

	/**
	 * Send the message in rich text format.
	 * @param text The string to be sent.
	 * @param url The url of the audio data.
	 * @param duration The duration of the audio data.
	 * @param expand The extra string sent with the message.
	 * @param callback The callback of send rich message result.
	 * */
	void sendRichMessage(String text, String url, long duration, String expand, SendRichMessageCallBack callback);

	/**
	 * Get the message in text format.
	 * 
	 * @param textMessageNotify
	 *            The received message notification.
	 * 
	 * @return TextMessage
	 * */
	TextMessage getTextMessage(TextMessageNotify textMessageNotify);

	/**
	 * Get the message in audio format.
	 * 
	 * @param textMessageNotify
	 *            The received message notification.
	 * @return VoiceMessage
	 * */
	VoiceMessage getVoiceMessage(TextMessageNotify textMessageNotify);

	/**
	 * Get the message in rich text format.
	 * 
	 * @param textMessageNotify
	 *            The received message notification.
	 * @return RichMessage
	 * */
	RichMessage getRichMessage(TextMessageNotify textMessageNotify);

	/**
	 * upload the local file to the server.
	 * @param path The path of the local file.
	 * @param callback callback The callback of uploading audio file result.
	 * */
	void uploadVoiceMessage(String path, UploadVoiceMessageCallback callback);

	/**
	 * Upload the local file and send this message.
	 */
	void uploadAndSendVoiceMessage(String file, long duration, UploadAndSendVoiceMessageCallBack callback);

	/**
	 * Upload the local file and send this rich message.
	 * */
	void uploadAndSendRichMessage(String file, long duration, UploadAndSendRichMessageCallBack callback);

	/**
	 * Discern the audio file that located your SD card. Valid values of language are {@link LANGUAGE#Chinese}, {@link LANGUAGE#Cantonese} and
	 * {@link LANGUAGE#English}.
	 * 
	 * @param language
	 *            The language of the audio file.
	 * @param filePath
	 *            The audio file to be discerned.
	 * @param callback
	 *            The callback of discer result.
	 * */
	void speechDiscern(LANGUAGE language, TYPE type, String filePath, DURATION duration, SpeechDiscernCallback callback);

	/**
	 * Discern an audio file that located in the server.<br>
	 * 
	 * @param language
	 *            The language of the audio file.
	 * @param url
	 *            The url of the audio file.
	 * @param callback
	 *            The callback of discer result.
	 * */
	void speechDiscernByUrl(LANGUAGE language, TYPE type, final String url, DURATION duration, SpeechDiscernCallback callback);

	/** let the user add a listener over the volume notify when using IM Recording */
	void setVolumeNotifyListener(VolumeNotifyListener listener);

	/** the max count of voice files cached in local post, default count is 10. */
	void setMaxVoiceCacheSize(int size);

	/**
	 * Result codes reuse the same numbers as the other send callbacks. For example, -2 means null
	 * text both here and in SendRichMessageCallBack.
	 */
	interface SendTextMessageCallBack {
		static final int RESULT_SUCCESS = 0;
		static final int RESULT_TEXT_NULL = -2;

		void onSendTextMessage(SendTextMessageResp response);
	}

	/**
	 * -1 and -3 have the same meaning here as in SendRichMessageCallBack. There is no -2 because
	 * no text is sent.
	 */
	interface SendVoiceMessageCallBack {
		static final int RESULT_SUCCESS = 0;
		static final int RESULT_URL_NULL = -1;
		static final int RESULT_UPLOAD_FAIL = -3;

		void onSendVoiceMessage(SendVoiceMessageResp response);
	}

	/**
	 * This holds the union of the text and voice codes: -1 null url, -2 null text, -3 upload
	 * failure.
	 */
	interface SendRichMessageCallBack {
		static final int RESULT_SUCCESS = 0;
		static final int RESULT_URL_NULL = -1;
		static final int RESULT_TEXT_NULL = -2;
		static final int RESULT_UPLOAD_FAIL = -3;

		void onSendRichMessage(SendRichMessageResp response);
	}

	/**
	 * This numbering is separate from the send callbacks. Here -2 is an upload failure, not null
	 * text, and UploadResultHandler reports -2 for every non-zero server code.
	 */
	interface UploadVoiceMessageCallback {
		static final int RESOLVED_JSON_ERROR_EXCEPTION = -1;
		static final int UPLOAD_FILE_FIALURE = -2;
		static final int UPLOAD_FILE_FIALURE_NULL_CALL = -3;
		static final int FILE_NOT_FOUND_EXCEPTION = -4;
		static final int READ_DATA_EXCEPTION = -5;
		static final int PIECE_UPLOAD_EXCEPTION = -6;

		void onUploadVoiceMessageSuccess(UploadFileRespInfo response);

		void onUploadVoiceMessageFail(int errCode, String message);
	}

	/**
	 * Failures carry only a message string, with no numeric code to branch on.
	 */
	interface UploadAndSendVoiceMessageCallBack {
		void onSendSuccess(VoiceMessage message);

		void onSendFail(String errormsg);
	}

	/**
	 * Like the voice variant, failures report only a message string.
	 */
	interface UploadAndSendRichMessageCallBack {
		void onSendSuccess(RichMessage message);

		void onSendFail(String errormsg);
	}

	/**
	 * FILE_NOT_FOUND_EXCEPTION is -5 here but -4 in UploadVoiceMessageCallback, so a code is only
	 * meaningful with its own callback.
	 */
	interface SpeechDiscernCallback {
		static final int YUNVAID_NULL_EXCEPTION = -1;
		static final int SPEECH_DISCERN_FAILURE_EXCEPTION = -2;
		static final int SPEECH_DISCERN_NULL_RESPONSE_EXCEPTION = -3;
		static final int SPEECH_DISCERN_ERROR_RESPONSE_EXCEPTION = -4;
		static final int FILE_NOT_FOUND_EXCEPTION = -5;

		void onSpeechDiscernSuccess(SpeechDiscernResp resp);

		void onSpeechDiscernFail(int failNumber, String failReason);
	}

	/**
	 * Recording and playback each report two decibel values per notification, the first the
	 * average and the second the peak.
	 */
	interface VolumeNotifyListener {
		void onIMRecordVolumeNotify(final float averageDecibel, final float peakDecibel);

		void onIMPlayVolumeNotify(final float averageDecibel, final float peakDecibel);
	}
}
