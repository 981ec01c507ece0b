/*
 * Lists projects page by page with pull-to-refresh and load-more, and opens a site screen for the
 * tapped row. init reads the token, sets up the refresh layout and the RecyclerView with
 * myAdapter, and loads page 1. After that, the refresh listener reloads page 1 and the load-more
 * listener asks for the next page, ten rows at a time. Each successful response in initData
 * replaces or extends items, then rebuilds five parallel string lists from all of items, which
 * onBindViewHolder reads by position. PersonViewHolder.bindViews points the fragment's row fields
 * at one row's views, and onBindViewHolder fills those fields right after, so each row is filled
 * through them in that order.
 */
package com.velretor.www.tufangyun.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.waste_residue.Site;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.squareup.picasso.Picasso;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WasteResidueFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private TextView mTvHint;
    private LinearLayout mLlContent;
    private ImageView mRvImage;
    private TextView mRvTvContent;
    private TextView mRvTvApply;
    private TextView tv_su_immediately;
    private TextView mRvTvQu;
    private String tvcontent;
    private TextView mRvTvJiesuan;



    /**
     * These five lists are rebuilt from items after each successful load, so index i in each one
     * holds a field of items.get(i) and of adapter position i.
     */
    private List<String> mListEartwork_name;
    private List<String> mListAdress;
    private List<String> mListHash;
    private List<String> mListsettlement_method;
    private List<String> mListImage;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private String token;
    /**
     * All rows loaded so far, in server order; its size is the adapter's item count.
     */
    private ArrayList<JsonData> items = new ArrayList<JsonData>();
    private int totalCount;
    /**
     * Last page requested: 1 after a refresh, and raised by one on each load-more.
     */
    private int mPage = 1;
    private String hash;
    private Timer timer;
    private TimerTask task;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ftbe_wasteresidue, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        hideBottomUIMenu();
    }


    @SuppressLint("CheckResult")
    private void init() {
        SharedPreferences token_on = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        token = token_on.getString("auth_token", "");//用户凭证

        mRecyclerView = getActivity().findViewById(R.id.recyclerView);

        RefreshLayout refreshlayout = getActivity().findViewById(R.id.refreshLayout_wasteresidue);
        refreshlayout.setRefreshHeader(new ClassicsHeader(getActivity()));//一个酷炫的下拉header
        refreshlayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Translate)); //经典加载

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); //设置布局管理器为线性管理器也就是ListView的效果


        if (refreshlayout != null) {
            refreshlayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {   // 下拉刷新需要加载的数据
                    // A refresh always restarts from page 1, which makes initData clear items
                    // before adding.
                    mPage = 1;

                    initData(mPage, 10, refreshLayout);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) { // 上拉加载更多需要加载的数据

                    // Pre-increment sends the next page, e.g. 2 after the first load and 3 after
                    // that, and leaves mPage at that value.
                    initData(++mPage, 10, refreshLayout);
                }


            });
        }

        adapter = new myAdapter();
        adapter.setHasStableIds(true);
        adapter.setHasStableIds(true);
        mRecyclerView.setAdapter(adapter);
        // The first load passes no refresh layout, so it fills the list without touching the
        // header or footer state.
        initData(1, 10, null);


    }



