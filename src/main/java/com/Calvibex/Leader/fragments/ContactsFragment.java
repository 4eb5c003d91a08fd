/*
 * Shows the kindergarten's contacts as a grouped, expandable list and lets the user call or chat
 * with any entry. Data comes from the CalviBexApp application object: setDate splits its teachers
 * into the yuanzhang list (title "园长") and the rest, flattens every class's children into
 * classmates, and builds the group labels in the order yuanzhang, teachers, then one group per
 * class. MyExpandableAdapter and updatePinnedHeader map group 0 to yuanzhang, group 1 to teachers
 * and group n to classes.get(n - 2), so that order must stay in step with setDate. Pull-to-refresh
 * runs two network requests in sequence through the handler and rebuilds the lists when the second
 * one answers. A search field filters all three lists by name into a flat result list shown by
 * SearchAdapter.
 */
package com.Calvibex.Leader.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.activitys.MeInformation;
import com.Calvibex.Leader.activitys.TableActivity;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.customer.PinnedHeaderExpandableListView;
import com.Calvibex.Leader.entrys.Classmate;
import com.Calvibex.Leader.entrys.MultipleClassEntry;
import com.Calvibex.Leader.entrys.SearchEntry;
import com.Calvibex.Leader.entrys.Teacher;
import com.Calvibex.Leader.hyphenate.chatui.ui.ChatActivity;
import com.Calvibex.Leader.utils.DisplayUtil;
import com.Calvibex.Leader.utils.SoftUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Hosts both list adapters and listens for child clicks, pinned-header updates, search text,
 * focus, key and result-item events itself, so every callback reads the same shared list fields.
 */
