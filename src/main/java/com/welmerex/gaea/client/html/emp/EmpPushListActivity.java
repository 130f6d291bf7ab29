/*
 * Lists stored push messages grouped by installed app in an expandable list, and lets the user
 * open, mark read or delete them. onCreate shows a progress dialog and binds the adapter to the
 * shared groups and children lists. A worker thread then queries each installed widget's messages
 * and posts every non-empty result to the main-thread handler, which appends to both lists and
 * refreshes. A delayed message afterwards hides the dialog and sets the empty-state text. Deletion
 * goes through the docMng service or a broadcast, after which the lists are rebuilt or cleared.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EmpPushListActivity extends Activity {
    /**
     * Message code shared by sendEmptyMessageDelayed and the check in handleMessage; only equality
     * between the two matters.
     */
    private static int DISMISS_PUSH_MESSGAGE_PROGRESS = 1000;
    private RelativeLayout deskhome_taskbar;
    private CustomDialog progressDialog;
    private ImageView deletemessage;
    private ExpandableListView pushListView;
    private ExpandableListAdapter adapter;
    /**
     * Replaced in onCreate by the installed widget list; groups follow the order of this list.
     */
    public ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();
    /**
     * Parallel to children: children at index i holds the messages of the app at groups index i,
     * and the adapter reads both by the same position, so both lists must always be added to or
     * cleared together.
     */
    public ArrayList<AppDataInfo> groups = new ArrayList<AppDataInfo>();
    public ArrayList<ArrayList<DocInfo>> children = new ArrayList<ArrayList<DocInfo>>();
    /**
     * Created on the main thread in onCreate, so each post and message runs on the UI thread in
     * queue order; this is what makes the worker thread's list updates, the group expansion and
     * the dialog dismissal run one after another.
     */
    private Handler mInitPushHandler_;
    public ArrayList<DocInfo> mPushList;
    /**
     * Static pointer to the live instance, set in onCreate and cleared in onDestroy only while it
     * still refers to that same activity, so an older instance being destroyed does not clear a
     * newer one.
     */
    public static EmpPushListActivity EmpPushListActivityInstense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaeaMain.setContext(this);
        EmpPushListActivityInstense = this;
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_push_list"));

        // Shown before any data loads; it is dismissed only when DISMISS_PUSH_MESSGAGE_PROGRESS
        // reaches the handler.
        progressDialog = new CustomDialog(this);
        progressDialog.show();

        mWidgetsManager = AppManager.getInstance().getInstalledWidgets();
        
        pushListView = (ExpandableListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.push_listview"));
        deskhome_taskbar = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.deskhome_taskbar"));
        
        // On tablets the taskbar, which holds the delete and back buttons, is hidden and the list
        // gets its own background instead.
        if (Global.isPAD) {
            deskhome_taskbar.setVisibility(View.GONE);
            pushListView.setBackgroundResource(  Utils.getResourcesIdentifier(this, "R.drawable.emp_push_list_bg"));
        }
        adapter = new MyExpandableListAdapter();
        pushListView.setAdapter(adapter);

        mInitPushHandler_ = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs after the worker thread's posts have been queued, so it sees the groups
                // loaded so far when deciding on the empty-state text.
                if (msg.what == DISMISS_PUSH_MESSGAGE_PROGRESS) {
                	if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                     }
                    TextView nopushinfo = (TextView) findViewById(Utils.getResourcesIdentifier(EmpPushListActivity.this, "R.id.nopushinfo"));

                    // For an expandable adapter, isEmpty is true when getGroupCount is zero, that
                    // is when no app has any message.
                    if (adapter.isEmpty()) {  
                        nopushinfo.setVisibility(View.VISIBLE);
                    } else {
                        nopushinfo.setVisibility(View.GONE);
                    }
                    nopushinfo.setTextColor(Color.parseColor("#5f5f5f"));
                    nopushinfo.setText(R.string.exmobi_nopushmsg);
                    // With the empty view set, the list itself shows or hides nopushinfo on later
                    // data changes, such as after a delete.
                    pushListView.setEmptyView(nopushinfo);
                }

            }
        };
        // Database queries run on this thread so the UI stays responsive while the progress dialog
        // is shown.
        new Thread(new Runnable() {
            public void run() {
                initPushListData();
                // The handler queue is first in, first out, so this runs after every group-adding
                // runnable that initPushListData posted; groups then holds all loaded apps and the
                // first app's messages open expanded.
                mInitPushHandler_.post(new Runnable() {
                    public void run() {
                        if (groups.size() > 0) {
                            pushListView.expandGroup(0);
                        }
                    }
                });

                // The 50 ms delay places the dismiss message behind the runnables already queued,
                // so the empty check counts all groups.
                mInitPushHandler_.sendEmptyMessageDelayed(DISMISS_PUSH_MESSGAGE_PROGRESS, 50);
            }

        }).start();

        // Must follow setContentView, since it looks up the delete and back buttons from the
        // inflated layout.
        onClickLisListener();

    }

    /**
     * Wires child clicks, long clicks, and the delete-all and back buttons of the taskbar.
     */
    private void onClickLisListener() {
        pushListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                MobArkAgent.onEvent(GaeaMain.context_, "messageopen", "点击消息通知界面打开消息详情");

                ExpandableListAdapter expandableAdapter = parent.getExpandableListAdapter();

                // Resolves to children.get(groupPosition).get(childPosition) through
                // MyExpandableListAdapter.getChild.
                DocInfo pushListInfo = (DocInfo) expandableAdapter.getChild(groupPosition, childPosition);

                // 更新阅读状态
                Services.docMng.upDateMsgReaded(pushListInfo.pushid);

                // When docType is exactly the string "false", the message is deleted from the
                // store and its addational text and title are shown in a system alert; any other
                // value, including null, builds an OpenPageEvent instead.
                String hasattch = pushListInfo.docType;
                if ((hasattch != null) && "false".equals(hasattch)) {
                    Services.docMng.deleteMessagebyDocId(pushListInfo.pushid);
                    Utils.showSysAlertInfo(UIbase.AlertType.ALERT_INFO, pushListInfo.addational, pushListInfo.title, "", EmpPushListActivity.this);
                    cancelNotification();
                } else {

                    OpenPageEvent event = new OpenPageEvent();
                    ExecuteScriptEvent scriptEvent = null;
                    event.appId_ = pushListInfo.appid;
                    event.xhtml_ = pushListInfo.url;
                    event.isNewWindow_ = true;
                    event.target_ = 1;
                    event.winPush_ = "pushidentifier";


                    // The cookie carried by the message is applied only when no global cookie is
                    // set, so an existing one is never overwritten here.
                    if ((Global.getGlobal().cookie_ == null) || (Global.getGlobal().cookie_.length() <= 0)) {
                        // 根据推送消息中的cookie进行操作
                        Global.getGlobal().setCookie(pushListInfo.cookie);
                        Log.e("pushliast", "handleMessage(): cookie is set to " + pushListInfo.cookie);
                    }

                    // File lookups need the push id, because each message's files sit under
                    // newpushfile/<pushid>/.
                    if (pushListInfo.pushid != null) {
                        // 如果打开离线页面 则存入pushidentifier_
                        event.pushidentifier_ = pushListInfo.pushid;

                        // 如果pushListInfo channelId非空那么为event的channelid_ 赋值
                        if ((pushListInfo.channelId != null) && (pushListInfo.channelId.length() > 0)) {
                            event.channelid_ = pushListInfo.channelId;
                        }

                        // indexOf must be greater than zero, so "push:" has to appear after the
                        // first character. The file name is everything after the last colon: for
                        // pushid 42 and url "x/push:page.xhtml", the path is the root path plus
                        // "newpushfile/42/page.xhtml", and xhtml_ is replaced by that file's text.
                        if ((event.xhtml_.indexOf("push:") > 0) && event.xhtml_.endsWith(".xhtml")) {
                            try {
                                String listPath = Global.getFileRootPath() + "newpushfile/" + event.pushidentifier_ + "/" + event.xhtml_.substring(event.xhtml_.lastIndexOf(":") + 1);
                                // A name such as "../other.xhtml" canonicalizes outside the push
                                // folder and is refused, leaving xhtml_ as the original url.
                                if (isInPushFolder(listPath)) {
                                    String listXml = IOUtil.readTextFile(listPath);
                                    event.xhtml_ = listXml;
                                } else {
                                    Log.e("xpush", "open:push: read fail");
                                }
                            } catch (Exception e) {
                                Log.e("xpush", "open:push: read fail");
                            }
                        } else if (event.xhtml_.indexOf("push:") > 0) {
                            // 通过脚本以绝对路径打开推送目录下的文件
                            String filepath = Global.getFileRootPath() + "newpushfile/" + event.pushidentifier_ + "/" + event.xhtml_.substring(event.xhtml_.lastIndexOf(":") + 1);
                            if (isInPushFolder(filepath)) {
                                scriptEvent = new ExecuteScriptEvent();
                                scriptEvent.script_ = "open:" + filepath;
                            } else {
                                Log.e("xpush", "open:push: read fail");
                            }
                        }
                    }

                    // Without a script event the page is opened directly. When the main activity
                    // is a GaeaAndroid, this activity finishes and event type 0 is posted with
                    // isNewWindow_ reset to false; otherwise Utils.enterApp starts the app with
                    // the event.
                    if (scriptEvent == null) {
                        if (GaeaMain.getGaeaAndroidActivyty() instanceof GaeaAndroid) {
                            event.isNewWindow_ = false;
                            finish();
                            EventManager.getInstance().postEvent(0, event, EmpPushListActivity.this);
                        } else {
                            Utils.enterApp(event, EmpPushListActivity.this);
                        }
                    } else {
                        // Script events are posted with event type 2 instead of 0.
                        EventManager.getInstance().postEvent(2, scriptEvent, EmpPushListActivity.this);
                    }
                    cancelNotification();
                }

                // Returning true marks the click as handled in both branches.
                return true;
            }
        });

        pushListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long clicks unconsumed, so they have no effect here.
                return false;
            }

        });
        deletemessage = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.desktop_pushtaskbar_delete"));
        deletemessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id array is only checked for emptiness: null or zero length across the whole
                // store shows a toast, and otherwise the confirmation dialog opens.
                int[] list = Services.docMng.seleteMessageId();
                if((list == null) || (list.length < 1)) {
                    Toast.makeText(EmpPushListActivity.this,R.string.exmobi_res_msg_nopushmessage,Toast.LENGTH_SHORT).show() ;
                }
                else {
                   deleteAllPushMsg();
                }
            }

        });
        
        ImageView deskTopTaskBarGoBack = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.desktop_pushtaskbar_goback"));
        deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
       
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. Adding
     * the separator to base makes a sibling such as "newpushfile2/x" fail, and so does the folder
     * itself. Any IOException counts as outside.
     */
    private static boolean isInPushFolder(String filepath) {
        try {
            String base = new File(Global.getFileRootPath() + "newpushfile/").getCanonicalPath();
            String target = new File(filepath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the worker thread and only queries here. List changes are posted to the handler, and
     * apps with a null or empty result are skipped, so every group has at least one child.
     */
    private void initPushListData() {

        for (int i = 0; i < mWidgetsManager.size(); i++) {
            String where = "where appid='" + mWidgetsManager.get(i).appid_ + "'";
            ArrayList<DocInfo> pushInfoList = Services.docMng.getPushInfoList(where);
            if ((pushInfoList != null) && (pushInfoList.size() > 0)) {
                // Final copies let the posted runnable capture this iteration's app and message
                // list.
                final AppDataInfo group = mWidgetsManager.get(i);
                final ArrayList<DocInfo> child = pushInfoList;
                mInitPushHandler_.post(new Runnable() {
                    public void run() {
                        groups.add(group);
                        children.add(child);
                        ((MyExpandableListAdapter) adapter).notifyChange();
                    }
                });
            }

        }

    }

    /**
     * Inner class reading the activity's groups and children directly, so it sees every change
     * made to them; callers then refresh it through notifyChange or clearPushList.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        public Object getChild(int groupPosition, int childPosition) {

            // Positions must be within the current lists; this is the object the child click
            // handler casts to DocInfo.
            return children.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, so they change when groups are removed, consistent with
            // hasStableIds returning false.
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {

            return children.get(groupPosition).size();
        }
        
  
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            ViewChildHolder vh;
               
               
            // Reuses recycled rows. A new row is inflated from the tablet or phone layout and its
            // views are cached in a holder stored as the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (Global.isPAD) {
                    convertView = inflater.inflate(Utils.getResourcesIdentifier(EmpPushListActivity.this,"R.layout.emp_push_child_item_pad"), null);
                } else {
                    convertView = inflater.inflate(Utils.getResourcesIdentifier(EmpPushListActivity.this,"R.layout.emp_push_child_item"), null);
                }
                   
                vh = new ViewChildHolder();
                vh.deskTopAppListItemText = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.push_list_item_text_title"));
                vh.deskTopAppListItemConment = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.push_list_item_text_revdate"));
                vh.deskTopAppListItemIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.push_list_item_icon"));
                // Captured once when the row is inflated, before any read message clears it, so
                // recycled rows can restore it.
                vh.iconBackground = vh.deskTopAppListItemIcon.getBackground();

                convertView.setTag(vh);
            } else {
                // Get the ViewHolder back to get fast access to the TextView 
                vh = (ViewChildHolder) convertView.getTag();

            }

            // Title and the updated text come from the same DocInfo as the click handler's.
            vh.deskTopAppListItemText.setText(children.get(groupPosition).get(childPosition).title);
            vh.deskTopAppListItemConment.setText(children.get(groupPosition).get(childPosition).updated);
            boolean isRead = children.get(groupPosition).get(childPosition).readed;
            // Read messages lose the icon background. Unread ones get back the background the
            // view was inflated with.
            if (isRead) {
                vh.deskTopAppListItemIcon.setBackgroundDrawable(null);
            } else {
                vh.deskTopAppListItemIcon.setBackgroundDrawable(vh.iconBackground);
            }

            return convertView;
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {

            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

       
        /**
         * groupPosition is final so the delete listener below can read it when clicked.
         */
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewGroupHolder vh;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (Global.isPAD) {
                    convertView = inflater.inflate(Utils.getResourcesIdentifier(EmpPushListActivity.this,"R.layout.emp_push_group_item_pad"), null);
                } else {
                    convertView = inflater.inflate(Utils.getResourcesIdentifier(EmpPushListActivity.this,"R.layout.emp_push_group_item"), null);
                }

                vh = new ViewGroupHolder();
                vh.deskTopAppListItemIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.push_list_item_icon"));
                vh.deskTopAppListItemTip = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.push_list_tip"));
                vh.deskTopAppListItemText = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.push_list_item_text_title"));
                vh.deskTopAppListItemConment = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.push_list_item_text_revdate"));
                convertView.setTag(vh);
            } else {
                // Get the ViewHolder back to get fast access to the TextView 
                vh = (ViewGroupHolder) convertView.getTag();
            }
            // Uses the app icon when one loads; a null drawable falls back to the default user
            // photo.
            Drawable drawable = FileUtils.getDrawable(groups.get(groupPosition).icon_, EmpPushListActivity.this);
            if (drawable == null) {
                vh.deskTopAppListItemIcon.setBackgroundResource( Utils.getResourcesIdentifier(EmpPushListActivity.this,"R.drawable.emp_user_photo"));
            } else {
                vh.deskTopAppListItemIcon.setBackgroundDrawable(drawable);
            }

            vh.deskTopAppListItemTip.setBackgroundResource( Utils.getResourcesIdentifier(EmpPushListActivity.this,"R.drawable.emp_appdelete"));
            // The group title is the app's appid_.
            vh.deskTopAppListItemText.setText(groups.get(groupPosition).appid_);

            // A fresh listener is set on every bind, so a recycled row always deletes the app at
            // its current position.
            vh.deskTopAppListItemTip.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The emptiness check covers the whole store, not just this app's messages.
                    int[] list = Services.docMng.seleteMessageId();
                    if((list == null) || (list.length < 1)) {
                        Toast.makeText(EmpPushListActivity.this,R.string.exmobi_res_msg_nopushmessage,Toast.LENGTH_SHORT).show() ;
                    }
                    else {
                            final AlertCustomDialog dialog = new AlertCustomDialog(EmpPushListActivity.this, UIbase.AlertType.ALERT_ASK, "清除" + groups.get(groupPosition).appid_ + "所有推送消息?", "提示", Global.getGlobal().currentApp_);
                            dialog.okText = "清空";
                            dialog.show();
                            dialog.setOkClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Deletes the app's messages from the store, then rebuilds
                                    // both lists from the database.
                                    Services.docMng.deleteMessagebyAppId(groups.get(groupPosition).appid_);
                                    clearChildrenPushList();
                                    MobArkAgent.onEvent(GaeaMain.context_, "messagedelete", "点击消息通知界面删除按钮");
                                }
                            });
                    }
                }
            });
            return convertView;
        }

        /**
         * Children must be selectable for the child click listener to fire.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return false;
        }

        public void notifyChange() {
            notifyDataSetChanged();

        }

        /**
         * Empties both parallel lists together and refreshes immediately; used after the
         * delete-all broadcast is sent.
         */
        public void clearPushList() {
            groups.clear();
            children.clear();
            notifyDataSetChanged();
        }

        /**
         * Rebuilds groups and children synchronously on the calling thread, which is the UI thread
         * when reached from the dialog. It posts one refresh per installed widget, and each
         * refresh only calls notifyDataSetChanged.
         */
        public void clearChildrenPushList() {
        	groups.clear();
            children.clear();
            for (int i = 0; i < mWidgetsManager.size(); i++) {
                String where = "where appid='" + mWidgetsManager.get(i).appid_ + "'";
                ArrayList<DocInfo> pushInfoList = Services.docMng.getPushInfoList(where);
                if ((pushInfoList != null) && (pushInfoList.size() > 0)) {
                	groups.add(mWidgetsManager.get(i));
                	children.add(pushInfoList);
                }
                mInitPushHandler_.post(new Runnable() {
                    public void run() {
                        ((MyExpandableListAdapter) adapter).notifyChange();
                    }
                });

            }
        }
    }

    /**
     * Caches a child row's views plus its original icon background, which getChildView restores
     * for unread messages.
     */
    private static class ViewChildHolder {
        TextView deskTopAppListItemText;
        ImageView deskTopAppListItemIcon;
        TextView deskTopAppListItemConment;
        Drawable iconBackground;
    }

    /**
     * Caches a group row's views; deskTopAppListItemTip is the per-app delete button.
     */
    private static class ViewGroupHolder {
        TextView deskTopAppListItemText;
        ImageView deskTopAppListItemIcon;
        TextView deskTopAppListItemConment;
        ImageView deskTopAppListItemTip;
    }

    /**
     * Asks for confirmation, then broadcasts a delete-all action and empties the local lists
     * without waiting for any receiver. The delayed dismiss message reruns the empty-state setup.
     */
    public void deleteAllPushMsg() {
        final AlertCustomDialog dialog = new AlertCustomDialog(EmpPushListActivity.this, UIbase.AlertType.ALERT_ASK, "是否要清空所有推送消息?", "提示", Global.getGlobal().currentApp_);
        dialog.okText = "清空";
        dialog.show();
        dialog.setOkClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The action is the package name directly followed by the suffix, with no
                // separator, so receivers must register that exact combined string.
                Intent deleteIntent = new Intent(getApplicationInfo().packageName + "com.fh.xpush.openmessage.deleteall");
                sendBroadcast(deleteIntent);
                dialog.dismiss();
                ((MyExpandableListAdapter) adapter).clearPushList();
                mInitPushHandler_.sendEmptyMessageDelayed(DISMISS_PUSH_MESSGAGE_PROGRESS, 50);
                MobArkAgent.onEvent(GaeaMain.context_, "messagedeleteall", "点击消息通知界面全部清除按钮");
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points to this instance.
        if (EmpPushListActivityInstense == this) {
            EmpPushListActivityInstense = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-registers this activity as the shared context each time it returns to the front.
        GaeaMain.setContext(this);
        
        /**
         * 调用UAA的统计方法
         */
        MobArkAgent.onResume(this);
        
        super.onResume();
    }

    @Override
    protected void onPause() {
        /**
         * 调用UAA的统计方法
         */
    	MobArkAgent.onPause(this);
        
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back presses are consumed on key down, so the default handling never runs; the activity
        // finishes on key up instead.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        // Releasing Back closes the list; other keys keep their default behaviour.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        default:
            ret = super.onKeyUp(keyCode, event);
            break;
        }
        return ret;
    }

    /**
     * Cancels the notification whose id equals the exmobi_xpush_logo drawable resource id;
     * notifications posted under any other id stay.
     */
    public void cancelNotification() {
        String ns = NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(R.drawable.exmobi_xpush_logo);
    }
}
