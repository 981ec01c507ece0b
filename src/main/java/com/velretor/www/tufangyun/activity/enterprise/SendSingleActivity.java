/*
 * Lists the day's dispatched trips for one site in a paged, pull-to-refresh table, and opens a
 * work-order detail screen from each row. init reads the auth token and the earthwork_id extra,
 * sets up the refresh listeners, and requests page 1. Refresh restarts at page 1, while load-more
 * asks for the next page through mPage. Each success either replaces items (page 1) or appends to
 * it, updates the trip-count text, and rebuilds eight parallel string lists from all of items. The
 * adapter counts rows from items and fills each row, and its click extras, from those lists by
 * position.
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
import android.widget.LinearLayout;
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

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zackratos.ultimatebar.UltimateBar;

public class SendSingleActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private String token;
    private TextView mTvToDayNumber;
    /**
     * Every row fetched since the last page-1 load, in response order; getItemCount reads its
     * size.
     */
    private ArrayList<JsonData> items = new ArrayList<>();
    /**
     * Holds the page last requested; a failed load-more steps it back. Refresh resets it to 1, and
     * load-more advances it.
     */
    private int mPage = 1;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView mTvCreatedAt;
    private TextView mTvCarnumber;
    private TextView mTvDisposalField;
    /**
     * The mList string lists are parallel to items: index i holds one field of items.get(i). All
     * of them are rebuilt from the whole of items after every success.
     */
    private List<String> mListCreated_at;
    private List<String> mListCar_number;
    private List<String> mListDisposalField;
    private LinearLayout mLlRowContent;
    private String hash;
    /**
     * Value of _meta.totalCount from the latest response, shown in the header text.
     */
    private int totalCount;
    private List<String> mListHash;
    private TextView mTvEarthworkName;
    private TextView mTvMoney;
    private List<String> mListEarthworkName;
    private List<String> mListPrice;
    private List<String> mListReal_name;
    private List<String> mListOrder_no;
    /**
     * Site filter sent with every request, taken from the earthwork_id extra of the launching
     * intent.
     */
    private String earthwork_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_single);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Applied again each time the window regains focus.
            new UltimateBar(this).setHintBar();
        }
    }

    @SuppressLint("CheckResult")
    private void init() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no token was saved.
        token = sharedPreferences.getString("auth_token", "");

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing; the value is passed unchanged to
        // every request.
        earthwork_id = intent.getStringExtra("earthwork_id");
        System.out.println("SendSingleActivity---------------------->hash" + hash);
        mRecyclerView = findViewById(R.id.send_recyclerview);

        mTvToDayNumber = findViewById(R.id.tv_today_number); //今日已派发车次

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout_send);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Translate));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));//布局管理器
        if (refreshLayout != null) {
            // Refresh and load-more share one initData, and the page number tells it whether to
            // replace or append.
            refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Restarting at 1 makes initData clear items and reset the no-more-data state.
                    mPage = 1;
                    initData(mPage, 10, refreshLayout);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Pre-increment: after the first page, the first load-more asks for page 2.
                    // The counter stays advanced if that request brings nothing back; a failed
                    // request steps it back.
                    initData(++mPage, 10, refreshLayout);
                }
            });
        }
        adapter = new myAdapter();
        mRecyclerView.setAdapter(adapter);
        // The first load requests page 1 with no refresh layout, so none of the header or footer
        // calls in initData run for it. mPage is already 1 at this point.
        initData(1, 10, null);
    }

    @SuppressLint("CheckResult")
    private void initData(int page, int pageSize, final RefreshLayout refreshlayout) {
        API.todayList(token, page, pageSize, earthwork_id)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JsonData datas = JsonData.create(s);
                        System.out.println("SendSingleActivity-------------------------> s = " + s);
                        // Rows sit under the items key, and the total sits under _meta.totalCount.
                        List<JsonData> list = datas.optJson("items").toArrayList();
                        totalCount = datas.optJson("_meta").optInt("totalCount"); //获取json对象下的内容
                        // Shows totalCount from the server, which need not equal items.size().
                        // With totalCount 23 and one page loaded, the text names 23 trips while 10
                        // rows are listed.
                        mTvToDayNumber.setText("今日已派发 " + totalCount + " 车"); //今日派发车次 设置文字

                        // Page 1 replaces the table and clears any earlier no-more-data state; any
                        // later page is added to the end.
                        if (page == 1) {
                            items.clear();
                            items.addAll(list);
                            if (refreshlayout != null) {
                                refreshlayout.setNoMoreData(false);
                            }
                        } else {
                            items.addAll(list);
                        }
                        // A page shorter than 10 marks the end. If page 3 brings 3 rows, the
                        // footer switches to no more data and stops offering load-more until a
                        // refresh resets it.
                        if (list.size() < 10) { //没有更多数据了
                            if (refreshlayout != null) {
                                refreshlayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        // Both finish calls are made because initData is not told which gesture
                        // started it.
                        if (refreshlayout != null) {
                            refreshlayout.finishLoadMore();
                            refreshlayout.finishRefresh();
                        }
                        adapter.notifyDataSetChanged();


                        // Each list is rebuilt from all of items, not just the new page. After
                        // page 2 is appended, every list again has 20 entries, matching
                        // getItemCount.
                        mListHash = new ArrayList<>(); //遍历集合，单独取出每个内容
                        for (int i = 0; i < items.size(); i++) {
                            mListHash.add(items.get(i).optString("hash"));
                        }

                        mListOrder_no = new ArrayList<>(); //遍历集合，单独取出每个内容
                        for (int i = 0; i < items.size(); i++) {
                            mListOrder_no.add(items.get(i).optString("order_no"));
                        }

                        mListCar_number = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            mListCar_number.add(items.get(i).optString("car_number"));
                        }

                        mListPrice = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            mListPrice.add(items.get(i).optString("price"));
                        }


                        mListEarthworkName = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            mListEarthworkName.add(items.get(i).optString("earthwork_name"));
                        }

                        mListDisposalField = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            mListDisposalField.add(items.get(i).optString("disposal_field"));
                        }

                        mListReal_name = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            mListReal_name.add(items.get(i).optString("real_name"));
                        }

                        mListCreated_at = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            mListCreated_at.add(items.get(i).optString("created_at"));
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed load-more gives its page back, so the next pull asks for it again.
                        if (page != 1) {
                            mPage--;
                        }
                        // Stops the spinners after a failure so the user can pull again.
                        if (refreshlayout != null) {
                            refreshlayout.finishLoadMore();
                            refreshlayout.finishRefresh();
                        }
                        Toast.makeText(SendSingleActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });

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
            // These are fields of the activity shared by every holder, so they belong to whichever
            // holder called bindViews last; each bind re-points them first.
            mLlRowContent = itemView.findViewById(R.id.row_content);
            mTvCreatedAt = itemView.findViewById(R.id.rowtable_tv_created_at);
            mTvCarnumber = itemView.findViewById(R.id.rowtable_tv_carnumber);
            mTvDisposalField = itemView.findViewById(R.id.rowtable_tv_disposal_field);
            mTvEarthworkName = itemView.findViewById(R.id.rowtable_tv_earthwork_name); //表格工地名称

        }
    }

    //适配器
    class myAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent the attachToRoot flag has no effect and the root's layout
            // parameters are dropped, so the next line sets full-width, wrap-height parameters.
            View mView = LayoutInflater.from(SendSingleActivity.this).inflate(R.layout.recycleview_row_table, null, true);
            mView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(mView, viewType);
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ((PersonViewHolder) holder).bindViews();
            // created_at holds whole seconds, and multiplying by 1000 gives the milliseconds Date
            // expects, so "60" becomes 60000, one minute past the epoch. Long.valueOf throws
            // NumberFormatException if the text is not a whole number.
            long time = Long.valueOf(mListCreated_at.get(position)) * 1000;
            // Formatted in the device's default time zone; the same text is passed on to the
            // detail screen.
            final String createdAtTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)); //格式化时间
            mTvCreatedAt.setText(createdAtTime);
            mTvCarnumber.setText(mListCar_number.get(position));
            mTvEarthworkName.setText(mListEarthworkName.get(position));
            mTvDisposalField.setText(mListDisposalField.get(position));
            // A tap on the row opens DetailedWorkOrder with this row's fields, read by the
            // position captured at bind time. It passes the formatted time rather than the raw
            // seconds.
            mLlRowContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SendSingleActivity.this, DetailedWorkOrder.class);
                    intent.putExtra("order_no", mListOrder_no.get(position));
                    intent.putExtra("earthwork_name", mListEarthworkName.get(position));
                    intent.putExtra("price", mListPrice.get(position));
                    intent.putExtra("car_number", mListCar_number.get(position));
                    intent.putExtra("disposal_field", mListDisposalField.get(position));
                    intent.putExtra("real_name", mListReal_name.get(position));
                    intent.putExtra("created_at", createdAtTime);
                    intent.putExtra("hash", mListHash.get(position));
                    startActivity(intent); //跳转页面
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts items; the parallel lists are rebuilt to this same length after each success.
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 gets its own view type and every other row shares type 1. Both types inflate
            // the same layout, so this only keeps the first row's holder apart from the pool used
            // by the rest.
            if (position == 0) {
                return 0;
            }
            return 1; //表示不同类型的布局
        }

    }
}
