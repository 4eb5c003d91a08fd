/*
 * Small working replacement for the EaseUI kit's conversation list screen (the kit is not served):
 * a support Fragment (layout ease_fragment_conversation_list) with a title bar, an error bar shown
 * while the chat cloud is unreachable and the signed-in user's conversations, newest first.
 * onActivityCreated runs initView() then setUpView(); subclasses add to both. The list reloads on
 * refresh(), on resume and when the fragment is shown again.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConnectionListener;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseConversationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

    protected List<EMConversation> conversationList = new ArrayList<EMConversation>();
    protected EaseConversationList conversationListView;
    protected FrameLayout errorItemContainer;
    protected TextView titleBar;
    protected InputMethodManager inputMethodManager;

    private EMConnectionListener connectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing here wires up a search box. The EaseUI fragment's query field, which filters the
        // list as the user types, has no counterpart.
        View view = inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
        titleBar = (TextView) view.findViewById(R.id.ease_title_bar);
        errorItemContainer = (FrameLayout) view.findViewById(R.id.ease_fl_error_item);
        conversationListView = (EaseConversationList) view.findViewById(R.id.ease_conversation_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    protected void initView() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Loads the conversations into the list and watches the link to the chat cloud. */
    protected void setUpView() {
        refresh();
        if (connectionListener == null) {
            connectionListener = new EMConnectionListener() {
                @Override
                public void onConnected() {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            onConnectionConnected();
                        }
                    });
                }

                @Override
                public void onDisconnected(int errorCode) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            onConnectionDisconnected();
                        }
                    });
                }
            };
            EMClient.getInstance().addConnectionListener(connectionListener);
        }
    }

    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    /** The conversations holding messages, the latest message first. */
    protected List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                EMMessage l = lhs.getLastMessage();
                EMMessage r = rhs.getLastMessage();
                return Long.compare(r.getMsgTime(), l.getMsgTime());
            }
        });
        return list;
    }

    /** Reloads the conversations into the list. */
    public void refresh() {
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        conversationListView.init(conversationList);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    protected void hideSoftKeyboard() {
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        super.onDestroy();
    }

    private void runOnUi(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
