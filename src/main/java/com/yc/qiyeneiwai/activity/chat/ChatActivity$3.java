package com.yc.qiyeneiwai.activity.chat;

import android.support.v4.widget.SwipeRefreshLayout;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Pull-to-refresh listener that loads up to 20 older messages from the local database, ending
 * before the oldest one already in the conversation.
 */
class ChatActivity$3 implements SwipeRefreshLayout.OnRefreshListener {
    final ChatActivity this$0;

    ChatActivity$3(ChatActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onRefresh() {
        try {
            // Index 0 is the oldest loaded message, and paging starts from its id. An empty
            // conversation throws here and falls through to the catch block.
            EMMessage msgs = this$0.conversation.getAllMessages().get(0);
            List<EMMessage> msgs1 = this$0.conversation.loadMoreMsgFromDB(msgs.getMsgId(), 20);
            new Thread(() -> {
                try {
                    Thread.sleep(800);
                    this$0.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (msgs1.size() != 0) {
                                if (msgs1.size() > 0) {
                                    // Passes the index of the last newly loaded message, e.g. 20
                                    // loaded gives 19.
                                    this$0.adapter.refreshSeekTo(msgs1.size() - 1);
                                }
                                // A page shorter than the requested 20 means nothing older
                                // remains. For example, 12 returned sets haveMoreData to false.
                                if (msgs1.size() < 20) {
                                    this$0.haveMoreData = false;
                                } else {
                                    this$0.haveMoreData = true;
                                }
                            } else {
                                this$0.haveMoreData = false;
                            }
                            this$0.swipe.setRefreshing(false);
                            this$0.isloading = false;
                        }
                    });
                } catch (InterruptedException e) {

                }
            }).start();
        } catch (Exception e1) {
            // Stops the spinner and clears isloading so that a later pull can start another load.
            this$0.swipe.setRefreshing(false);
            this$0.isloading = false;
        }
    }
}
