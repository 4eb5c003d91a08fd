/*
 * Uploads a recorded video together with its thumbnail, then saves a growth-diary entry that
 * points at both uploaded files. A tap on send encodes the thumbnail as Base64 PNG and uploads it.
 * Its reply callback then chains a second upload of the video file itself, and each reply's image
 * URL is appended to newmoviename. Once the second upload returns and two URLs are held, the
 * handler deletes the local files and posts the diary entry with both URLs. The handler then
 * closes the screen after showing a toast.
 */
package com.Calvibex.Leader.activitys;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.uploadpic.FileUtils;
import com.Calvibex.Leader.utils.SdcardUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordVideoActivity extends BaseActivity{
	
	private ImageView videopic;
	private TextView sendvideo;
	private EditText video_name;
	private String  moviename;
	private String path=null;
	private Bitmap bitmap;
	/**
	 * Server URLs in upload order: index 0 is the thumbnail, index 1 the video.
	 */
	private List<String> newmoviename=new ArrayList<>();
	/**
	 * Counts chained uploads so that getResultImageUrl starts the video upload only after the
	 * first reply.
	 */
	private int circle=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		videopic=(ImageView) findViewById(R.id.videopic);
		sendvideo=(TextView) findViewById(R.id.sendvideo);
		video_name=(EditText) findViewById(R.id.video_name);
		
		moviename=getIntent().getStringExtra("moviename");
		path=getIntent().getStringExtra("path");

	  // Thumbnail is built from the video at the given path; moviename is then taken from that
	  // path's file name for the second upload.
	  bitmap=ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);  
	  moviename=SdcardUtil.fileName(path);
		videopic.setImageBitmap(bitmap);
		videopic.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
			}
		});
		sendvideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					showProgressDialog(R.string.sending);
					// Resetting both the list and the counter lets a resend redo both uploads from
					// the thumbnail.
					newmoviename.clear();//重发时从头传起
					circle=0;
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

						//将流 转成base64位上传
						String content= new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT));
						// Handler type 0 marks the thumbnail upload, whose success never triggers
						// the finish message itself.
						uploadImage(null, content, 0);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(UPLOADFAIL);
						}
						
						
					}
		          });
         }
	
	/**
	 * Reads the whole video file into memory and returns it Base64-encoded with the DEFAULT flag,
	 * which inserts line breaks.
	 */
	private String getbytefileStream() throws Exception { 
		StringBuffer bytefileStream=new StringBuffer();
		InputStream input=new FileInputStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count=0;
		while((count = input.read(buffer)) != -1) {
			baos.write(buffer, 0, count);
		}
		buffer = Base64.encode(baos.toByteArray(),Base64.DEFAULT);
		String content=new String(buffer);
		bytefileStream.append(content);
		input.close();
		baos.close();
		return bytefileStream.toString();
		
	}
	private void uploadImage(String pic, String bytefileStream,
			final int handertype) {
		String fileName = pic;
		if (pic == null) {
			// The thumbnail upload passes null, so it is always sent under this fixed name.
			fileName = "123.png";
		}
		final CalviBexApp app = (CalviBexApp) getApplication();
		System.currentTimeMillis();
		RequestParams params = new RequestParams(
				"https://app2016.service.example/LBBService.asmx/DynamicUploadImage");
		params.addBodyParameter("ImagefileName", fileName);
		params.addBodyParameter("byteFileStream", bytefileStream);
		// Here the id and password are joined by "|".
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());

		x.http().post(params, new Callback.CommonCallback<String>() {
			     
			@Override
			public void onSuccess(String result) {
				getResultImageUrl(result);
				// Only the video upload (type 1) finishes the flow, and only once both URLs have
				// been collected.
				if(handertype==1 && newmoviename.size()==2){
					handler.sendEmptyMessage(UPLOADSUCCESS);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(UPLOADFAIL);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

		});

	}
	
	/**
	 * Strips the outer brackets, so a reply like [{"imageurl":"a"}] parses as {"imageurl":"a"},
	 * then stores that URL and, after the first reply only, starts the video upload.
	 */
	protected void getResultImageUrl(String response) {
		
		int start = response.indexOf("[");
		int last = response.lastIndexOf("]");// 截取有用的json字符串
		String result;
		result = response.substring(start + 1, last);
		try {
			JSONObject object = new JSONObject(result);
			newmoviename.add(object.getString("imageurl"));
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(UPLOADFAIL);
			return;
		}
		// Circle 0 becomes 1 after the thumbnail reply and starts the video upload; on the video
		// reply circle is already 1, so the chain stops.
		if(circle<1){
			circle++;
			try {
				uploadImage(moviename, getbytefileStream(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private void insertTeacherGrowdiary() {
		final CalviBexApp app = (CalviBexApp) getApplication();
		System.currentTimeMillis();
		RequestParams params=new RequestParams(
				"https://app2016.service.example/LBBService.asmx/InsertTeacherGrowdiary0415");
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("type","3");
		params.addBodyParameter("title",video_name.getText().toString().trim());
		// Joins the thumbnail and video URLs as "thumb|video"; this relies on the two uploads
		// running one after the other, which fills both slots in order.
		params.addBodyParameter("content", newmoviename.get(0)+"|"+newmoviename.get(1));
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		x.http().post(params, new Callback.CommonCallback<String>() {
			     
			@Override
			public void onSuccess(String result) {
				handler.sendEmptyMessage(INSERTBABYPHOTOOK);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(INSERTTEACHERROWDIARYFAIL);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

		});
	}
     
     /**
      * Created when the activity is constructed, so its messages run on the main thread and may
      * touch views and toasts.
      */
     Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADSUCCESS:
				Toast.makeText(RecordVideoActivity.this, "视频上传成功",
						Toast.LENGTH_SHORT).show();
				// Local files are removed only after both uploads succeed, before the diary entry
				// is posted.
				FileUtils.deleteDir();
				FileUtils.deleteFile(path);
				insertTeacherGrowdiary();
			    break;
			case UPLOADFAIL:
				Toast.makeText(RecordVideoActivity.this, "视频上传失败",
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			    break;
			case INSERTBABYPHOTOOK:
				Toast.makeText(RecordVideoActivity.this, "文字上传成功",
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				setResult(UPLOADPHOTOFROMABLUM_RESULTCODE, null);
				finish();
			    break;
			case INSERTTEACHERROWDIARYFAIL:
				Toast.makeText(RecordVideoActivity.this, "文字上传失败",
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			    break;
			default:
				break;
			}
			
		}
	  	 
	   };
	/**
	 * Message codes passed to the handler by the upload and insert callbacks.
	 */
	protected static final int UPLOADSUCCESS=3;
	protected static final int INSERTBABYPHOTOOK = 4;
	protected static final int INSERTTEACHERROWDIARYFAIL = 5;
	protected static final int UPLOADFAIL =7;
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestory()");
	}	

}
