/*
 * Uploads one image to the SlmsUploadImage endpoint as a Base64 string in a form POST. It reports
 * progress and the result to the listener set on the shared instance, and sends start and success
 * codes to the caller's Handler. setListener must be called before uploadFile, because every
 * callback calls the listener directly.
 */
package com.Calvibex.Leader.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.Calvibex.Leader.myinterface.OnUploadFileListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 单选上传文件
 * 
 */
public class UploadFileUtil {
	/**
	 * Created on first use; since the listener is stored on it, all callers share the listener
	 * that was set last.
	 */
	private static UploadFileUtil uploadFileUtil;

	public static UploadFileUtil getInstance() {
		if (uploadFileUtil == null) {
			uploadFileUtil = new UploadFileUtil();
		}
		return uploadFileUtil;
	}

	/**
	 * 上传文件
	 * 
	 * @param rid
	 * @param sid
	 * @param sn
	 * @param path
	 * @param synnum
	 * @param gettype
	 * @param mHandler
	 */
	public void uploadFile(String rid,String sid,String sn,final String path,String synnum,String gettype,final Handler mHandler) {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		String byteFileStream = null;
		
		// With gettype null, the file at path is encoded here; otherwise gettype itself is sent as
		// the stream content.
		if (gettype==null) {
			byteFileStream = getContent(path);
		}
		else {
			byteFileStream = gettype;
		}
		
		// The file name is the text after the last '/', e.g. "/a/b.jpg" gives "b.jpg"; a path with
		// no slash is sent whole.
		params.addBodyParameter("ImagefileName", path.substring(path.lastIndexOf("/")+1));
		params.addBodyParameter("byteFileStream", byteFileStream);
		params.addBodyParameter("synnum", synnum);
		utils.send(HttpRequest.HttpMethod.POST, SlmsUploadImageURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Code 123 marks the start; 321 is sent only on success, never on failure.
						mHandler.sendEmptyMessage(123);
						listener.onStartUpload("上传开始");
						super.onStart();
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Progress text carries the total and current byte counts.
						listener.onStartUpload("上传中:" + total + ";" + current);
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mHandler.sendEmptyMessage(321);
						String json = responseInfo.result;
						// Fails when there is no ']' after a '[', including when neither is
						// present (both indexes are -1).
						if (json.lastIndexOf("]") <= json.indexOf("[")) {
							listener.onUploadFail("解析失败");
							return;
						}
						// Drops the brackets, e.g. [{"imageurl":"u"}] becomes {"imageurl":"u"},
						// which is parsed as a single object.
						json = json.substring(json.indexOf("[") + 1,
								json.lastIndexOf("]"));
						try {
							JSONObject jo = new JSONObject(json);
							String netpath = jo.getString("imageurl");
							// The listener receives "localPath,remoteUrl".
							listener.onUploadDone(path + "," + netpath);
						} catch (JSONException e) {
							listener.onUploadFail("解析失败");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.onUploadFail("访问服务器失败");
					}
				});
	}

	/**
	 * 取图片转字符串
	 * 
	 * @return
	 */
	private String getContent(String path) {

		Bitmap bitmap = new ImageDownUtil().decodeSampleByRate(path, 1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the image is re-encoded
		// whatever its original format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		// Base64.DEFAULT inserts line breaks into the encoded text.
		String content = new String(Base64.encode(bytes, Base64.DEFAULT));
		// The logged size is in megabytes by integer division, so anything under 1 MB logs 0.
		Log.i(getClass().getName(),
				"上传字符串大小：" + content.length() / 1024 / 1024);
		return content;
	}

	public static final String SlmsUploadImageURL = "https://app.example/Service.asmx/SlmsUploadImage";

	private OnUploadFileListener listener;

	public void setListener(OnUploadFileListener listener) {
		this.listener = listener;
	}
}
