/*
 * Turns a JSON string into one of three response models chosen by the requested class. parse
 * compares the class by identity and hands the string to the matching private parser. Each parser
 * returns null when the text is not a JSON object and otherwise copies every expected field it can
 * read, leaving absent ones at their defaults.
 */
package com.fenberix.extension.utils;

import com.yaya.sdk.MLog;
import com.fenberix.extension.model.PieceUploadResp;
import com.fenberix.extension.model.SpeechDiscernResp;
import com.fenberix.extension.model.UploadFileRespInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：json 解析工具类
 */
public class YayaJsonParser {

	/**
	 * 描述：解析
	 */
	public static Object parse(String json, Class clazz) {
		// Exact class comparison, so a subclass of a model does not match and falls through to the
		// exception.
		if (clazz == UploadFileRespInfo.class)
			return parseUploadFileRespInfo(json);

		if (clazz == SpeechDiscernResp.class)
			return parseSpeechDiscernResp(json);

		if (clazz == PieceUploadResp.class)
			return parsePieceUploadResp(json);

		// Any class other than the three models ends here with an unchecked exception, so callers
		// must pass only those classes.
		throw new RuntimeException("Json Model ");
	}

	private static UploadFileRespInfo parseUploadFileRespInfo(String json) {
		UploadFileRespInfo uploadFileRespInfo = new UploadFileRespInfo();
		JSONObject jsonObj = null;
		try {
			// Throws for text that is not a JSON object, including a top-level array; the method
			// then returns null rather than a partial model.
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			MLog.w("YayaJson","bad json : " + json);
			e.printStackTrace();
			return null;
		}
		try {
			// Each field has its own try, so a missing or mistyped file_id does not stop thumbnail
			// from being read.
			uploadFileRespInfo.setFile_id(jsonObj.getString("file_id"));
		} catch (JSONException e) {
			MLog.w("YayaJson","no file_id");
		}
		try {
			uploadFileRespInfo.setThumbnail(jsonObj.getString("thumbnail"));
		} catch (JSONException e) {
			MLog.w("YayaJson","no thumbnail");
		}
		return uploadFileRespInfo;
	}

	private static SpeechDiscernResp parseSpeechDiscernResp(String json) {
		SpeechDiscernResp speechDiscernResp = new SpeechDiscernResp();
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			MLog.w("YayaJson","bad json: " + json);
			e.printStackTrace();
			return null;
		}
		// 缺失的字段忽略
		try {
			// getLong accepts a number or a numeric string; a value that cannot be coerced leaves
			// result at its default, just like a missing key.
			speechDiscernResp.setResult(jsonObj.getLong("result"));
		} catch (JSONException e) {

		}
		try {
			speechDiscernResp.setMsg(jsonObj.getString("msg"));
		} catch (JSONException e) {

		}
		try {
			speechDiscernResp.setContent(jsonObj.getString("content"));
		} catch (JSONException e) {

		}
		try {
			speechDiscernResp.setUrl(jsonObj.getString("url"));
		} catch (JSONException e) {

		}

		try {
			speechDiscernResp.setVoiceDuration(jsonObj.getLong("voiceDuration"));
		} catch (JSONException e) {

		}
		return speechDiscernResp;
	}

	private static PieceUploadResp parsePieceUploadResp(String json) {
		PieceUploadResp pieceUploadResp = new PieceUploadResp();
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			MLog.w("YayaJson","bad json : " + json);
			e.printStackTrace();
			return null;
		}
		try {
			// A missing or non-numeric result leaves the field at 0 and is logged, as are the
			// three string fields below.
			pieceUploadResp.setResult(jsonObj.getInt("result"));
		} catch (JSONException e) {
			MLog.w("YayaJson","no result");
		}
		try {
			pieceUploadResp.setMsg(jsonObj.getString("msg"));
		} catch (JSONException e) {
			MLog.w("YayaJson","no msg");
		}
		try {
			pieceUploadResp.setUrl(jsonObj.getString("url"));
		} catch (JSONException e) {
			MLog.w("YayaJson","no url");
		}
		try {
			// The key here is fileId, while the upload-file reply uses file_id.
			pieceUploadResp.setFileId(jsonObj.getString("fileId"));
		} catch (JSONException e) {
			MLog.w("YayaJson","no fileId");
		}
		return pieceUploadResp;
	}

}
