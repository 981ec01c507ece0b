/*
 * Lists the work orders of the signed-in admin and opens SeekCar for the project the user taps.
 * init reads the saved auth token, attaches an empty RecyclerView adapter and then calls initData.
 * initData fetches the list, fills three lists that share one index, stores the row count and
 * refreshes the adapter. Each row is bound through the shared mTvEarthworkName field, which
 * PersonViewHolder.bindViews repoints to the current holder's view.
 */
package com.velretor.www.tufangyun.activity.auxiliary_administrator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

public class MyProject extends AppCompatActivity {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView mRecyclerView;
    private TextView mTvEarthworkName;
    private List<String> mListContent;
    private List<String> mListId;
    private List<String> mListHash;
    private String token;
    private TextView mTvHint;
    private List<JsonData> dataList;
    /**
     * Row count reported by getItemCount. It stays 0 until the list request succeeds, so the list
     * starts empty.
     */
    private int data_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myproject);
        init();
    }

    @SuppressLint("CheckResult")
    private void init() {

        // The token comes from the "UserInfo" preferences and falls back to an empty string when
        // none is stored.
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sp.getString("auth_token", "");
        mRecyclerView = findViewById(R.id.myproject);
        //创建默认的线性LayoutManager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //创建并设置Adapter
        adapter = new myAdapter();
        // The adapter is attached before any data exists. initData only refreshes it later.
        mRecyclerView.setAdapter(adapter);

        initData();
    }

    @SuppressLint("CheckResult")
    private void initData() {
        API.earthwork_admin_manager_workorder_list(token).subscribe(s -> {
            System.out.println("MyProject----------->> s = " + s);
            // Reads the "data" array of the response. Each element is one work order, with
            // earthwork_name, earthwork_id and hash.
            dataList = JsonData.create(s).optJson("data").toArrayList();
            data_size = dataList.size();
            mListContent = new ArrayList<>();
            mListId = new ArrayList<>();
            mListHash = new ArrayList<>();
            // The three lists share dataList's index: entry i of each belongs to order i. The
            // click handler relies on this to send matching values.
            for (int i = 0; i < dataList.size(); i++) {
                mListContent.add(dataList.get(i).optString("earthwork_name"));
                mListId.add(dataList.get(i).optString("earthwork_id"));
                mListHash.add(dataList.get(i).optString("hash"));
            }
            System.out.println("MyProject----------->> dataList = "+dataList);

            // Runs after data_size is set, so the refresh sees the new count.
            adapter.notifyDataSetChanged();

        }, e -> Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show());

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The bar setting is applied again each time the window gains focus.
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    class myAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets type 0 and every other row gets type 1. onCreateViewHolder inflates
            // the same layout for both.
            if (0 == position) {
                return 0;
            } else {
                return 1;
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // With a null parent, the inflated root gets no RecyclerView layout params, so they
            // are set on the next line to fill the width and wrap the height.
            View view = LayoutInflater.from(MyProject.this).inflate(R.layout.recyclerview_project2, null, true);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(view, viewType);

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ((PersonViewHolder) holder).bindViews();

            // The text goes to whichever view mTvEarthworkName points at. The bindViews call above
            // must come first, or another row's view would be changed.
            mTvEarthworkName.setText(dataList.get(position).optString("earthwork_name"));
            mTvEarthworkName.setOnClickListener(v -> {
                // The keys "earth_work_name", "id" and "hash" are the ones SeekCar reads. The
                // values come from the parallel lists at this row's position.
                Intent intent = new Intent(MyProject.this, SeekCar.class);
                intent.putExtra("earth_work_name",mListContent.get(position));
                intent.putExtra("id",mListId.get(position));
                intent.putExtra("hash",mListHash.get(position));
                startActivity(intent);

            });

        }

        @Override
        public int getItemCount() {
            // Returns data_size and not dataList.size(), because dataList is null before the first
            // response.
            return data_size;
        }

    }

    class PersonViewHolder extends RecyclerView.ViewHolder {

        public PersonViewHolder(final View itemView, final int viewType) {
            super(itemView);
            bindViews();
        }

        // Points the row field at this holder's view; onBindViewHolder calls it before filling a row.
        void bindViews() {
            mTvEarthworkName = itemView.findViewById(R.id.rv_tv_earthwork_name);

        }


    }
}
