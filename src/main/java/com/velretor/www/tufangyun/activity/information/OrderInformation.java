/*
 * Lists the user's work orders page by page from API.projectList in a pull-to-refresh
 * RecyclerView. init reads the token, wires the refresh layout and adapter, and loads page 1.
 * Pulling down reloads page 1 and pulling up requests the next page, both at ten items per page.
 * Each response replaces or extends items, shows the server's total count, then rebuilds nine
 * parallel string lists from items that the adapter reads by position. The row views are held in
 * activity fields that the holder re-points on every bind, so rows are filled one at a time
 * through these shared fields.
 */
package com.velretor.www.tufangyun.activity.information;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * 工单信息
 */

public class OrderInformation extends AppCompatActivity {

    private String token;
    private RecyclerView mGdRecycle;
    private int item ;
    private RecyclerView.Adapter adapter;
    private TextView mTvHint;   // 无工单时的显示提示
    /**
     * Holds the raw JSON rows from every page loaded so far; its size is the adapter's item count,
     * and each parallel list below is rebuilt from it.
     */
    private ArrayList<JsonData> items = new ArrayList<>();
    private TextView mTvOrderNo;
    private TextView mTvSettlement_id;
    private TextView mTvEarthworkName;
    private TextView mTvPrice;
    private TextView mTvCarNumber;
    private TextView mTvCarrying_capacity;
    private TextView mTvMud_mouth;
    private TextView mTvReal_name;
    private TextView mTvTime;
    private int mPage = 1; // 数据加载的页数，此处为第一次加载为第一页
    /**
     * Taken from _meta on each response and used only for the count label, not to decide when
     * paging stops.
     */
    private int totalCount;         // 数据集的总数量
    private TextView mTvNumberof;
    private Disposable disposable;

