/*
 * Lists the work orders for one site, page by page from the server, and lets the user open a
 * driver's details or release a vehicle. init reads the token and the site hash, connects
 * pull-to-refresh and load-more to initData, and loads page 1. initData fetches a page, replaces
 * or extends the shared items list, updates the refresh footer and redraws the adapter. Tapping a
 * row sends that row's driver fields to DriverInformationActivity. A row's release area asks for
 * confirmation and then calls release, which posts the row's hash to API.work_order_depart and
 * reloads page 1.
 */
package com.velretor.www.tufangyun.activity.enterprise;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

public class ProjectDetailsActivity extends AppCompatActivity {

    private String token;
    private TextView mTvProjectContent;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Holds only the last page received; items is what the adapter displays.
     */
    private List<JsonData> dataList;
    /**
     * The site hash from the launching Intent; every list request uses it.
     */
    private String hash;
    /**
     * Hash of the row chosen in the release dialog, set just before release() is called, because
     * release takes no arguments.
     */
    private String hash_release;
    /**
     * mPage is the last page requested: refresh sets it to 1, load-more increments it, and a
     * failed load-more decrements it.
     */
    private int mPage = 1,
            //总条数
    totalCount;
    private RecyclerView mRecyclerView;
    private LinearLayout mLlProjectRelease;
    private List<String> mListCarNumber;
    /**
     * Rows shown by the adapter; a page-1 response replaces its contents and later pages append to
     * it.
     */
    private ArrayList<JsonData> items = new ArrayList<>();
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Plate used in release's success toast. Binding overwrites it with the plate of each row
     * bound, so the release dialog sets it again from the chosen row.
     */
    private String carNumber;
    private String earthwork_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_project_details);
        init();
    }

    private void init() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        token = sharedPreferences.getString("auth_token","");

        //获取相应列表包含工单信息的键值对应hash,工地名字
        Intent intent = getIntent();
        hash = intent.getStringExtra("hash");
        earthwork_name = intent.getStringExtra("earthwork_name");

        mRecyclerView = findViewById(R.id.project_recycleview);
        RefreshLayout mRefreshLayout = findViewById(R.id.project_refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Translate));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Resetting to 1 means a load-more after a refresh asks for page 2.
                    mPage = 1;
                    initData(mPage, 10, refreshLayout);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Pre-increment: after the first page, the first load-more asks for page 2.
                    initData(++mPage, 10, refreshLayout);
                }
            });
        }
        adapter = new myAdapter();
        mRecyclerView.setAdapter(adapter);
        // The first load passes no refresh layout, so the footer state is left alone and mPage
        // stays at 1.
        initData(1, 10,null);
    }

    @SuppressLint("CheckResult")
    private void initData(int page, int pageSize, RefreshLayout refreshLayout) {

        // The request asks for this page. Page 1 replaces items and later pages append to it, and
        // pageSize also feeds the no-more-data test.
        Observable<String> observable = API.work_order_manager_list(token, hash, page, pageSize);
        observable.doOnSubscribe(disposable -> {

        }).subscribe(s -> {
            System.out.println("ProjectDetailsActivity"+"---------------s" + " => " + s);
            JsonData json = JsonData.create(s);
            //取到转换对象所有的json数据
            dataList = json.optJson("items").toArrayList();

            // Read from the response's _meta object; the paging logic below relies on the page
            // size instead.
            totalCount = json.optJson("_meta").optInt("totalCount");

            // Page 1 clears the list before adding, so a refresh drops old rows. It also clears
            // the no-more-data flag, so load-more works again after an earlier end of list.
            if (page == 1) {
                items.clear();
                items.addAll(dataList);
                if (refreshLayout != null)
                    refreshLayout.setNoMoreData(false);
            } else {
                items.addAll(dataList);
            }


            // With pageSize 10, a response of 7 rows marks the footer as having no more data. A
            // full 10 rows leaves it open, so the next pull may return an empty page, which then
            // marks it.
            if (dataList.size() < pageSize) {
                if (refreshLayout != null)
                    refreshLayout.finishLoadMoreWithNoMoreData();//标记加载为没有更多数据
            }
            // Both are finished because the same code serves a refresh and a load-more, and
            // initData is not told which one called it.
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();//完成本次加载
                refreshLayout.finishRefresh();//完成本次刷新
            }
            adapter.notifyDataSetChanged();
        }, e -> {
            // A failed load-more gives its page back, so the next pull asks for it again.
            if (page != 1) {
                mPage--;
            }
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            Toast.makeText(ProjectDetailsActivity.this, "加载失败", Toast.LENGTH_LONG).show();
        });

    }


    class PersonViewHolder extends RecyclerView.ViewHolder {

        public PersonViewHolder(View itemView, int viewType) {
            super(itemView);
            mTvProjectContent = itemView.findViewById(R.id.project_details_tv_content);
            mLlProjectRelease = itemView.findViewById(R.id.project_details_ll_release);
        }
    }

    class myAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view is inflated with no parent, so its layout params are set explicitly next to
            // make the row span the list's full width.
            View view = LayoutInflater.from(ProjectDetailsActivity.this).inflate(R.layout.recyclerview_project_details, null, true);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            return new PersonViewHolder(view, viewType);

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // 绑定到当前 holder 的控件，而不是最后创建的 holder
            mTvProjectContent = holder.itemView.findViewById(R.id.project_details_tv_content);
            mLlProjectRelease = holder.itemView.findViewById(R.id.project_details_ll_release);
            mTvProjectContent.setText(items.get(position).optString("car_number"));
            // This is overwritten on every bind, so it holds the plate of the last row bound, not
            // the row that was tapped.
            carNumber =  items.get(position).optString("car_number");


            // The position captured at bind time picks the row whose driver fields are sent.
            mTvProjectContent.setOnClickListener(view -> {

                Intent intent = new Intent(ProjectDetailsActivity.this, DriverInformationActivity.class);
                // Driver details are read from items, which the adapter shows, by adapter position.
                intent.putExtra("driver_name", items.get(position).optString("driver_name"));
                intent.putExtra("mobile", items.get(position).optString("mobile"));
                intent.putExtra("car_number", items.get(position).optString("car_number"));
                intent.putExtra("carrying_capacity", items.get(position).optString("carrying_capacity"));
                intent.putExtra("car_number_type", items.get(position).optString("car_number_type"));
                intent.putExtra("car_region", items.get(position).optString("car_region"));
                startActivity(intent);

            });
            mLlProjectRelease.setOnClickListener(view -> {


                AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailsActivity.this);
                builder.setTitle("是否放行");
                builder.setIcon(R.mipmap.release);
                builder.setMessage("确认放行" + items.get(position).optString("car_number") + "吗?");
                //添加选择钮并设置监听

                builder.setPositiveButton("放行", (dialog, which) -> {
                    // Hash and plate are copied into fields because release() reads them from
                    // there.
                    hash_release = items.get(position).optString("hash");
                    carNumber = items.get(position).optString("car_number");
                    release();
                    // The list is emptied and redrawn at once; rows come back only when release's
                    // response triggers initData(1, ...).
                    items.clear();
                    adapter.notifyDataSetChanged();
                });

                builder.setNegativeButton("取消", (dialog, which) -> {


                });
                builder.show();

            });
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returning the position makes each row its own view type, so holders are not reused
         * between different positions.
         */
        @Override
        public int getItemViewType(int position) {

            return position;
        }
    }

    @SuppressLint("CheckResult")
    private void release() {
        // The token from preferences and the chosen row's hash are the only inputs to the release
        // request.
        Observable<String> stringObservable = API.work_order_depart(token, hash_release);
        stringObservable.doOnSubscribe(disposable -> {

        }).subscribe(s -> {
            //这里是将对象进行转换，方便处理数据
            JsonData jsonData = JsonData.create(s);
            String data = jsonData.optString("data");

            // A null or empty data value gives a local message built from the plate; otherwise the
            // server's text is shown.
            if (data == null || data.isEmpty()) {
                Toast.makeText(ProjectDetailsActivity.this, carNumber+ "已放行", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(ProjectDetailsActivity.this, data, Toast.LENGTH_LONG).show();
            System.out.println("确认放行结果" + "---------------------> = " + s);
            // The list is reloaded from page 1 with no refresh layout, once the server has
            // answered, so mPage and the footer state are untouched.
            initData(1, 10, null);
        }, e -> {
            // The error path reloads too, so the list that the dialog emptied is filled again
            // either way.
            System.out.println("确认放行结果" + "----错误----------------- ");
            initData(1, 10, null);
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar styling is applied again on every focus gain, for example after returning from
        // the driver details screen.
        if (hasFocus) {
            new UltimateBar(this).setHintBar();
        }
    }
}
