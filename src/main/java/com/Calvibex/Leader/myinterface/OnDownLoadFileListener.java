/*
 * Callback contract through which a file download reports its start, progress text, the finished
 * chat record, or a failure message.
 */
package com.Calvibex.Leader.myinterface;

import com.Calvibex.Leader.entrys.Chat;

public interface OnDownLoadFileListener {

	/**下载开始*/
	void onStartDownload(String type);

	/**正在下载*/
	void onDownloading(String progress);

	/**下载成功*/
	void onDownloadSuccess(Chat file);

	/**下载失败*/
	void onDownloadFail(String e);
}
