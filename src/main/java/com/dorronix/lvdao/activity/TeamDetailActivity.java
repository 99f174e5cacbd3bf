/*
 * Shows one team, chosen by the "teamId" intent extra: its logo, name, members with their
 * distances, the member count, and a join or quit button. Every server call is an inner
 * BaseHttpRequest subclass. Its sendRequest builds a "Team" module GET through
 * HttpHelper.lvdaoHttp_Get, and the result comes back in onResultSuccess or onResultFail. A
 * successful join or quit updates the cached account team name. It then sends a new detail
 * request, which redraws the list, the count and the button. The join and quit requests show the
 * shared progress dialog, and every callback hides it.
 */
package com.dorronix.lvdao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.TeamDetailResult;
import com.dorronix.lvdao.data.json.TeamMember;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.BaseHttpRequest;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.RoundImageView;

import flexjson.JSONDeserializer;

import java.util.HashMap;

public class TeamDetailActivity extends BaseActivity{

    private ListView mMemberListView;
    private TeamMemberListAdapter mAdapter;
    private ProgressTool mProgressTool;
    /**
     * Read from the intent once in onCreate. Both the detail request and the join request send it
     * as team_id.
     */
    private String mTeamId;
    /**
     * Filled only by a detail response. JoinTeamHttpRequest writes it into the account on success.
     */
    private String mTeamName;
    /**
     * Holds the last value passed to setMemberNum.
     */
    private int mMemberNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carteam);
        mAdapter = new TeamMemberListAdapter();
        mTeamId = getIntent().getStringExtra("teamId");
        TeamDetailHttpRequest detailHttpRequest = new TeamDetailHttpRequest();
        // The detail request's sendRequest never touches mProgressTool, which initUI creates only
        // after this call.
        detailHttpRequest.sendRequest();
        initUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any progress dialog still up from a pending request when the screen leaves the
        // foreground. mProgressTool is always set by then, because initUI runs in onCreate.
        mProgressTool.hideProgressDialog();
    }

    @SuppressWarnings("deprecation")
    private void initUI() {
        mProgressTool = new ProgressTool(this);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMemberListView = (ListView) findViewById(R.id.memlist);
        // The adapter is empty until the first detail response calls setData, so the list starts
        // with no rows.
        mMemberListView.setAdapter(mAdapter);
    }

    /**
     * Each detail response calls this again. The background and listener of the single join_opt
     * view are replaced, so only the latest handler is active.
     */
    private void setInTeam(boolean isInteam) {
        if (isInteam) {
            setQuitTeamButton();
        } else {
            setJoinTeamButton();
        }
    }

    @SuppressWarnings("deprecation")
    private void setJoinTeamButton() {
        findViewById(R.id.join_opt).setBackgroundResource(R.drawable.jointeam);
        findViewById(R.id.join_opt).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The join is sent only from the positive button. The negative button has no
                // listener and just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("您确定加入车队吗？");
                dialog.setMessage("如果加入该车队，您将离开原本的车队.");
                dialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JoinTeamHttpRequest joinTeamHttpRequest = new JoinTeamHttpRequest();
                        joinTeamHttpRequest.sendRequest();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancle),null);
                dialog.create().show();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setQuitTeamButton() {
        findViewById(R.id.join_opt).setBackgroundResource(R.drawable.quitteam);
        findViewById(R.id.join_opt).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("提示");
                // Quit uses the same confirm-then-send pattern as join, with the leave message.
                dialog.setMessage("您确定要离开车队？");
                dialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuitTeamHttpRequest quitTeamHttpRequest = new QuitTeamHttpRequest();
                        quitTeamHttpRequest.sendRequest();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancle), null);
                dialog.create().show();
            }
        });
    }

    private void setMemberNum(int num) {
        // For example, 3 members set the label to 成员(3人).
        this.mMemberNum = num;
        ((TextView) findViewById(R.id.memberNum)).setText("成员(" + mMemberNum + "人)");
    }

    /**
     * 获取车队详情
     * 
     */
    class TeamDetailHttpRequest extends BaseHttpRequest {

        @Override
        protected void onResultFail(String errMsg) {
            mProgressTool.hideProgressDialog();
            AppContext.getInstance().showToastLong(errMsg);
        }

        @Override
        protected void onResultSuccess(byte[] result, int id, Object callbackData) {
            mProgressTool.hideProgressDialog();
            JSONDeserializer<TeamDetailResult> jsonDeserializer = new JSONDeserializer<TeamDetailResult>();
            TeamDetailResult listResult = jsonDeserializer.deserialize(new String(result), TeamDetailResult.class);
            mAdapter.setData(listResult.getResult().getMember());
            ((RoundImageView) findViewById(R.id.accounthead)).setImageUrl(listResult.getResult().getLogo());
            mTeamName = listResult.getResult().getName();
            ((TextView) findViewById(R.id.accountname)).setText(mTeamName);
            // Any non-zero member_flag shows the quit button, and 0 shows the join button.
            boolean isInTeam = listResult.getResult().getMember_flag() != 0;
            setInTeam(isInTeam);
            setMemberNum(listResult.getResult().getMember().length);
        }

        @Override
        protected void sendRequest() {
            HashMap<String,String> param = new HashMap<String, String>();
            param.put("module","Team");
            param.put("action","getTeam");
            param.put("session_id",UserAccount.getInstance().getSessionId());
            param.put("team_id",mTeamId);
            // Passes this request to HttpHelper with request id 0 and no callback data. Join and
            // quit do the same.
            HttpHelper.lvdaoHttp_Get("api", param, this, 0, null);
        }
    }
    
    /**
     * 加入车队
     * 
     */
    class JoinTeamHttpRequest extends BaseHttpRequest {

        @Override
        protected void onResultFail(String errMsg) {
            mProgressTool.hideProgressDialog();
            AppContext.getInstance().showToastLong(errMsg);
        }

        @Override
        protected void onResultSuccess(byte[] result, int id, Object callbackData) {
            mProgressTool.hideProgressDialog();
            AppContext.getInstance().showToastLong("加入车队成功!");
            // Stores the name from the last detail response as the account's team name. The
            // refetch below then switches the button to quit.
            UserAccount.getInstance().getAccountInfo().setTeam_name(mTeamName);
            TeamDetailHttpRequest detailHttpRequest = new TeamDetailHttpRequest();
            detailHttpRequest.sendRequest();
        }

        @Override
        protected void sendRequest() {
            // The empty string shows the progress dialog with no message, and both callbacks of
            // this request hide it again.
            mProgressTool.showProgressDialog("");
            HashMap<String,String> param = new HashMap<String, String>();
            param.put("module","Team");
            param.put("action","joinTeam");
            param.put("session_id",UserAccount.getInstance().getSessionId());
            param.put("team_id",mTeamId);
            HttpHelper.lvdaoHttp_Get("api", param, this, 0, null);
        }
    }
    
    /**
     * 退出车队
     * 
     */
    class QuitTeamHttpRequest extends BaseHttpRequest {

        @Override
        protected void onResultFail(String errMsg) {
            mProgressTool.hideProgressDialog();
            AppContext.getInstance().showToastLong(errMsg);

        }

        @Override
        protected void onResultSuccess(byte[] result, int id, Object callbackData) {
            mProgressTool.hideProgressDialog();
            AppContext.getInstance().showToastLong("离开车队成功！");
            // Clears the account's team name, and the refetch that follows switches the button
            // back to join.
            UserAccount.getInstance().getAccountInfo().setTeam_name(null);
            TeamDetailHttpRequest detailHttpRequest = new TeamDetailHttpRequest();
            detailHttpRequest.sendRequest();
        }

        @Override
        protected void sendRequest() {
            mProgressTool.showProgressDialog("");
            HashMap<String,String> param = new HashMap<String, String>();
            param.put("module","Team");
            // Unlike joinTeam, exitTeam sends no team_id. The session id alone identifies the user
            // whose team is left.
            param.put("action","exitTeam");
            param.put("session_id",UserAccount.getInstance().getSessionId());
            HttpHelper.lvdaoHttp_Get("api", param, this, 0, null);
        }
    }
    
    /**
     * Adapter backed by a plain array that setData replaces as a whole. getItem returns null and
     * getItemId returns 0, so rows carry no item or id of their own, and the count is 0 before any
     * data arrives.
     */
    class TeamMemberListAdapter extends BaseAdapter {

        TeamMember[] mItems;

        public void setData(TeamMember[] members) {
            this.mItems = members;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(TeamDetailActivity.this, R.layout.item_headnamedis, null);
            }
            // Bind on every call so recycled rows show the current member
            RoundImageView head = (RoundImageView) convertView.findViewById(R.id.head);
            head.setImageUrl(mItems[position].getHead());
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(mItems[position].getName());
            TextView distanceText = (TextView) convertView.findViewById(R.id.distance);
            // The distance is formatted in the default locale to two decimals with a "km" suffix.
            // For example, 3.456 becomes 3.46km.
            distanceText.setText(String.format("%.2fkm",mItems[position].getTdistance())); 
            return convertView;
        }

    }
}