    /**
     * Index i of each list holds one field of items.get(i), so after a response all nine lists
     * have the same length as items.
     */
    private List<String>  mListOrder_No;  // 工单编号
    private List<String>  mListCreated_at;// 创建的时间
    private List<String>  mListRder_name; // 订单用户名称
    private List<String>  mListCarNumber; // 车牌号码
    private List<String>  mListPrice;     // 运费价格
    private List<String>  mListSettlement_id;  // 结算id，判断是否已结算 是：已结算，否：未结算
    private List<String>  mListCarrying_capacity;  // 车载方数：每车运输土方的数
    private List<String>  mListEarthworkName;      // 工地名称
    private List<String>  mListDisposal_field;       // 消纳场地

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_information_order);
        init();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar=new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }
    @SuppressLint("CheckResult")
    private void init() {
        SharedPreferences account = getSharedPreferences("UserInfo", MODE_PRIVATE);
        token  = account.getString("auth_token", "");

        mGdRecycle = findViewById(R.id.gd_recyclerView);
        mTvHint = findViewById(R.id.gd_tv_hint);
        mTvNumberof = findViewById(R.id.tv_numberof);
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout_order);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //设置 Footer 为经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Translate));
        mGdRecycle.setLayoutManager(new LinearLayoutManager(this));
        if (refreshLayout != null) {
            refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        // Resetting to 1 makes initData clear items and allow loading more again.
                        mPage = 1;
                        initData(mPage, 10, refreshLayout);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        // The page counter advances before the request, for example from 1 to 2 on
                        // the first load-more, and is rolled back if that request fails.
                        initData(++mPage, 10, refreshLayout);
                }
            });
        }

        adapter = new myAdapter();
        mGdRecycle.setAdapter(adapter);
        // The first load passes no layout, so no refresh animation is finished and the footer is
        // not marked as exhausted, even when fewer than ten rows arrive.
        initData(1,10, null);
    }

    @SuppressLint("CheckResult")
    private void initData(int pageNumber, int pageSize, RefreshLayout refreshLayout) {
        // Only the latest subscription is stored, so onDestroy disposes the most recent request.
        disposable = API.projectList(
                token,
                pageNumber,
                pageSize
        ).subscribe(response -> {
            System.out.println("OrderInformation-------------- s ="+response);
            //解析
            JsonData root = JsonData.create(response);
            // 获取列表数据
            List orders = root.optJson("items").toArrayList();
            // 获取数据总数
            JsonData pager = root.optJson("_meta");
            totalCount = pager.optInt("totalCount");

            // 共多少条数据
            mTvNumberof .setText("共"+ totalCount+"条数据");
            // 动态刷新RecyclerView
            if (pageNumber == 1) {
                items.clear();
                items.addAll(orders);
                if(refreshLayout != null){
                    refreshLayout.setNoMoreData(false);
                }
            } else {
                items.addAll(orders);
            }
            // A short page ends paging: with a page size of 10, a page of 3 rows marks no more
            // data, so pulling up stops requesting.
            if (orders.size() < pageSize){
                // 一次加载的长度小于加载的页面的数量
                if(refreshLayout != null){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
            if(refreshLayout != null){
                // Both finish calls run on every success, whichever gesture started the request.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            adapter.notifyDataSetChanged();

            // The lists are rebuilt from the full items list each time, so with 10 rows from page
            // 1 and 4 from page 2 each list holds 14 entries that line up with adapter positions.
            mListOrder_No = new ArrayList<>();      // 工单编号
            for(int i = 0; i < items.size(); i ++) {
                mListOrder_No .add(items.get(i).optString("order_no"));
            }
            mListRder_name   = new ArrayList<>();   // 订单用户名称
            for(int i = 0; i < items.size(); i ++) {
                mListRder_name.add(items.get(i).optString("real_name"));
            }
            mListCarNumber    = new ArrayList<>();  // 车牌号码
            for(int i = 0; i < items.size(); i ++) {
                mListCarNumber.add(items.get(i).optString("car_number"));
            }
            mListPrice = new ArrayList<>();         // 运费价格
            for(int i = 0; i < items.size(); i ++) {
                mListPrice.add(items.get(i).optString("price"));
            }
            mListSettlement_id = new ArrayList<>();     // 结算id，判断是否已结算 是：已结算，否：未结算
            for(int i = 0; i < items.size(); i ++) {
                mListSettlement_id.add(items.get(i).optString("settlement_id"));
            }
            mListCarrying_capacity = new ArrayList<>();     // 车载方数：每车运输土方的数
            for(int i = 0; i < items.size(); i ++) {
                mListCarrying_capacity.add(items.get(i).optString("carrying_capacity"));
            }
            mListEarthworkName = new ArrayList<>();     // 工地名称
            for(int i = 0; i < items.size(); i ++) {
                mListEarthworkName.add(items.get(i).optString("earthwork_name"));
            }
            mListDisposal_field = new ArrayList<>();     // 消纳场地
            for(int i = 0; i < items.size(); i ++) {
                mListDisposal_field.add(items.get(i).optString("disposal_field"));
            }
            mListCreated_at = new ArrayList<>();     // 创建时间
            for(int i = 0; i < items.size(); i ++) {
                mListCreated_at.add(items.get(i).optString("created_at"));
            }
        }, err -> {
            // Only load-more moves mPage forward, so a failed refresh of page 1 leaves it at 1.
            if (pageNumber > 1) {
                mPage--;
            }
            if(refreshLayout != null){
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
    /**
     * Holds no views of its own; construction and every bind point the activity's row fields at
     * this holder's itemView.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder{
        public PersonViewHolder(View view) {
            super(view);
            bindViews();
        }

        // 将条目控件指向当前 holder 的视图
        void bindViews() {
            // These fields belong to the activity, so after this call they refer to the row bound
            // last, and onBindViewHolder fills them right away.
            mTvOrderNo =  itemView.findViewById(R.id.work_tv_repair_order);
            mTvSettlement_id =  itemView.findViewById(R.id.work_tv_settlement_id);
            mTvEarthworkName =  itemView.findViewById(R.id.work_tv_earthwork_name);
            mTvPrice =  itemView.findViewById(R.id.work_tv_money);
            mTvCarNumber =  itemView.findViewById(R.id.work_tv_car_number);
            mTvCarrying_capacity =  itemView.findViewById(R.id.work_tv_carrying_capacity);
            mTvMud_mouth =  itemView.findViewById(R.id.work_tv_mud_mouth);
            mTvReal_name =  itemView.findViewById(R.id.work_tv_real_name);
            mTvTime =  itemView.findViewById(R.id.work_tv_time);
        }
    }
    class myAdapter extends RecyclerView.Adapter{
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the row root's layout params, so full width and
            // wrap-content height are set explicitly next.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_work_order, null, true);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return  new PersonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PersonViewHolder) holder).bindViews();
            //创建时间，此处做时间戳格式化
            long lt = Long.valueOf(mListCreated_at.get(position))*1000;
            // created_at is read as Unix seconds and multiplied by 1000 into milliseconds, so
            // "1500000000" becomes 1500000000000, which this pattern formats in the device's
            // default time zone; a value that is not a number makes Long.valueOf throw.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date(lt));
            System.out.println(time);
            mTvOrderNo.setText("工单编号:"+mListOrder_No.get(position));
            //结算id，判断是否已结算 是：已结算，否：未结算
            if(mListSettlement_id.get(position).equals("0")){
                // Only the exact string "0" counts as unsettled; an empty value or any other id
                // shows as settled.
                mTvSettlement_id.setText("未结算");
            }else{
                mTvSettlement_id.setText("已结算");
            }
            mTvEarthworkName.setText("工地名称:"+mListEarthworkName.get(position));
            mTvPrice.setText("运费价格:"+mListPrice.get(position)+"元/车");
            mTvCarNumber.setText("车牌号码:"+mListCarNumber.get(position));
            mTvCarrying_capacity.setText("车载方数:"+mListCarrying_capacity.get(position)+"方");
            mTvMud_mouth.setText("消纳场地:"+mListDisposal_field.get(position));
            mTvReal_name.setText("用户名称:"+mListRder_name.get(position));
            mTvTime.setText("创建时间:"+time);

        }

        @Override
        public int getItemCount() {
            // RecyclerView calls this whenever it needs the count, so the hint text also changes
            // to match whether items is empty.
            if(items.size() == 0){
                mTvHint.setText("暂无工单记录");
            }else {
                mTvHint.setText(" ");
            }
            return items.size();
        }
    }

}
