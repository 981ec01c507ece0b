/*
 * Shows a paged list, with pull-to-refresh, of the drivers who signed up for one project, chosen
 * by the datahash extra, under a header with the total count. init sets up the refresh layout and
 * adapter and loads page 1. Pulling down reloads page 1 and pulling up asks for the next page,
 * both through initData, which calls API.attended_list with ten rows per page. Rows build up in
 * items, and after each success six parallel string lists are rebuilt from all of items; the
 * adapter reads them by position. Tapping a row's phone number opens the dialer.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

public class CheckApplicants extends AppCompatActivity {

    /**
     * Every row loaded so far, in page order. A page-1 reply replaces it and later pages append to
     * it; getItemCount returns its size.
     */
    private ArrayList<JsonData> items = new ArrayList<>();
    /**
     * This holds the page last requested; a failed load-more steps it back. Refresh resets it to 1
     * and load-more pre-increments it.
     */
    private int mPage = 1;
    private RecyclerView mRecyclerView;
    private TextView mTvCheckUser;
    private TextView mTvCheckPhone;
    private TextView mTvCheckCarNumber;
    private TextView mTvCheckCarNumberType;
    private TextView mTvCheckCarryingCapacity;
    private TextView mTvCheckCarRegion;
    /**
     * Parallel to items: entry n of each list is one field of items.get(n), and all six are
     * rebuilt in full after each successful load. onBindViewHolder indexes them by adapter
     * position, so each must be as long as items.
     */
    private List<String> mListDriverNname;
    private List<String> mListMobile;
    private List<String> mListCarNumber;
    private List<String> mListCarNumberType;
    private List<String> mListCarryingCapacity;
    private List<String> mListCarRegion;
    /**
     * Taken from the "datahash" extra and sent with every page request to pick the project.
     */
    private String earthwork_hash;
    private String earthwork_name;
    private TextView mProjectTheNumberOf;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Taken from the reply's _meta on each successful load and used in the header text.
     */
    private int totalCount;
    private int pageCount;
    private int currentPage;
    private int perPage;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_applicants);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new UltimateBar(CheckApplicants.this).setHintBar();
        }
    }

    @SuppressLint("CheckResult")
    private void init() {
        // The token is an empty string when none is saved and is sent as it stands.
        token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("auth_token", "");
        Intent intent = getIntent();
        earthwork_hash = intent.getStringExtra("datahash");//工程Hash
        earthwork_name = intent.getStringExtra("earthwork_name");//工程名称:
        mRecyclerView = findViewById(R.id.content_recycleview);
        mProjectTheNumberOf = findViewById(R.id.tv_projectname_thenumberof);

        // Header text shown until the first successful reply replaces it with the count text.
        mProjectTheNumberOf.setText("工地名称:" + earthwork_name);
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout_check);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // The footer is the pull-up load-more control.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Translate));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //refreshLayout动态加载数据
        if (refreshLayout != null) {
            // Refresh resets mPage before loading, so the next load-more asks for page 2.
            // Load-more bumps mPage first: after page 1, pulling up requests page 2 and leaves
            // mPage at 2.
            refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    mPage = 1;
                    initData(mPage, 10, refreshLayout);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    initData(++mPage, 10, refreshLayout);
                }
            });
        }

        // The adapter must be set before the first load, because the success callback calls
        // adapter.notifyDataSetChanged.
        adapter = new myAdapter();
        mRecyclerView.setAdapter(adapter);
        // The first load passes no refresh layout, so none of the finish or no-more-data calls run
        // for it. mPage already starts at 1 to match.
        initData(1, 10, null);
    }


    /**
     * page counts from 1 and limit is rows per page; refreshLayout is null only for the first load
     * from init. The short-page test below compares against a literal 10, so it must change
     * together with the limit that all three callers pass.
     */
    @SuppressLint("CheckResult")
    private void initData(int page, int limit, RefreshLayout refreshLayout) {
        API.attended_list(
                token,
                page,
                limit,
                earthwork_hash)
                .subscribe(s -> {
                    JsonData jsonData = JsonData.create(s);
                    // In the reply, "items" holds this page's rows and "_meta" the totals.
                    ArrayList<JsonData> temp = jsonData.optJson("items").toArrayList();
                    JsonData meta = jsonData.optJson("_meta");
                    totalCount = meta.optInt("totalCount");

                    pageCount = meta.optInt("pageCount");
                    currentPage = meta.optInt("currentPage");
                    perPage = meta.optInt("perPage");
                    // For example, a totalCount of 23 puts 23 between the project name and the
                    // signup suffix.
                    mProjectTheNumberOf.setText(earthwork_name + " 共 " + totalCount + "人报名");
                    // Page 1 replaces the list and turns load-more back on, since an earlier short
                    // page may have turned it off.
                    if (page == 1) {
                        items.clear();
                        items.addAll(temp);
                        if (refreshLayout != null) {
                            refreshLayout.setNoMoreData(false);
                        }
                    } else {
                        items.addAll(temp);
                    }
                    // A page with fewer than ten rows is taken as the last. For example, 10 rows
                    // then 4 stops load-more after the second page with 14 rows shown. If the last
                    // page has exactly ten rows, one more pull is allowed; it returns fewer rows
                    // and then stops.
                    if (temp.size() < 10) {
                        //如果返回的数量小于每页要加载的数量则不再加载更多
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                    //结束刷新操作
                    if (refreshLayout != null) {
                        // Both finish calls run because one callback serves both refresh and
                        // load-more.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                    //刷新recyclerview
                    adapter.notifyDataSetChanged();

                    // Rebuilt from all of items, not just the new page, so indexes stay lined up
                    // with adapter positions.
                    mListDriverNname = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        mListDriverNname.add(items.get(i).optString("driver_name"));
                    }

                    mListMobile = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        mListMobile.add(items.get(i).optString("mobile"));
                    }

                    mListCarNumber = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        mListCarNumber.add(items.get(i).optString("car_number"));
                    }

                    mListCarNumberType = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        mListCarNumberType.add(items.get(i).optString("car_number_type"));
                    }

                    mListCarryingCapacity = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        mListCarryingCapacity.add(items.get(i).optString("carrying_capacity"));
                    }

                    mListCarRegion = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        mListCarRegion.add(items.get(i).optString("car_region"));
                    }

                }, throwable -> {
                    // A failed load-more gives its page back, so the next pull asks for it again.
                    if (page != 1) {
                        mPage--;
                    }
                    // Failure stops both spinners too; rows already shown are kept.
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                    Toast.makeText(CheckApplicants.this, "加载失败", Toast.LENGTH_SHORT).show();
                });
    }


    /**
     * Holds one row. Its constructor stores the row's views in the activity-level fields, and
     * onBindViewHolder reassigns those fields for the holder it binds.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder {
        public PersonViewHolder(View itemView, int viewType) {
            super(itemView);
            mTvCheckUser = itemView.findViewById(R.id.tv_recycleview_check_user);
            mTvCheckPhone = itemView.findViewById(R.id.tv_recycleview_check_phone_number);
            mTvCheckCarNumber = itemView.findViewById(R.id.tv_recycleview_check_car_number);
            mTvCheckCarNumberType = itemView.findViewById(R.id.tv_recycleview_check_car_number_type);
            mTvCheckCarryingCapacity = itemView.findViewById(R.id.tv_recycleview_check_carrying_capacity);
            mTvCheckCarRegion = itemView.findViewById(R.id.tv_recycleview_check_car_region);
        }
    }

    class myAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            //项目的数量   Item单布局的数量
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the XML root's layout params are dropped; the next
            // line sets full width and content height explicitly.
            View v = LayoutInflater.from(CheckApplicants.this).inflate(R.layout.recyclerview_project_check_applicants, null, true);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The position is copied so the click lambda below keeps the row it was bound for.
            int i = position;
            // 绑定到当前 holder 的控件，而不是最后创建的 holder
            mTvCheckUser = holder.itemView.findViewById(R.id.tv_recycleview_check_user);
            mTvCheckPhone = holder.itemView.findViewById(R.id.tv_recycleview_check_phone_number);
            mTvCheckCarNumber = holder.itemView.findViewById(R.id.tv_recycleview_check_car_number);
            mTvCheckCarNumberType = holder.itemView.findViewById(R.id.tv_recycleview_check_car_number_type);
            mTvCheckCarryingCapacity = holder.itemView.findViewById(R.id.tv_recycleview_check_carrying_capacity);
            mTvCheckCarRegion = holder.itemView.findViewById(R.id.tv_recycleview_check_car_region);
            mTvCheckUser.setText("用户:" + mListDriverNname.get(position));
            // The text "null" is shown as a single space instead of being printed.
            if (mListMobile.get(position).equals("null")) {
                mTvCheckPhone.setText(" ");
            } else {
                mTvCheckPhone.setText(mListMobile.get(position));
            }
            mTvCheckCarNumber.setText("车牌:" + mListCarNumber.get(position));

            // Only plate types "1" and "2" have labels. Any other value leaves this view blank.
            mTvCheckCarNumberType.setText("");
            if (mListCarNumberType.get(position).equals("1")) {
                mTvCheckCarNumberType.setText("类型:" + "蓝牌");
            } else if (mListCarNumberType.get(position).equals("2")) {
                mTvCheckCarNumberType.setText("类型:" + "黄牌");
            }

            // Capacity is shown as given, between the label and the unit.
            mTvCheckCarryingCapacity.setText("方数:" + mListCarryingCapacity.get(position) + "方");

            // Region codes "1" to "7" map to district labels. Any other value leaves this view blank.
            mTvCheckCarRegion.setText("");
            if (mListCarRegion.get(position).equals("1")) {
                mTvCheckCarRegion.setText("区域:" + "兴宁区");
            }
            if (mListCarRegion.get(position).equals("2")) {
                mTvCheckCarRegion.setText("区域:" + "青秀区");
            }
            if (mListCarRegion.get(position).equals("3")) {
                mTvCheckCarRegion.setText("区域:" + "江南区");
            }
            if (mListCarRegion.get(position).equals("4")) {
                mTvCheckCarRegion.setText("区域:" + "西乡塘区");
            }
            if (mListCarRegion.get(position).equals("5")) {
                mTvCheckCarRegion.setText("区域:" + "良庆区");
            }
            if (mListCarRegion.get(position).equals("6")) {
                mTvCheckCarRegion.setText("区域:" + "邕宁区");
            }
            if (mListCarRegion.get(position).equals("7")) {
                mTvCheckCarRegion.setText("区域:" + "武鸣区");
            }
            // Tapping the number opens the dialer with this row's phone value.
            mTvCheckPhone.setOnClickListener(v -> {
                callphone(mListMobile.get(i));
            });
        }
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    private void callphone(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

}
