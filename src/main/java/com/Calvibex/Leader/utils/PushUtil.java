/*
 * Static helpers that pull chat messages, notices, card notices and a content count from the web
 * service, each by an asynchronous form POST through xUtils HttpUtils. For the three list pulls,
 * the success callback cuts the JSON array out of the response text, parses it with Gson and saves
 * the rows through the caller's DbUtils. It then calls jiaohu with the collected ids to post them
 * back to an update endpoint, and reports the outcome to the caller's Handler using
 * BackgroundServices message codes. Every fetch method first writes its synnum into the shared
 * static mySynnum, which jiaohu later sends with the ids.
 */
package com.Calvibex.Leader.utils;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.entrys.ChatCardKeng;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.Calvibex.Leader.entrys.OutlineRecord;
import com.Calvibex.Leader.services.BackgroundServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushUtil {
	// 取回家校沟通消息
	private static final String GetSlms = "https://app.example/Service.asmx/GetSlms1013";
	// 取回园所通知消息
	private static final String GetNoticeByRid = "https://app.example/Service.asmx/GetNoticeByRid_Type";
	// 园所通知消息交互
	private static final String UpdateNotice1010 = "https://app.example/Service.asmx/UpdateNotice1010";
	// 家校沟通消息交互
	private static final String UpdateSlms1013 = "https://app.example/Service.asmx/UpdateSlms1013";
	
	/**
	 * Last synnum given to any fetch method; jiaohu reads it when it runs, so it always sends
	 * whichever value was written most recently.
	 */
	private static String mySynnum;
	
	/**
	 * 取回新的消息
	 * @param rid
	 * @param handler
	 * @param db
	 * @param app
	 * @param synnum
	 */
	public static void getSlms(final String rid, final Handler handler,
			final DbUtils db, final CalviBexApp app,String synnum) {
		// Kept for jiaohu, which the success callback below calls without passing synnum.
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("synnum", synnum);
		HttpUtils utils = new HttpUtils();
		// send returns at once; the callbacks below run later, when the response or error arrives.
		utils.send(HttpRequest.HttpMethod.POST, GetSlms, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Every network failure in the fetch methods is reported with the same code 4115,
				// so the handler cannot tell which pull failed.
				handler.sendEmptyMessage(4115);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					Log.i("PushUtil", "拉倒的消息"+result);
					// The array is embedded in other response text; a response with no '[' means
					// there is nothing new.
					if (result.indexOf("[") != -1) {
						Log.i("PushUtil", "取到数据解析中");
						// Keeps the text from the first '[' through the last ']', e.g.
						// "<x>[{...}]</x>" becomes "[{...}]".
						String substring = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>() {}.getType();
						ArrayList<ChatKeng> keng = gson.fromJson(substring, type);
						
						ArrayList<OutlineRecord> pulledChats = new ArrayList<OutlineRecord>();
						ArrayList<String> chatidList = new ArrayList<String>();
					
						// Each non-null item is converted on its own; if one throws (e.g. a null
						// type or bad Base64) it is skipped before its id is added, so it is
						// neither saved nor acknowledged.
						for (ChatKeng chatK : keng) {
							if (chatK != null) {
								try {
									OutlineRecord chat = new OutlineRecord();
									// 主键id，同一毫秒的几条也各不相同
									chat.set_id(UUID.randomUUID().toString());
									// 发信人id和名字
									chat.setRId(chatK.getSendid());
									chat.setRName(chatK.getSendname());
									chat.setTime(System.currentTimeMillis());
									Log.i("BackgroundServices", "type:"+chatK.getType());
									// 消息类型，关键
									if (chatK.getType().equals("text")) {
										chat.setType(0);
									}
									
									// The content arrives Base64 encoded and is decoded with the
									// platform default charset.
									String content = new String(Base64.decode(chatK.getScontent()
											.getBytes(), Base64.DEFAULT));
									// 判断时长|大小
									if (chatK.getType().equals("record")) {
										chat.setType(2);
										// Voice content is prefixed with its length in seconds,
										// e.g. 7 seconds and content "abc" become "7,abc".
										int second = getDuration(content);	
										content = second + "," + content;
									}  
									if (chatK.getType().equals("image")) {
										
										chat.setType(1);
									}
                                   									
									chat.setContent(content);
									
									// 是接收的消息
									chat.setSendOrRecieve(1);
									// 聊天中的消息
									chat.setFlag(1);
									// Records the receiving user, so saved rows belong to this
									// rid.
									chat.setUid(rid);
									chatidList.add(chatK.getId());
									pulledChats.add(chat);
									Log.i("---------", "-----"+pulledChats.size());
								} catch (Exception e) {
								}
							}
						}
						// Saving comes first; if saveAll throws, jiaohu is skipped and the server
						// keeps the messages unread, while the handler still gets PULLSUCCESS
						// below.
						try {
							// 本地数据库放一份聊天记录
							db.saveAll(pulledChats);
							// 存好了才与服务器交互，修改已读标志
							jiaohu(chatidList, 1);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Bundle bundle_msg = new Bundle();
						bundle_msg.putParcelableArrayList("chats", pulledChats);
						Message msg = new Message();
						msg.setData(bundle_msg);
						// The converted list travels under "chats"; it can be empty when every
						// item was skipped.
						msg.what = BackgroundServices.PULLSUCCESS;
						handler.sendMessage(msg);
						
					} else {
						// 最后一个了
						handler.sendEmptyMessage(BackgroundServices.PULLNOTHING);
					}
					
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 取新的园所通知
	 * @param comid
	 * @param rid 
	 * @param classid
	 * @param handler
	 * @param db
	 * @param app
	 */
	public static void getNotices(String comid, String rid, String classid,
			final Handler handler, final DbUtils db, final CalviBexApp app,String synnum) {
		// Read later by jiaohu inside the success callback.
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		// Type "3" asks for school notices; getCardNotices uses "2" against the same endpoint.
		params.addBodyParameter("type", "3");
		params.addBodyParameter("synnum", synnum);
		final HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(4115);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String substring = null;
				String rawStr = responseInfo.result;
				
				if (rawStr.indexOf("[") != -1) {
					try {
						substring = rawStr.substring(rawStr.indexOf("["), rawStr.lastIndexOf("]") + 1);
						// Removes every backslash from the array text before parsing, including
						// any that belong inside field values.
						String subs = substring.replace("\\", "");
						Log.i("PushUtil", "===="+subs);
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>() {}.getType();
						// 这是一个列表
						ArrayList<ChatKeng> noticesKengs = gson.fromJson(subs, type);
						ArrayList<String> idList = new ArrayList<String>();
						for (ChatKeng keng : noticesKengs) {
							// Each notice is stored as unread, owned by rid and tagged with notice
							// type 3, matching the request.
							keng.setReadFlag(0);
							keng.setUid(rid);
							keng.setNoticeType(3);
							idList.add(keng.getId());
						}
						try {
							// A DbException reports PULLNOTICENOTHING and skips jiaohu; any other
							// exception, such as a parse error, ends the callback with no message
							// to the handler.
							db.saveAll(noticesKengs);
							// 与服务器交互已读标志
							jiaohu(idList, 2);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("sendID", idList);
							msg.setData(bundle);
							msg.what = BackgroundServices.PULLNOTICESUCCESS;
							// Only the ids go back under "sendID"; the notices themselves are read
							// from the database.
							handler.sendMessage(msg);
						} catch (DbException e) {
							handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
							e.printStackTrace();
						}
					} catch (Exception e) {
					}
				} else {
					// 最后一个了
					handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
				}
			}
		});
	}
	
	/**
	 * 取新的刷卡通知
	 * @param comid
	 * @param rid 
	 * @param classid
	 * @param handler
	 * @param db
	 * @param app
	 */
	public static void getCardNotices(String comid, String rid, String classid,
			final Handler handler, final DbUtils db, final CalviBexApp app,String synnum) {
		// Read later by jiaohu inside the success callback.
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", synnum);
		final HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(4115);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String substring = null;
				String rawStr = responseInfo.result;
				if (rawStr.indexOf("[") != -1) {
					try {
						substring = rawStr.substring(rawStr.indexOf("["), rawStr.lastIndexOf("]") + 1);
						String subs = substring.replace("\\", "");
						
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatCardKeng>>() {}.getType();
						// 这是一个列表
						ArrayList<ChatCardKeng> noticesKengs = gson.fromJson(subs, type);
						ArrayList<String> idList = new ArrayList<String>();
						// Card notices get an unread flag and owner but no notice type, unlike
						// getNotices.
						for (ChatCardKeng keng : noticesKengs) {
							keng.setReadFlag(0);
							keng.setUid(rid);
							idList.add(keng.getId());
						}
						try {
							db.saveAll(noticesKengs);
							// 与服务器交互已读标志
							jiaohu(idList, 2);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("sendID", idList);
							msg.setData(bundle);
							// Uses the same success code as getNotices, so the handler cannot tell
							// the two pulls apart by what.
							msg.what = BackgroundServices.PULLNOTICESUCCESS;
							handler.sendMessage(msg);
						} catch (DbException e) {
							handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
							e.printStackTrace();
						}
					} catch (Exception e) {
					}
				} else {
					// 最后一个了
					handler.sendEmptyMessage(BackgroundServices.PULLNOTICENOTHING);
				}
			}
		});
	}
	
	/**
	 * 取教师的全部内容数
	 * @param rid
	 * @param handler
	 * @param synnum
	 */
	public static void getDynamic(String rid, final Handler handler,String synnum) {
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		final String GetTeacherAllContentCount = "https://app.example/Service.asmx/GetTeacherAllContentCount";
		params.addBodyParameter("tid", rid);
		params.addBodyParameter("synnum", synnum);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetTeacherAllContentCount, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(4115);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result = responseInfo.result;
				// Skips past the second '>' and keeps the text up to the next '<', e.g. "<?xml
				// ...?><int>12</int>" yields "12".
				String substring = result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
				String sub = substring.substring(0,substring.indexOf("<"));
				if (!sub.matches("\\d+")) {
					return;// 空或非数字的回答不计
				}
				// A stored count of 0 means no baseline yet, so the first answer is only stored.
				// With a baseline of 10, an answer of 13 sets newdynamicnum to 3 and sends
				// DYNAMICNUM; an answer of 8 sends nothing and lowers the baseline to 8.
				if (CalviBexApp.dynamicnum!=0) {
					if (CalviBexApp.dynamicnum!=Integer.parseInt(sub)) {
						if (Integer.parseInt(sub)-CalviBexApp.dynamicnum>0) {
							CalviBexApp.newdynamicnum = Integer.parseInt(sub)-CalviBexApp.dynamicnum;
							handler.sendEmptyMessage(BackgroundServices.DYNAMICNUM);
						}
					}
				}
				if (!sub.isEmpty()) {
					CalviBexApp.dynamicnum = Integer.parseInt(sub);
				}
			}
		});
	}
	
	/**
	 * Joins the ids with commas, e.g. ["a","b","c"] gives "a,b,c"; an empty list gives "". Type 1
	 * goes to UpdateSlms1013 and any other value goes to UpdateNotice1010. Both callbacks are
	 * empty, so the result is neither checked nor retried.
	 */
	public static void jiaohu(ArrayList<String> idList, int type) {
		String url = "";
		StringBuffer readID = new StringBuffer();
		for (int i = 0; i < idList.size(); i++) {
			if (i == idList.size() - 1) {
				readID.append(idList.get(i));
			} else {
				readID.append(idList.get(i) + ",");
			}
		}
		if (type == 1) {
			url = UpdateSlms1013;
		} else {
			url = UpdateNotice1010;
			
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", readID.toString());
		// The synnum from the latest fetch call, not a parameter.
		params.addBodyParameter("synnum", mySynnum);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}
		});
	}

	/**
	 * 获取多媒体文件的时间
	 * @param filename
	 * @return
	 */
	public static int getDuration(String filename) {
		// Prepares the player synchronously; errors are only printed, and the duration is then
		// read from whatever state the player is in.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filename);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int duration = player.getDuration();
		player.release();
		// duration / 1000 is integer division, so 2999 ms gives 2; Math.round receives a value
		// that is already whole.
		return Math.round(duration / 1000);
	}
}
