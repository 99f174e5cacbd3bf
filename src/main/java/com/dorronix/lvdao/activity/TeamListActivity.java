/*
 * Lists teams and lets the user search them by name. onCreate requests the full list, and each
 * search action on the search field sends a fresh request that carries the typed name. Each
 * response replaces the adapter data as a whole. Tapping a row opens TeamDetailActivity for that
 * team through the "teamId" extra, which that screen reads in onCreate.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.TeamItem;
import com.dorronix.lvdao.data.json.TeamItemListResult;
import com.dorronix.lvdao.useraccount.UserAccount;
import com.dorronix.network.BaseHttpRequest;
import com.dorronix.network.HttpHelper;
import com.dorronix.widget.RoundImageView;

import flexjson.JSONDeserializer;

import java.util.HashMap;

public class TeamListActivity extends BaseActivity{

    ProgressTool mProgressTool;
    TeamListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamlist);
        mAdapter = new TeamListAdapter();
        ((ListView) findViewById(R.id.ranklist)).setAdapter(mAdapter);
        // initUI must run before the request is sent, because sendRequest shows the progress dialog
        // through mProgressTool.
        initUI();
        TeamHttpRequest request = new TeamHttpRequest();
        request.sendRequest();
    }

    private void initUI() {
        mProgressTool = new ProgressTool(this);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((EditText) findViewById(R.id.search)).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ((EditText) findViewById(R.id.search)).setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchContentString = v.getText().toString();
                TeamHttpRequest request = new TeamHttpRequest();
                // An empty field sends no teamname, so the server returns the same unfiltered list
                // as at startup.
                if (!searchContentString.equals("")) {
                    request.setTeamName(v.getText().toString());
                }
                request.sendRequest();
                // Returning false leaves the event unconsumed, so the system's default handling
                // for the action still runs.
                return false;
            }
        });
    }

    /**
     * 获取车队列表
     * 
     */
    class TeamHttpRequest extends BaseHttpRequest {

        /**
         * Each request object holds its own filter. If it stays null, sendRequest leaves the
         * teamname parameter out.
         */
        private String mTeamName;

        public void setTeamName(String teamName) {
            this.mTeamName = teamName;
        }

        @Override
        protected void onResultFail(String errMsg) {
            mProgressTool.hideProgressDialog();
            AppContext.getInstance().showToastLong(errMsg);

        }

        @Override
        public void sendRequest() {
            // Each call shows the progress dialog, and either callback hides it. Two quick
            // searches each show and hide the same ProgressTool.
            mProgressTool.showProgressDialog("");
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("module", "Team");
            param.put("action", "getTeamList");
            param.put("session_id", UserAccount.getInstance().getSessionId());
            if (mTeamName != null) {
                param.put("teamname", mTeamName);
            }
            HttpHelper.lvdaoHttp_Get("api", param, this, 0, null);
        }

        @Override
        protected void onResultSuccess(byte[] result, int id, Object callbackData) {
            mProgressTool.hideProgressDialog();
            JSONDeserializer<TeamItemListResult> jsonDeserializer = new JSONDeserializer<TeamItemListResult>();
            TeamItemListResult listResult = jsonDeserializer.deserialize(new String(result),
                    TeamItemListResult.class);
            // The whole result array replaces the adapter data, and the list redraws through
            // notifyDataSetChanged.
            mAdapter.setData(listResult.getResult());
        }
    }

    /**
     * Holds the team array from the last response and has the same getItem and getItemId stubs as
     * the member adapter, so rows carry no item or id.
     */
    class TeamListAdapter extends BaseAdapter {
        TeamItem[] mItems;

        public void setData(TeamItem[] teams) {
            this.mItems = teams;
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
                convertView = View.inflate(TeamListActivity.this, R.layout.item_headnamedis, null);
            }
            // Bind on every call so recycled rows show and open the current team
            RoundImageView head = (RoundImageView) convertView.findViewById(R.id.head);
            head.setImageUrl(mItems[position].getLogo());
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(mItems[position].getName());
            TextView distanceText = (TextView) convertView.findViewById(R.id.distance);
            distanceText.setText(String.format("%.2fkm", mItems[position].getTdistance()));
            // A new listener is set on every bind and captures the team id for this position. This
            // replaces the one left on a recycled row.
            convertView.setOnClickListener(new OnTeamClickListener(mItems[position].getTeam_id()));
            return convertView;
        }

        /**
         * Stores the team id given when the row was bound, so a tap opens that team even after the
         * row is reused.
         */
        class OnTeamClickListener implements OnClickListener {
            
           private String teamId;
        
            public OnTeamClickListener(String teamId) {
                this.teamId = teamId;
            }
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,TeamDetailActivity.class);
                // The "teamId" key must match the extra name that TeamDetailActivity reads with
                // getStringExtra.
                intent.putExtra("teamId", teamId);
                startActivity(intent);
            }
        }
    }

}