public class ContactsFragment extends Fragment implements
        ExpandableListView.OnChildClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, View.OnKeyListener,
        View.OnFocusChangeListener {
    /**
     * Expandable list whose pinned header is drawn through getPinnedHeader and updatePinnedHeader
     * of this fragment.
     */
    private PinnedHeaderExpandableListView contactsListview;
    private MyExpandableAdapter adapter;
    /**
     * Group labels rebuilt by setDate; index 0 and 1 are fixed, each later index is one class.
     */
    private ArrayList<String> group;
    private View contactslayout;
    private ImageLoader imageLoader;
    /**
     * Assigned in setDate, so any method that reads it needs setDate to have run first.
     */
    private CalviBexApp app;
    /**
     * Starts empty so size checks and loops work before the application has any classes; if the
     * application later reports none, setDate keeps the previous value.
     */
    private ArrayList<MultipleClassEntry> classes = new ArrayList<>();
    /**
     * Every child of every class in one flat list, used only by the name search.
     */
    private ArrayList<Classmate> classmates;
    /**
     * Teachers from the application minus those moved into yuanzhang; reused and cleared in place
     * rather than replaced.
     */
    private ArrayList<Teacher> teachers;
    private ArrayList<Teacher> yuanzhang;
    private DisplayImageOptions options;
    private EditText searchEdittext;
    private ListView searchResultListview;
    /**
     * Current search matches; setDate replaces it with a new list, and SearchAdapter reads this
     * field on every call, so it always sees the latest list.
     */
    private ArrayList<SearchEntry> search;
    private Button cancleSearchBt;
    private LinearLayout searchResultlayout;
    private SearchAdapter searchAdapter;
    private Context mContext;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Counts the responses received in one refresh cycle: 1 starts the class request, 2 ends the
     * refresh.
     */
    private int requestcount;

    /**
     * No-argument constructor used when the system recreates the fragment; mContext is then null
     * and is filled in onCreateView.
     */
    public ContactsFragment() {

    }

    /**
     * The Context constructor is flagged as an invalid fragment constructor by lint; a recreated
     * instance does not get this argument.
     */
    @SuppressLint("ValidFragment")
    public ContactsFragment(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the hosting activity when the fragment was built without a Context.
        if (mContext == null) {
            mContext = getActivity();
        }
        contactslayout = inflater.inflate(R.layout.layout_me_contacts,
                container, false);
        // initView also calls setPtr, which loads local data and starts the first network request
        // before the view is returned.
        initView();
        SoftUtils.hideSoft(getActivity());
        // 隐藏输入法
        return contactslayout;
    }

    /**
     * Sets up the shared image loader with default configuration and the avatar display options
     * used by both adapters.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(getActivity().getApplicationContext()));
        // Shows a default image while loading and an empty image for a missing URL or a failed
        // load; images are cached in memory and on disk, and RGB_565 uses two bytes per pixel to
        // keep bitmaps small.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Reloads the lists from the application each time the fragment resumes, reattaches both
     * adapters, expands the groups and registers the list listeners.
     */
    @Override
    public void onResume() {
        setDate();
        if (adapter != null) {
            contactsListview.setAdapter(adapter);
        }
        if (searchAdapter != null) {
            searchResultListview.setAdapter(searchAdapter);
        }
        // Walks the list's current item count and expands each index without animation, so the
        // groups start open.
        int count = contactsListview.getCount();
        for (int i = 0; i < count; i++) {
            contactsListview.expandGroup(i, false);// 初始化时默认展开所有组
        }
        contactsListview.setOnChildClickListener(this);
        contactsListview.setOnHeaderUpdateListener(this);
        searchResultListview.setOnItemClickListener(this);
        super.onResume();
    }

    // 重新加载本地数据并刷新列表
    public void refreshData() {
        onResume();
    }

    /**
     * Finds the views, resets the search field and attaches listeners; adapters are created before
     * setPtr so the first load has them ready.
     */
    private void initView() {
        searchEdittext = (EditText) contactslayout
                .findViewById(R.id.me_contacts_search);
        ptrFrame = (PtrClassicFrameLayout) contactslayout
                .findViewById(R.id.contacts_ptrlayout);
        cancleSearchBt = (Button) contactslayout.findViewById(R.id.cancleserch);
        searchResultlayout = (LinearLayout) contactslayout
                .findViewById(R.id.search_bg);
        searchResultListview = (ListView) contactslayout
                .findViewById(R.id.searchResultlistview);
        contactsListview = (PinnedHeaderExpandableListView) contactslayout
                .findViewById(R.id.contacts_expandablelistView);
        // Clears any text and focus left in the search field before its listeners are attached.
        clearSearchFocus();
        searchEdittext.setOnFocusChangeListener(this);
        searchEdittext.addTextChangedListener(this);
        searchEdittext.setOnClickListener(this);
        cancleSearchBt.setOnClickListener(this);
        adapter = new MyExpandableAdapter(getActivity());
        searchAdapter = new SearchAdapter();
        initImageLoader();
        setPtr();
    }

    /**
     * Starts a refresh cycle: resets requestcount and asks the hosting TableActivity to load the
     * teacher list, with the handler receiving the result.
     */
    public void getmessage() {
        requestcount = 0;
        // Assumes the hosting activity is a TableActivity; another host makes this cast throw
        // ClassCastException.
        TableActivity activity = (TableActivity) getActivity();
        RequestParams rParams = new RequestParams();
        rParams.addBodyParameter("comid", app.getComid());
        // synnum is the company id and the password joined by "|", for example comid 12 and
        // password abc give "12|abc".
        rParams.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());
        activity.loadfromnet(app, rParams,
                "https://app.contacts-service.example/Service.asmx/GetTeacherByT", "",
                handler);
    }

    /**
     * Loads local data and requests fresh data at once, then configures pull-to-refresh.
     */
    private void setPtr() {
        // setDate must run before getmessage because it is where app is assigned, and getmessage
        // reads app.
        setDate();
        getmessage();
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 这里去获取数据
                getmessage();
            }

            // Allows the pull only when the content is scrolled to its top, using the library's
            // default check.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });

        // 设置下拉刷新时顶部控件和时间
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // A resistance of 1.7 makes the header move slower than the finger; a ratio of 1.2 means
        // the pull must reach 1.2 times the header height to refresh.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(500);
        // With pull-to-refresh off, the refresh starts when the finger is released past the
        // threshold, not while still pulling.
        ptrFrame.setPullToRefresh(false);
        // 刷新时保持头部
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Rebuilds every list from the application object; called on creation, on resume and after the
     * second network response.
     */
    private void setDate() {
        app = (CalviBexApp) mContext.getApplicationContext();
        group = new ArrayList<>();// 设置标题
        search = new ArrayList<>();
        if (teachers == null) {
            teachers = new ArrayList<>();
        } else {
            teachers.clear();
        }
        // Copies the teachers so that removing entries below does not change the application's own
        // list.
        if (app != null && app.getTeachers() != null) {
            teachers.addAll(app.getTeachers());
        }
        // Flattens the children of all classes into classmates for searching; with no classes,
        // classmates becomes empty and classes keeps its previous value.
        if (app.getClasses() != null) {
            classmates = new ArrayList<>();
            for (MultipleClassEntry m : app.getClasses()) {
                for (Classmate c : m.getClassbaby()) {
                    classmates.add(c);
                }
            }
            classes = app.getClasses();
        } else {
            classmates = new ArrayList<>();
        }
        group.add("园长");
        if (yuanzhang == null) {
            yuanzhang = new ArrayList<>();
        } else {
            yuanzhang.clear();
        }
        // Moves every teacher titled "园长" into yuanzhang; i-- keeps the index on the element that
        // slid into the removed slot. Example: [A(园长), B(园长), C] gives yuanzhang [A, B] and
        // teachers [C].
        for (int i = 0; i < teachers.size(); i++) {
            if (teachers.get(i).getTitle().equals("园长")) {
                yuanzhang.add(teachers.get(i));
                teachers.remove(i);
                i--;
            }
        }
        System.out.println("yuanzhang:" + yuanzhang.size());
        group.add("教师列表");
        // One group label per class, in the same order as classes, which getChildrenCount and
        // getChildView index with groupPosition - 2.
        for (MultipleClassEntry c : classes) {
            group.add(c.getClassname());
        }
    }

    /**
     * Returns false, so the click is reported as not consumed after the screen opens.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        openActivity(groupPosition, childPosition);
        return false;
    }

    /**
     * Opens the user's own profile when the tapped person's uid equals the signed-in uid, and
     * otherwise opens a chat with that uid passed as the userId extra; class children always open
     * a chat.
     */
    private void openActivity(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            if (yuanzhang.get(childPosition).getUid().equals(app.getUid())) {
                startActivity(new Intent(getActivity(), MeInformation.class));
                getActivity().overridePendingTransition(
                        R.anim.base_slide_right_in, R.anim.base_slide_left_out);
            } else {
                String username = yuanzhang.get(childPosition).getUid();
                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("userId", username));
            }
        } else if (groupPosition == 1) {
            if (teachers.get(childPosition).getUid().equals(app.getUid())) {
                startActivity(new Intent(getActivity(), MeInformation.class));
                getActivity().overridePendingTransition(
                        R.anim.base_slide_right_in, R.anim.base_slide_left_out);
            } else {
                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("userId", teachers.get(childPosition)
                                .getUid()));
            }
        } else {
            // Groups from index 2 on are classes, so group 2 is classes.get(0).
            startActivity(new Intent(getActivity(), ChatActivity.class)
                    .putExtra("userId", classes.get(groupPosition - 2)
                            .getClassbaby().get(childPosition).getUid()));
        }
        // Applies the slide-in transition after every branch.
        getActivity().overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_left_out);
    }

    /**
     * Flat adapter over search; each row shows the avatar, name, title or a student label, the
     * phone number and a call button.
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return search.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0; rows read search directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.layout_me_contacts_child, null);
                holder = new ViewHolder();
                holder.image = (CircleImageView) convertView
                        .findViewById(R.id.child_pro);
                // Avatar width and height both come from the application's gethWidth value.
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.height = app.gethWidth();
                params.width = app.gethWidth();
                holder.image.setLayoutParams(params);
                holder.name = (TextView) convertView
                        .findViewById(R.id.child_name);
                holder.tv_zhicheng = (TextView) convertView
                        .findViewById(R.id.tv_zhicheng);
                holder.phonebutton = (Button) convertView
                        .findViewById(R.id.phonebutton);
                holder.tv_haoma = (TextView) convertView
                        .findViewById(R.id.tv_haoma);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.phonebutton.setTag(new Integer(position));
            final String mobile = search.get(position).getFmobile();
            final String fmobile;
            // Numbers of 7 or more characters are split 3-4-rest, for example "13812345678"
            // becomes "138 1234 5678"; shorter ones are shown as they are.
            if (mobile.length() < 7) {
                fmobile = mobile;
            } else {
                fmobile = mobile.substring(0, 3) + " "
                        + mobile.substring(3, 7) + " "
                        + mobile.substring(7);
            }
            holder.tv_haoma.setText(fmobile);
            // The format check runs on the raw number, before the spaces are added.
            final Boolean ifphone = isMobileNO(mobile);
            holder.phonebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("提示");
                    // The dialog shows the number when it passes isMobileNO and an error text when
                    // it does not; the call button is added in both cases.
                    if (ifphone) {
                        builder.setMessage(fmobile);
                    } else {
                        builder.setMessage("号码格式不正确");
                    }
                    builder.setPositiveButton("呼叫",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // ACTION_CALL dials straight away without opening the dialer
                                    // and needs the CALL_PHONE permission.
                                    Intent intent = new Intent(
                                            "android.intent.action.CALL", Uri
                                            .parse("tel:" + fmobile));
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.show();

                }
            });
            imageLoader.displayImage(search.get(position).getImgurl(),
                    holder.image, options);
            holder.name.setText(search.get(position).getName());
            // Only student entries have no title, because setSearchDate never sets one for
            // classmates, so they show "学生".
            if (search.get(position).getTitle() == null) {
                holder.tv_zhicheng.setText("学生");
            } else {
                holder.tv_zhicheng.setText(search.get(position).getTitle());
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView image;
            TextView name;
            TextView tv_zhicheng;
            TextView tv_haoma;
            Button phonebutton;
        }
    }

    /**
     * 重写适配器
     */
    private class MyExpandableAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;

        public MyExpandableAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * getChild and getChildId return placeholders; the views read the lists directly by
         * position.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Builds one contact row: avatar, name, role label, number and call button, plus the
         * unlive marker for class children.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.layout_me_contacts_child, null);
                holder = new ViewHolder();
                holder.image = (CircleImageView) convertView
                        .findViewById(R.id.child_pro);
                holder.phonebutton = (Button) convertView
                        .findViewById(R.id.phonebutton);
                holder.unlive = (TextView) convertView.findViewById(R.id.unlive);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();

                // Reads the screen density so the avatar can be sized to 45dp in pixels on any
                // screen.
                DisplayMetrics dm = new DisplayMetrics();
                Display display = getActivity().getWindowManager()
                        .getDefaultDisplay();
                display.getMetrics(dm);

                params.width = DisplayUtil.dip2px(45f, dm.density);
                params.height = DisplayUtil.dip2px(45f, dm.density);
                holder.name = (TextView) convertView
                        .findViewById(R.id.child_name);
                holder.tv_zhicheng = (TextView) convertView
                        .findViewById(R.id.tv_zhicheng);
                holder.tv_haoma = (TextView) convertView
                        .findViewById(R.id.tv_haoma);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so the marker is hidden first and shown again only for a child
            // that needs it.
            holder.unlive.setVisibility(View.GONE);
            if (groupPosition == 0) {
                if (yuanzhang != null) {
                    final String fmobile = yuanzhang.get(childPosition)
                            .getFmobile();
                    String result;
                    // Same 3-4-rest grouping as the search rows: "13812345678" shows as "138 1234
                    // 5678".
                    if (fmobile.length() < 7) {
                        result = fmobile;
                    } else {
                        result = fmobile.substring(0, 3) + " " + fmobile.substring(3, 7) + " " +
                                fmobile.substring(7);
                    }

                    holder.tv_haoma.setText(result);
                    final Boolean ifphone = isMobileNO(fmobile);
                    holder.phonebutton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("提示");
                            builder.setMessage(fmobile);
                            if (ifphone) {
                                builder.setMessage(fmobile);
                            } else {
                                builder.setMessage("号码格式不正确");
                            }
                            builder.setPositiveButton("呼叫",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    "android.intent.action.CALL",
                                                    Uri.parse("tel:" + fmobile));
                                            // This call intent starts in a new task; the teacher
                                            // and class rows start theirs without the flag.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                            builder.setNegativeButton("取消", null);
                            builder.show();

                        }
                    });
                    imageLoader.displayImage(yuanzhang.get(childPosition)
                                    .getImageurl(), holder.image, options
                    );
                    holder.name.setText(yuanzhang.get(childPosition)
                            .getTruename());
                    holder.tv_zhicheng.setText(" (园长)");
                }
            } else if (groupPosition == 1) {
                // Guards against an empty teachers list before indexing it.
                if (teachers.size() > 0) {
                    final String fmobile = teachers.get(childPosition)
                            .getFmobile();
                    String result;
                    if (fmobile.length() < 7) {
                        result = fmobile;
                    } else {
                        result = fmobile.substring(0, 3) + " " + fmobile.substring(3, 7) + " " +
                                fmobile.substring(7);
                    }
                    holder.tv_haoma.setText(result);
                    final Boolean ifphone = isMobileNO(fmobile);
                    holder.phonebutton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("提示");
                            builder.setMessage(fmobile);
                            if (ifphone) {
                                builder.setMessage(fmobile);
                            } else {
                                builder.setMessage("号码格式不正确");
                            }
                            builder.setPositiveButton("呼叫",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    "android.intent.action.CALL",
                                                    Uri.parse("tel:" + fmobile));
                                            startActivity(intent);
                                        }
                                    });
                            builder.setNegativeButton("取消", null);
                            builder.show();

                        }
                    });
                    imageLoader.displayImage(teachers.get(childPosition)
                                    .getImageurl(),
                            holder.image, options);
                    holder.name.setText(teachers.get(childPosition)
                            .getTruename());
                    holder.tv_zhicheng.setText(" (教师)");
                }
            } else {
                // Checks that the class has this many children before reading the child at
                // childPosition.
                if (classes.size() > 0
                        && classes.get(groupPosition - 2).getClassbaby().size() > childPosition) {
                    final String fmobile = classes.get(groupPosition - 2)
                            .getClassbaby().get(childPosition).getFmobile();
                    // Class children's numbers are shown without the 3-4-rest grouping.
                    holder.tv_haoma.setText(fmobile);
                    final Boolean ifphone = isMobileNO(fmobile);
                    holder.phonebutton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("提示");
                            builder.setMessage(fmobile);
                            if (ifphone) {
                                builder.setMessage(fmobile);
                            } else {
                                builder.setMessage("号码格式不正确");
                            }
                            builder.setPositiveButton("呼叫",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    "android.intent.action.CALL",
                                                    Uri.parse("tel:" + fmobile));
                                            startActivity(intent);
                                        }
                                    });
                            builder.setNegativeButton("取消", null);
                            builder.show();

                        }
                    });
                    imageLoader.displayImage(classes.get(groupPosition - 2)
                            .getClassbaby().get(childPosition).getImageurl(), holder.image,
                            options);
                    holder.name.setText(classes.get(groupPosition - 2)
                            .getClassbaby().get(childPosition).getBabyname());
                    holder.tv_zhicheng.setText(" (学生)");
                    // Shows the unlive marker only when the child's jh value is exactly "0"; null
                    // or any other value leaves it hidden.
                    if (classes.get(groupPosition - 2)
                            .getClassbaby().get(childPosition).getJh() != null) if (classes.get(groupPosition - 2)
                            .getClassbaby().get(childPosition).getJh().equals("0")) {
                        holder.unlive.setVisibility(View.VISIBLE);
                    }
                }
            }
            return convertView;
        }

        /**
         * Children per group: yuanzhang size, teachers size, or the class's child count; a class
         * with a null or empty child list gives 0. Example: classes with 3 and 0 children give
         * group 2 three rows and group 3 none.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return yuanzhang.size();
            } else if (groupPosition == 1) {
                return teachers.size();
            } else if (classes != null && classes.size() > 0 && classes.get(groupPosition - 2) != null
                    && classes.get(groupPosition - 2).getClassbaby() != null
                    && classes.get(groupPosition - 2).getClassbaby().size() > 0) {
                return classes.get(groupPosition - 2).getClassbaby().size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        /**
         * One group per label in group, so the number of groups is two plus the number of classes.
         */
        @Override
        public int getGroupCount() {
            return group.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * Shows the group label followed by its count, for example a class label with 12 children
         * gets "(12)"; an empty class gets no count.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.layout_me_contacts_group, null);
            }
            TextView textView;
            textView = (TextView) convertView.findViewById(R.id.group_text);
            textView.setText(group.get(groupPosition));
            if (groupPosition == 0) {
                textView.append("(" + yuanzhang.size() + ")");
            } else if (groupPosition == 1) {
                textView.append("(" + teachers.size() + ")");
            } else if (classes != null && classes.size() > 0 && classes.get(groupPosition - 2) != null
                    && classes.get(groupPosition - 2).getClassbaby() != null && classes.get(groupPosition - 2).getClassbaby().size() > 0) {
                textView.append("(" + classes.get(groupPosition - 2)
                        .getClassbaby().size() + ")");
            }
            return convertView;
        }

        /**
         * Ids are not stable because every group id and child id is 0.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            CircleImageView image;
            TextView name;
            TextView tv_zhicheng;
            TextView tv_haoma;
            TextView unlive; //是否在读。
            Button phonebutton;
        }

    }

    /**
     * Draws the pinned header for the first visible group with the same label-plus-count text as
     * getGroupView; for class groups it reads the child list without the null and empty checks
     * that getGroupView makes.
     */
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        TextView textView;
        textView = (TextView) headerView.findViewById(R.id.group_text);
        textView.setText(group.get(firstVisibleGroupPos));
        if (firstVisibleGroupPos == 0) {
            textView.append("(" + yuanzhang.size() + ")");
        } else if (firstVisibleGroupPos == 1) {
            textView.append("(" + teachers.size() + ")");
        } else {
            textView.append("("
                    + classes.get(firstVisibleGroupPos - 2).getClassbaby()
                    .size() + ")");
        }
    }

    /**
     * Inflates the same layout as the group rows, with matching parent width so the header spans
     * the list.
     */
    @Override
    public View getPinnedHeader() {
        View headerView = View.inflate(getActivity(),
                R.layout.layout_me_contacts_group, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    /**
     * The cancel button only removes focus from the search field; onFocusChange then closes the
     * search through cancleSearch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancleserch:
                searchEdittext.clearFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Closes search mode: hides the keyboard, sends the "showtopandbottom" broadcast, empties the
     * field and hides the cancel button and results.
     */
    public void cancleSearch() {
        SoftUtils.hideSoft(searchEdittext, getActivity());
        getActivity().sendBroadcast(new Intent("showtopandbottom"));
        // Emptying the field runs afterTextChanged, which clears the search results.
        clearSearchFocus();
        cancleSearchBt.setVisibility(View.GONE);
        searchResultlayout.setVisibility(View.GONE);
    }

    /**
     * Opens search mode by sending the "hidetopandbottom" broadcast and showing the cancel button
     * and the result area.
     */
    private void showSearch() {
        getActivity().sendBroadcast(new Intent("hidetopandbottom"));
        cancleSearchBt.setVisibility(View.VISIBLE);
        searchResultlayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empty text clears the results; any other text rebuilds them, and the adapter is refreshed
     * either way.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s) && search != null) {
            search.clear();
        } else {
            setSearchDate(s);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Collects every yuanzhang, teacher and class child whose name contains the typed text, in
     * that order; the match is case-sensitive and anywhere in the name.
     */
    private void setSearchDate(Editable s) {
        if (search != null) {
            search.clear();
        }
        for (int i = 0; i < yuanzhang.size(); i++) {
            if (yuanzhang.get(i).getTruename().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(yuanzhang.get(i).getUid());
                entry.setImgurl(yuanzhang.get(i).getImageurl());
                entry.setName(yuanzhang.get(i).getTruename());
                entry.setTitle(yuanzhang.get(i).getTitle());
                entry.setFmobile(yuanzhang.get(i).getFmobile());
                search.add(entry);
            }
        }
        for (int i = 0; i < teachers.size(); i++) {
            if (teachers.get(i).getTruename().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(teachers.get(i).getUid());
                entry.setImgurl(teachers.get(i).getImageurl());
                entry.setName(teachers.get(i).getTruename());
                entry.setTitle(teachers.get(i).getTitle());
                entry.setFmobile(teachers.get(i).getFmobile());
                search.add(entry);
            }
        }
        // Student entries get no title, so SearchAdapter shows its student label for them.
        for (int i = 0; i < classmates.size(); i++) {
            if (classmates.get(i).getBabyname().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(classmates.get(i).getUid());
                entry.setImgurl(classmates.get(i).getImageurl());
                entry.setName(classmates.get(i).getBabyname());
                entry.setFmobile(classmates.get(i).getFmobile());
                search.add(entry);
            }
        }
    }

    /**
     * Opens the user's own profile when the result's id equals the signed-in uid, and otherwise
     * opens a chat with that id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (search.get(position).getId().equals(app.getUid())) {
            startActivity(new Intent(getActivity(), MeInformation.class));
            getActivity().overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_left_out);
        } else {
            String username = search.get(position).getId();
            startActivity(new Intent(getActivity(), ChatActivity.class)
                    .putExtra("userId", username));
        }

    }

    /**
     * While search mode is open (cancel button visible), the back key closes search and is
     * consumed; otherwise it is passed on.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && cancleSearchBt.getVisibility() == View.VISIBLE) {
            cancleSearch();
            return true;
        }
        return false;

    }

    /**
     * Focus on the search field opens search mode and losing focus closes it, so both the cancel
     * button and clearSearchFocus end up in cancleSearch.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.me_contacts_search) {
            if (hasFocus) {
                showSearch();
            } else {
                cancleSearch();
            }
        }
    }

    /**
     * Closes search mode when the fragment stops, so the bars and the list come back in their
     * normal state.
     */
    @Override
    public void onStop() {
        cancleSearch();
        super.onStop();
    }

    /**
     * Empties the field, then turns focusability off and back on; turning it off drops the current
     * focus, and turning it on lets the user tap the field again.
     */
    private void clearSearchFocus() {
        searchEdittext.setText("");
        searchEdittext.setFocusable(false);
        searchEdittext.setFocusableInTouchMode(false);

        searchEdittext.setFocusable(true);
        searchEdittext.setFocusableInTouchMode(true);
    }


    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
    }

    /**
     * Handles loadfromnet results: only messages with what equal to 1 are counted, and they
     * advance the two-step refresh started by getmessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                requestcount++;
                TableActivity activity = (TableActivity) getActivity();

                // The class request sends the signed-in uid along with the same comid and synnum
                // as the teacher request.
                RequestParams rParams = new RequestParams();
                rParams.addBodyParameter("uid", app.getUid());
                rParams.addBodyParameter("comid", app.getComid());

                rParams.addBodyParameter("synnum", app.getComid() + "|"
                        + app.getPassword());
                if (requestcount == 1) // 教师列表回来后再拉班级
                activity.loadfromnet(
                        app,
                        rParams,
                        "https://app.contacts-service.example/Service.asmx/GetClassBabyByTeacher",
                        "", handler);
                // After the second response, stops the refresh animation, reloads the lists from
                // the application and redraws.
                if (requestcount == 2) {
                    ptrFrame.refreshComplete();
                    setDate();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * After detaching, clears the support Fragment's private mChildFragmentManager field through
     * reflection; if the field is missing or cannot be accessed, the error is ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
