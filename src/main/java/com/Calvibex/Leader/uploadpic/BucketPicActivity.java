/*
 * Shows the device's photo albums in a grid. Tapping one opens ImageGridActivity with that album's
 * images and the caller's where, title and photoAlubmId extras. The request code depends on where,
 * and a matching result from the grid is handed straight back to this activity's caller, which
 * then closes.
 */
package com.Calvibex.Leader.uploadpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.R;

import java.io.Serializable;
import java.util.List;

/**
 * 本地相册选取
 */
public class BucketPicActivity extends BaseActivity {
    // 相册列表数据源
    List<ImageBucket> dataList;
    GridView gridView;
    ImageBucketAdapter adapter;

    AlbumHelper helper;
    /**
     * Intent key under which the tapped album's image list goes to the grid screen.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    private String where;
    private String title;
    private String photoAlubmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);

        helper = AlbumHelper.getHelper();
        // The helper is initialised before initData asks it for albums, and initData must run
        // before initView because the adapter is built from dataList.
        helper.init(getApplicationContext());

        where = getIntent().getStringExtra("where");
        title = getIntent().getStringExtra("title");
        photoAlubmId = getIntent().getStringExtra("photoAlubmId");

        initData();
        initView();

        doneBt.setVisibility(View.GONE); // 不显示完成按钮
        titleView.setText("相册");
    }

    /**
     * 获取相册列表
     */
    private void initData() {
        dataList = helper.getImagesBucketList(false);
    }

    @Override
    protected void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(this, dataList);


        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(BucketPicActivity.this,
                        ImageGridActivity.class);
                intent.putExtra(EXTRA_IMAGE_LIST,
                        (Serializable) dataList.get(position).imageList);
                intent.putExtra("where", where);
                intent.putExtra("title", title);
                intent.putExtra("photoAlubmId", photoAlubmId);
                // Only "uploadphoto" and "publishspeech" launch the grid screen, each with its own
                // request code.
                if (where.equals("uploadphoto"))
                    startActivityForResult(intent, UPLOADPHOTOFROMABLUM);
                if (where.equals("publishspeech"))
                    startActivityForResult(intent, SELECTPHOTOFROMABLUM);

            }
        });
        super.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request or result codes leave this activity open and unchanged.
        if (requestCode == SELECTPHOTOFROMABLUM && resultCode == SELECTPHOTOFROMABLUM_RESULTCODE) {
            this.setResult(resultCode, data);
            this.finish();
        }
        if(requestCode == UPLOADPHOTOFROMABLUM && resultCode==UPLOADPHOTOFROMABLUM_RESULTCODE)
        {

            this.setResult(resultCode, data);
            this.finish();
        }
    }

}