//拉刷新初始化数据
    @SuppressLint("CheckResult")
    private void initData(int page, int pageSize, RefreshLayout refreshlayout) {
        // Page numbers start at 1; the response is read for an "items" array and a "_meta" object.
        API.project(token, page, pageSize).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {

                JsonData data = JsonData.create(s);
                System.out.println("WasteResidueFragment---------->> s =" + s);
                JsonData buh_zhadui = data.optJson("items");//单个包装
                List<JsonData> zhadui_data = buh_zhadui.toArrayList();

                totalCount = data.optJson("_meta").optInt("totalCount");//所有id的集合总数
                // Page 1 replaces the list and re-enables load-more after an earlier no-more-data
                // state. Later pages append, so pages 1 and 2 of ten rows each give 20 items.
                if (page == 1) {
                    items.clear();
                    items.addAll(zhadui_data);     //添加了展示出的数据
                    if (refreshlayout != null) {
                        refreshlayout.setNoMoreData(false);
                    }
                } else {

                    items.addAll(zhadui_data);
                }
                // A short page ends paging: four rows on page 3 show the no-more-data footer,
                // while a full page of ten allows one more request even if that one returns
                // nothing.
                if (zhadui_data.size() < 10) {//返回数据少于10条时不再加载更多
                    if (refreshlayout != null) {
                        refreshlayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // Both finish calls run for either gesture, so whichever indicator is spinning
                // stops.
                if (refreshlayout != null) {
                    refreshlayout.finishLoadMore();
                    refreshlayout.finishRefresh();
                }
                adapter.notifyDataSetChanged();

                // Each list is rebuilt from all items, not only the new page, so after page 2
                // mListHash holds 20 hashes in the same order as items.
                mListImage = new ArrayList<>();
                for (int a = 0; a < items.size(); a++) {
                    mListImage.add(items.get(a).optString("head_img"));
                }


                mListEartwork_name = new ArrayList<>();
                for (int a = 0; a < items.size(); a++) {
                    mListEartwork_name.add(items.get(a).optString("earthwork_name"));
                }

                mListAdress = new ArrayList<>();
                for (int b = 0; b < items.size(); b++) {
                    mListAdress.add(items.get(b).optString("address"));
                }

                mListHash = new ArrayList<>();
                for (int c = 0; c < items.size(); c++) {
                    mListHash.add(items.get(c).optString("hash"));
                }

                mListsettlement_method = new ArrayList<>();
                for (int d = 0; d < items.size(); d++) {
                    mListsettlement_method.add(items.get(d).optString("settlement_method"));
                }


            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed load-more leaves mPage on the last page shown, so the next pull asks
                // again.
                if (page != 1) {
                    mPage--;
                }
                if (refreshlayout != null) {
                    refreshlayout.finishLoadMore();
                    refreshlayout.finishRefresh();
                }
                // The user only sees a short toast; the rows already loaded stay in place.
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    protected void hideBottomUIMenu() {               //隐藏底部虚拟按键
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {

            View decorView = getActivity().getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟按键(导航栏)
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

            decorView.setSystemUiVisibility(uiOptions);

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

//创建了一个适配器
    class myAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflated with no parent, which drops the root's layout params, so full width and
            // wrapped height are set here.
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.recyclerview_zhatu, null);//加载条目视图
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position ) {
            ((PersonViewHolder) holder).bindViews();

                    // Appends the head_img path to the base address and scales the image to the
                    // image_width and image_height dimensions.
                    Picasso.with(getActivity())
                    .load("https://api.example/"+mListImage.get(position))//从URL地址获取图片
                   .resizeDimen(R.dimen.image_width, R.dimen.image_height) //ImageView的宽高
                    .into(mRvImage);//将图片加载到ImageView当中去

            mRvTvContent.setText(mListEartwork_name.get(position));
            mRvTvQu.setText("地址：" + mListAdress.get(position));


            // Codes "0" to "4" pick the settlement text, e.g. "1" gives daily and "4" every seven
            // days; any other code leaves whatever text the row's view already had.
            if (mListsettlement_method.get(position).equals("0")) {
                mRvTvJiesuan.setText("结算：其他");
            }
            if (mListsettlement_method.get(position).equals("1")) {
                mRvTvJiesuan.setText("结算：日结");
            }
            if (mListsettlement_method.get(position).equals("2")) {
                mRvTvJiesuan.setText("结算：三天一结");
            }
            if (mListsettlement_method.get(position).equals("3")) {
               mRvTvJiesuan.setText("结算：五天一结");
            }
            if (mListsettlement_method.get(position).equals("4")) {
                mRvTvJiesuan.setText("结算：七天一结");
            }


            // The listener keeps the bound position, so a tap opens Site with the hash at that
            // index of mListHash.
            mLlContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Site.class);
                    intent.putExtra("hash", mListHash.get(position));
                    startActivity(intent);
                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts items, while binding reads the string lists; both have the same size once a
            // success callback has finished.
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type, so a holder is only recycled into the position
            // it was created for; the type is passed on to PersonViewHolder's constructor.
            return position;
        }


    }


    /**
     * ViewHolder 控制组件
     */
    class PersonViewHolder extends RecyclerView.ViewHolder {
        /**
         * Creation also points the row fields at the new views, and the first bind then repeats
         * this.
         */
        public PersonViewHolder(View itemView, int viewType) {
            super(itemView);
            bindViews();
        }

        // Points the row fields at this holder's views; onBindViewHolder calls it before filling a row.
        void bindViews() {
            mLlContent = itemView.findViewById(R.id.ztll_content);
            mRvImage = itemView.findViewById(R.id.rv_image);
            mRvTvContent = itemView.findViewById(R.id.rv_tv_content);
            mRvTvQu = itemView.findViewById(R.id.rv_tv_qu);
            mRvTvJiesuan = itemView.findViewById(R.id.rv_tv_jiesuan);
            mRvTvApply = itemView.findViewById(R.id.rv_tv_apply);

        }
    }







}
