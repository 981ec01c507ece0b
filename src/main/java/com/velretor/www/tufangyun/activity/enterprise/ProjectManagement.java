/*
 * Shows the site list returned for the saved auth token in a pull-to-refresh list, and opens
 * related screens from each row. init reads the session values from preferences, wires the views
 * and refresh listeners, and starts the first fetch. initData then runs again on every onStart and
 * on each refresh or load-more pull. Each successful response replaces items and rebuilds four
 * parallel lists of names, ids, work-order counts and hashes. The adapter takes its row count from
 * dataListSizi and fills rows from those lists by position, so the count and the lists must come
 * from the same response. Request subscriptions go into one CompositeDisposable, which onDestroy
 * releases.
 */
package com.velretor.www.tufangyun.activity.enterprise;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * Serves as its own click listener; init registers it only on the add-site button.
 */
public class ProjectManagement extends AppCompatActivity implements View.OnClickListener {

    private TextView mBtnAddSite; //添加工地
    private RecyclerView mRecyclerView;
    /**
     * Rows from the latest successful response. Each success clears and refills it as a whole; it
     * is never appended to.
     */
    private ArrayList<JsonData> items = new ArrayList<>();
    private String token;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int role;
    private TextView mTvEn_earthworkName;
    private ImageView mIvEn_workorder_count;
    private RefreshLayout refreshLayout;
    private TextView mTvEnterpriseRole;
    private TextView mTvEnterpriseIdentity;
    private TextView mTvEnterpriseIdentityRole;
    private String identity_role;
    private String username;
    private RelativeLayout mBtnEnterpriseQualification;
    /**
     * Raw rows of the latest response; its size is copied into dataListSizi.
     */
    private List<JsonData> dataList;
    private JsonData data;
    private String earthwork_name;
    /**
     * mRvEarthworkNameList, mRvEarthworkIdList, mRvWorkorderCountList and mHashList are parallel:
     * index i of each holds one field of row i of dataList.
     */
    private List<String> mRvEarthworkNameList;
    private String earthwork_id;
    private List<String> mRvEarthworkIdList;
    /**
     * Row count reported by getItemCount, taken from the same response as the four parallel lists
     * so that every bound position has an entry in each.
     */
    private int dataListSizi;
    private ImageView mBtnSiteTopUp;
    private TextView mTvAdmFmPro;
    private String workorder_count;
    private List<String> mRvWorkorderCountList;
    private LinearLayout mLlEn_enterpriseOnclick;
    private String hash;
    private List<String> mHashList;
    /**
     * Collects every request subscription so onDestroy can cancel them together, which stops
     * response callbacks once the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window features requested
        // after content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_project_management);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetches the full list again each time the activity becomes visible, including after
        // returning from any screen it opened.
        initData(refreshLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels any request still in flight, so neither the success nor the failure
        // callback runs against a destroyed activity.
        disposables.dispose();
    }

    private void init() {
        // Session values are stored under UserInfo. When a key is absent, token falls back to an
        // empty string and role falls back to 1.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("auth_token", "");
        role = sharedPreferences.getInt("role", 1);
        identity_role = sharedPreferences.getString("identity_role", "");
        username = sharedPreferences.getString("username", "");
        // 获取视图
        mBtnAddSite = findViewById(R.id.btn_add_site); //添加工地
        mBtnAddSite.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.ente_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));//布局管理器
        refreshLayout = findViewById(R.id.pro_manage_smartre);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        // Translate style moves the footer along with the list content during load-more.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Translate));
        if (refreshLayout != null) {
            // Refresh and load-more both call the same full fetch, because initData takes no page
            // number; either pull replaces the whole list.
            refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    initData(refreshLayout);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    initData(refreshLayout);
                }
            });
        }
        initData(refreshLayout);
        adapter = new myAdapter();
        adapter.setHasStableIds(true);
        mRecyclerView.setAdapter(adapter);
    }

    //获取服务器响应数据
    @SuppressLint("CheckResult")
    private void initData(final RefreshLayout refreshlayout) {
        // Requests the complete site list for the token. Every success overwrites the previous
        // rows instead of adding to them.
        API.earthwork_workorder_list(token)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Registering the subscription here lets onDestroy cancel it.
                        disposables.add(disposable);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The sites are the array under the data key, and items receives all of
                        // them for the adapter.
                        JsonData jsonData = JsonData.create(s); //data数组
                        dataList = jsonData.optJson("data").toArrayList(); //集合
                        dataListSizi = dataList.size();
                        data = jsonData.optJson("data");
                        items.clear();
                        items.addAll(dataList);
                        // Clears any earlier no-more-data state first, so the footer can open
                        // again once the list has grown back to 10 or more rows.
                        if (refreshlayout != null) {
                            refreshlayout.setNoMoreData(false);
                        }
                        // Fewer than 10 rows is treated as the end of the list. With 7 sites the
                        // footer switches to no more data; with 12 it stays open, and the next
                        // pull fetches and replaces the same full list again.
                        if (dataList.size() < 10) { //没有更多数据了
                            if (refreshlayout != null) {
                                refreshlayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        // Both finish calls are made because initData is not told whether a
                        // refresh or a load-more started it.
                        if (refreshlayout != null) {
                            refreshlayout.finishLoadMore();
                            refreshlayout.finishRefresh();
                        }
                        // dataListSizi was already updated above, so getItemCount reports the new
                        // size.
                        adapter.notifyDataSetChanged();

                        // Each of the four loops reads one key from every row in order, so index i
                        // of every list comes from row i of dataList.
                        mRvEarthworkNameList = new ArrayList<>(); //遍历集合，单独取出每个内容
                        for (int i = 0; i < dataList.size(); i++) {
                            earthwork_name = dataList.get(i).optString("earthwork_name");
                            mRvEarthworkNameList.add(earthwork_name); //添加到集合中
                        }

                        mRvEarthworkIdList = new ArrayList<>(); //将工地id放入集合
                        for (int i = 0; i < dataList.size(); i++) {
                            earthwork_id = dataList.get(i).optString("earthwork_id");
                            mRvEarthworkIdList.add(earthwork_id); //添加到集合中
                        }

                        mRvWorkorderCountList = new ArrayList<>();
                        for (int i = 0; i < dataList.size(); i++) {
                            workorder_count = dataList.get(i).optString("workorder_count");
                            mRvWorkorderCountList.add(workorder_count);
                        }

                        mHashList = new ArrayList<>();
                        for (int i = 0; i < dataList.size(); i++) {
                            hash = dataList.get(i).optString("hash");
                            mHashList.add(hash);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a failure the list keeps its previous contents.
                        System.out.println("Enterprise_home------------获取失败------");
                        // Stops the header and footer spinners on failure too, so the user can
                        // pull again.
                        if (refreshlayout != null) {
                            refreshlayout.finishLoadMore();
                            refreshlayout.finishRefresh();
                        }
                        Toast.makeText(ProjectManagement.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only btn_add_site is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_add_site: //添加工地
                setmBtnAddSite();
                break;
        }
    }

    //添加工地按钮
    private void setmBtnAddSite() {
        // Opens AddSite; when this activity is shown again, onStart reloads the list.
        startActivity(new Intent(ProjectManagement.this, AddSite.class));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Applied again on every focus gain, such as after a dialog or another activity stops
            // covering this one.
            new UltimateBar(this).setHintBar();
        }
    }

    /**
     * Keeps no view references of its own; bindViews writes them into the activity's shared row
     * fields.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder {
        public PersonViewHolder(View itemView, int viewType) {
            super(itemView);
            bindViews();
        }

        // Points the row fields at this holder's views; onBindViewHolder calls it before filling a row.
        void bindViews() {
            // The targets are fields of the enclosing activity shared by every holder, so they
            // belong to whichever holder called this last. That is why each bind has to call it
            // first.
            mTvEn_earthworkName = itemView.findViewById(R.id.tv_enterprise_earthwork_name);
            mLlEn_enterpriseOnclick = itemView.findViewById(R.id.ll_enterprise_onclick);
            mIvEn_workorder_count = itemView.findViewById(R.id.iv_enterprise_workorder_count);
        }
    }

    //适配器
    class myAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent the attachToRoot flag has no effect and the layout root's own
            // layout parameters are dropped, so the next line sets full-width, wrap-height
            // parameters explicitly.
            View mView = LayoutInflater.from(ProjectManagement.this).inflate(R.layout.recyclerview_project_enterprise_home, null, true);
            mView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(mView, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ((PersonViewHolder) holder).bindViews();
            // The shared row fields now refer to this holder's views. Every list is read at the
            // same position, so the name, the listeners and the icon all describe one site.
            mTvEn_earthworkName.setText(mRvEarthworkNameList.get(position));
            // Tapping the name opens EnterpriseProject with the site's hash, name and id. All
            // three are read by the position captured at bind time.
            mTvEn_earthworkName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProjectManagement.this, EnterpriseProject.class);
                    intent.putExtra("hash", mHashList.get(position));
                    intent.putExtra("earthwork_name", mRvEarthworkNameList.get(position)); //传递工地名称
                    intent.putExtra("earthwork_id", mRvEarthworkIdList.get(position)); //传递工地id
                    startActivity(intent);
                }
            });

            // Tapping the row container opens ProjectDetailsActivity with only the hash and the
            // name.
            mLlEn_enterpriseOnclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProjectManagement.this, ProjectDetailsActivity.class);
                    intent.putExtra("hash", mHashList.get(position));
                    intent.putExtra("earthwork_name", mRvEarthworkNameList.get(position)); //传递工地名称
                    startActivity(intent); //跳转页面
                }
            });

            // Compares the exact text "0". A count of "0" gets the gray icon, and any other value,
            // such as "3", gets the colored one.
            if (mRvWorkorderCountList.get(position).equals("0")) {
                mIvEn_workorder_count.setImageResource(R.mipmap.new_fire_gray);
            } else {
                mIvEn_workorder_count.setImageResource(R.mipmap.new_fire);
            }


        }

        @Override
        public int getItemCount() {
            // Starts at 0, so the list stays empty until a fetch succeeds.
            return dataListSizi;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type. RecyclerView reuses a holder only for a row of
            // the same type, so a holder is only ever rebound to its own position.
            return position;
        }

    }
}
