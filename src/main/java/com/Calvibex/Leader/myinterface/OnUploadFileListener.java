/*
 * Callback contract for an upload, which reports its start, progress text, the resulting URL on
 * success, or a failure message.
 */
package com.Calvibex.Leader.myinterface;

public interface OnUploadFileListener {

	/**上传开始*/
	void onStartUpload(String type);

	/**正在上传*/
	void onUploading(String progress);

	/**上传成功*/
	void onUploadDone(String url);

	/**上传失败*/
	void onUploadFail(String msg);
}
