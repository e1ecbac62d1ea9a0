/*
 * Shows the forum home page: a grid of sections backed by PGUtil.allList and a paged post list
 * backed by listData. Initial posts come from an intent bundle of RankInfo items or, if there are
 * none, from the local database. Network results arrive on mHandler: 33 appends a page of posts,
 * 32 redraws the grid, and 200 or 1000 end the progress dialog. Load-more asks for posts older
 * than the last loaded one's comtime, and clicks open ForumActivity with extras for a section, a
 * post or the top bar's plate.
 */
package com.ali.painting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.LabelBean;
import com.ali.painting.model.RankInfo;
import com.ali.painting.model.SectionBean;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ForumMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Upper comtime bound for the first page request and for load-more while no fetched post is
     * loaded yet.
     */
    private static final long MAXTIME = 1600000000L;
    private static final int PLATE_NUM = 6;

    private static final String TAG = "ForumMainActivity";

    private View topnavigation;
    private GridView plateGrid;
    private XListView postList;
    private MyAdapter plateGridAdapter;
    private MyPostAdapter mPostAdapter;
    /**
     * Read from account_username in initData (empty when unset) and sent with every post-list
     * request.
     */
    private String jid;
    /**
     * Shared by the post adapter, the handler and the load-more listener; pages are only appended,
     * never cleared here.
     */
    private ArrayList<LabelBean> listData = new ArrayList<LabelBean>();

    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            // The grid adapter keeps the list it was built with, so this redraw shows only changes
            // made to that same list object.
            case 32:
                plateGridAdapter.notifyDataSetChanged();
                break;

            case 33:
                PGUtil.dismissProgressDialog();
                // The cast is unchecked; any other object in msg.obj throws ClassCastException
                // here.
                ArrayList<LabelBean> posts = (ArrayList<LabelBean>) msg.obj;

                // Appending keeps the newest page last, which is where onLoadMore reads the next
                // comtime bound from.
                listData.addAll(posts);
                mPostAdapter.notifyDataSetChanged();
                addFootView();
                break;
            case 200:
                PGUtil.dismissProgressDialog();
                PGUtil.showToast(ForumMainActivity.this, R.string.service_unavailable);
                break;
            // Ends the progress dialog without changing any list.
            case 1000:
                PGUtil.dismissProgressDialog();
                break;
            }
        };
    };

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        setContentView(R.layout.forum_main_layout);
        ExitApplication.getInstance().addActivity(this);
        initView();
        initData();

    }

    /**
     * Called after the first list is attached and after every page arrives, stopping the load-more
     * spinner and re-arming pull-to-load with a fresh footer.
     */
    private void addFootView(){
        postList.stopLoadMore();
        postList.setPullLoadEnable(false);
        postList.removeFoot();
        postList.setPullLoadEnable(true);
        postList.addFoot();
    }

    private void initView(){

        PGUtil.updateTopBar(this, R.string.huaba_forum_title, -1, -1, 0, this);
        postList = (XListView)findViewById(R.id.post_list);
        ArrayList<RankInfo> list = null;
        // Optional bundle "extra" carrying a parcelable RankInfo list under "list".
        Bundle tempBundle = getIntent().getBundleExtra("extra");

        if(tempBundle != null)list = tempBundle.getParcelableArrayList("list");

        List<LabelBean> beans;
        // Each RankInfo maps headline to labelName, forumid to plateid and postid to id, with
        // status "1" so its row shows the ding image; comtime stays 0, so the first load-more uses
        // MAXTIME.
        if(!PGUtil.isListNull(list)){
            beans = new ArrayList<LabelBean>();
            for(int i = 0; i< list.size();i++){
                LabelBean bean = new LabelBean();
                bean.setLabelName(list.get(i).getHeadline());
                bean.setPlateid(list.get(i).getForumid());
                bean.setId(list.get(i).getPostid());
                bean.setStatus("1");
                beans.add(bean);
            }

        }else{
            beans = DBAdapter.getInstance(this).queryPost();

        }

        listData.addAll(beans);

        mPostAdapter = new MyPostAdapter();
        postList.setAdapter(mPostAdapter);
        postList.setOnItemClickListener(this);
        addFootView();
        postList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // Until a fetched post is loaded (the stored ones have no comtime), the request
                // starts again from MAXTIME. Otherwise it asks for posts older than the last one's.
                if(listData.isEmpty() || listData.get(listData.size()-1).getComtime() == 0){
                    HttpManager.getInstance().getPostList(mHandler, jid,-1, -1, MAXTIME);
                }else{
                    HttpManager.getInstance().getPostList(mHandler, jid,-1, -1, listData.get(listData.size()-1).getComtime());
                }

            }
        });
        plateGrid = (GridView)findViewById(R.id.graffiti_community_content);
        // PGUtil.allList is passed by reference and is not copied.
        plateGridAdapter = new MyAdapter(PGUtil.allList);
        plateGrid.setOnItemClickListener(this);
        topnavigation = findViewById(R.id.top_relative);
        topnavigation.setOnClickListener(this);
    }

    private void initData(){
        jid = HuabaApplication.mSettings.getString("account_username", "");

        // Dismissed by handler messages 33, 200 or 1000.
        PGUtil.showProgressDialog(this,mHandler,R.string.loading_wait_toast);
        DBAdapter.getInstance(this).querySection();
        plateGrid.setAdapter(plateGridAdapter);
        // Plates are refetched when the cached list is missing or does not hold exactly six
        // sections, for the categories "100,200".
        if(PGUtil.allList == null || PGUtil.allList.size() != 6){
            HttpManager.getInstance().getPlateList(this,mHandler,"100,200");
        }

        // First page of posts, bounded by MAXTIME.
        HttpManager.getInstance().getPostList(mHandler, jid,-1, -1, MAXTIME);

    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
        AsyncImageLoader.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        case R.id.top_left_btn:
            onBackPressed();
            break;
        case R.id.top_relative:
            // Opens plate 10003 only when privilege "10001" is open in the database; otherwise the
            // click does nothing.
            if(DBAdapter.getInstance(this).isPrivilegeOpened("10001")){
                Intent intent = new Intent(this, ForumActivity.class);
                intent.putExtra("plateid", 10003);
                intent.putExtra("plateName", getString(R.string.order_plate_name));
                startActivity(intent);
            }

            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(this,ForumActivity.class);
        // Grid clicks pass plateid and plateName; post clicks pass the title, post id, plate id
        // and isfromout=true. Both bounds-check position, so an out-of-range click opens nothing.
        if(parent == plateGrid){
            if(position < PGUtil.allList.size()){
                intent.putExtra("plateid", PGUtil.allList.get(position).getId());
                intent.putExtra("plateName", PGUtil.allList.get(position).getName());
                startActivity(intent);
            }
        }else if(parent == postList){
            if(position < listData.size()){
                    Intent i = new Intent(this,ForumActivity.class);
                    i.putExtra("labeltitle", listData.get(position).getLabelName());
                    i.putExtra("labelid", listData.get(position).getId());
                    i.putExtra("plateid", listData.get(position).getPlateid());
                    i.putExtra("isfromout", true);
                    startActivity(i);
            }
        }
    }


    class MyAdapter extends BaseAdapter{

        List<SectionBean> secList;
        LayoutInflater inflater;

        public MyAdapter(List<SectionBean> list){
            secList = list;
            inflater = LayoutInflater.from(ForumMainActivity.this);
        }

        public List<SectionBean> getSecList() {
            return secList;
        }

        public void setSecList(List<SectionBean> secList) {
            this.secList = secList;
        }

        public int getCount() {
            return secList.size();
        }

        public Object getItem(int position) {
            // Out of range this returns the Integer 0 instead of throwing.
            return position < secList.size() ? secList.get(position) : 0;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so convertView is never reused here.
            View view = inflater.inflate(R.layout.plate_item, null);
            TextView tv = (TextView)view.findViewById(R.id.plate_item_name);
            // An out-of-range position leaves the name blank.
            if(position < secList.size()){
                SectionBean bean = secList.get(position);
                tv.setText(bean.getName());
            }
            return view;
        }

    }

    class MyPostAdapter extends BaseAdapter{

        LayoutInflater inflater = LayoutInflater.from(ForumMainActivity.this);

        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // With no data the incoming convertView is returned unchanged, which may be null.
            if(listData == null || listData.isEmpty())return convertView;
            ForumViewHolder forumHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.forum_item1, null);
                forumHolder = new ForumViewHolder();
                forumHolder.dingImage = (ImageView)convertView.findViewById(R.id.ding_image);
                forumHolder.jingImage = (ImageView)convertView.findViewById(R.id.jing_image);
                forumHolder.suoImage = (ImageView)convertView.findViewById(R.id.suo_image);
                forumHolder.forumContent = (TextView)convertView.findViewById(R.id.forum_content);
                forumHolder.forumCvReply = (TextView)convertView.findViewById(R.id.forum_cv_reply);
                forumHolder.forumAuthorTime = (TextView)convertView.findViewById(R.id.forum_author_time);
                convertView.setTag(forumHolder);
            }else{
                // A recycled view whose tag is not a ForumViewHolder makes the cast throw; the
                // catch then builds a fresh row and holder.
                try{
                    forumHolder = (ForumViewHolder)convertView.getTag();
                }catch(Exception e){
                    convertView = inflater.inflate(R.layout.forum_item1, null);
                    forumHolder = new ForumViewHolder();
                    forumHolder.dingImage = (ImageView)convertView.findViewById(R.id.ding_image);
                    forumHolder.jingImage = (ImageView)convertView.findViewById(R.id.jing_image);
                    forumHolder.suoImage = (ImageView)convertView.findViewById(R.id.suo_image);
                    forumHolder.forumContent = (TextView)convertView.findViewById(R.id.forum_content);
                    forumHolder.forumCvReply = (TextView)convertView.findViewById(R.id.forum_cv_reply);
                    forumHolder.forumAuthorTime = (TextView)convertView.findViewById(R.id.forum_author_time);
                    convertView.setTag(forumHolder);
                }
            }

            // Recycled rows may carry old state, so visibility and every text field below are set
            // again.
            forumHolder.forumCvReply.setVisibility(View.VISIBLE);
            LabelBean labelBean = listData.get(position);

            forumHolder.forumContent.setText(labelBean.getLabelName());

            // Views and replies show as "pv/replys", e.g. 120 and 8 give "120/8"; if either is -1
            // the field is blank.
            if(labelBean.getPv()!= -1 && labelBean.getReplys() != -1){
                forumHolder.forumCvReply.setText(new StringBuilder().append(labelBean.getPv()).append("/").append(labelBean.getReplys()).toString());
            }else{
                forumHolder.forumCvReply.setText("");
            }
            // Nickname, two spaces, then the comtime formatted by PGUtil.parseTime.
            forumHolder.forumAuthorTime.setText(new StringBuilder().append(labelBean.getNickName())
                    .append("  ").append(PGUtil.parseTime(labelBean.getComtime())).toString());

            // The status can hold several flags, each checked with contains: "13" shows the ding
            // and suo images and hides jing. A null or empty status hides all three.
            String status = labelBean.getStatus();
            if(!PGUtil.isStringNull(status)){
                if(status.contains("1")){
                    forumHolder.dingImage.setVisibility(View.VISIBLE);
                }else{
                    forumHolder.dingImage.setVisibility(View.GONE);
                }

                if(status.contains("2")){
                    forumHolder.jingImage.setVisibility(View.VISIBLE);
                }else{
                    forumHolder.jingImage.setVisibility(View.GONE);
                }
                if(status.contains("3")){
                    forumHolder.suoImage.setVisibility(View.VISIBLE);
                }else{
                    forumHolder.suoImage.setVisibility(View.GONE);
                }
            }else{
                forumHolder.dingImage.setVisibility(View.GONE);
                forumHolder.jingImage.setVisibility(View.GONE);
                forumHolder.suoImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the six child views of a row, stored as its tag so a recycled row skips the
         * findViewById lookups.
         */
        class ForumViewHolder{
            ImageView dingImage;
            ImageView jingImage;
            ImageView suoImage;
            TextView forumContent;
            TextView forumAuthorTime;
            TextView forumCvReply;
        }

    }

}
