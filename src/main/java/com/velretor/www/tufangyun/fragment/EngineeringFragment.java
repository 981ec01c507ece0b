/*
 * Lists the logged-in user's earthwork projects in pages of 10, with pull-to-refresh and
 * load-more. init sets up the refresh layout and adapter and loads page 1. Each response replaces
 * items when it is page 1 and appends to it otherwise, then rebuilds the name and hash lists that
 * the adapter reads by position. Tapping a row's name opens SiteExitProject, and tapping its
 * project area opens SiteDetails, both with that row's hash. mPage tracks the last page requested,
 * and mDisposable holds the latest request, which is disposed when the view is destroyed.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;
import com.velretor.www.tufangyun.activity.waste_residue.SiteDetails;
import com.velretor.www.tufangyun.activity.waste_residue.SiteExitProject;
import com.velretor.www.tufangyun.utils.API;
import com.velretor.www.tufangyun.utils.JsonData;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EngineeringFragment extends Fragment {
    private RecyclerView mRecyclerView_en;
    private LinearLayout mRelativeLayout, mLlProject;
    private TextView mTvContent, mTvHint;
    private Timer timer; //定时器
    private TimerTask task;  //定时任务
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private String token;//用户唯一标识;
    /**
     * Last page requested: reset to 1 on refresh and raised before each load-more.
     */
    private int mPage;
    private List<String> mListContent;
    /**
     * Holds every loaded page; mListContent and mListHash are rebuilt from it after each response,
     * so all three stay index-aligned.
     */
    private ArrayList<JsonData> items = new ArrayList<>();
    private List<String> mListHash;
    private int totalCount;
    /**
     * Only the most recent request is kept, so onDestroyView cancels just that one.
     */
    private Disposable mDisposable;

    public EngineeringFragment() {
        this.mPage = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ftbe_engineering, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it finds views through the activity, which can reach them only
        // once this fragment's view is in its hierarchy.
        init();
        hideBottomUIMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @SuppressLint("CheckResult")
    private void init() {
        //保存应用使用的参数
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        //先获取到登录token
        token = sharedPreferences.getString("auth_token", "");

        mRecyclerView_en = getActivity().findViewById(R.id.recyclerView_engineering);
        mTvHint = getActivity().findViewById(R.id.tv_hint);

        //下拉刷新控件
        final RefreshLayout refreshLayout = getActivity().findViewById(R.id.refreshLayout_engineering);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Translate));
        // -------垂直线性布局管理器-----
        mRecyclerView_en.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (refreshLayout != null) {
            refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    mPage = 1;//下拉刷新的时候，page设置为1.
                    initData(mPage, 10, refreshLayout);
                }

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Pre-increment: with page 2 shown, the pull asks for page 3, and mPage is
                    // already 3 before the reply arrives.
                    initData(++mPage, 10, refreshLayout);

                }
            });
        }
        adapter = new myAdapter();
        adapter.setHasStableIds(true);
        mRecyclerView_en.setAdapter(adapter);
        // The first load passes no refresh layout, so it leaves the header and footer state alone.
        initData(1, 10, null);
    }

    @SuppressLint("CheckResult")
    private void initData(int page, int pageSize, final RefreshLayout refreshLayout) {
        mDisposable = API.projectTissue(token, page, pageSize).subscribe(s -> {
            JsonData data = JsonData.create(s);


            List<JsonData> list = data.optJson("items").toArrayList();
            JsonData meta = data.optJson("_meta");
            totalCount = meta.optInt("totalCount");

            // Page 1 replaces the list and turns load-more back on, since an earlier short page
            // may have turned it off.
            if (page == 1) {
                items.clear();
                items.addAll(list);
                if (refreshLayout != null) {
                    refreshLayout.setNoMoreData(false);
                }
            } else {
                items.addAll(list);
            }
            // A page shorter than 10 counts as the last one: for example, 4 rows on page 3 shows
            // the no-more-data footer. The 10 matches the pageSize every caller passes.
            if (list.size() < 10) {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }


            // Both lists are rebuilt from the whole of items, not only the new page, so positions
            // line up with getItemCount.
            mListContent = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                String earthwork_name = items.get(i).optString("earthwork_name");
                mListContent.add(earthwork_name);
            }
            //提取HAsh值
            mListHash = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                String earthwork_hash = items.get(i).optString("earthwork_hash");
                mListHash.add(earthwork_hash);
            }
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();//关闭加载更多
                refreshLayout.finishRefresh();//关闭刷新数据
            }

            adapter.notifyDataSetChanged();
        }, e -> {
            // A failed load-more leaves mPage on the last page shown, so the next pull asks again.
            if (page != 1) {
                mPage--;
            }
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
        });

    }

    class PersonViewHolder extends RecyclerView.ViewHolder {
        /**
         * Also calls bindViews at creation, although onBindViewHolder calls it again before each
         * fill.
         */
        public PersonViewHolder(View itemView, int viewType) {
            super(itemView);
            bindViews();
        }

        // Points the row fields at this holder's views; onBindViewHolder calls it before filling a row.
        void bindViews() {
            mTvContent = itemView.findViewById(R.id.rvpro_tv_content);
            mLlProject = itemView.findViewById(R.id.rvpro_iv_project);
        }
    }

    class myAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With no parent the layout's own root params are dropped, so full-width, wrap-height
            // row params are set on the next line.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_project, null, true);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new PersonViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ((PersonViewHolder) viewHolder).bindViews();
            // position is captured by both click listeners below, so each opens the entry for the
            // row it was bound at.
            mTvContent.setText(mListContent.get(position));
            //点击工程详情页
            mTvContent.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), SiteExitProject.class);
                intent.putExtra("hash", mListHash.get(position));
                startActivity(intent);
            });
            //工地消纳状态
            mLlProject.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), SiteDetails.class);
                intent.putExtra("hash", mListHash.get(position));
                startActivity(intent);
            });

        }

        @Override
        public int getItemCount() {
            // As a side effect this sets the empty hint: the message shows while items is empty
            // and clears once any row exists.
            if (items.size() == 0) {
                mTvHint.setText("您还没有加入工程组哦");
            } else {
                mTvHint.setText("");
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning position gives each row its own view type, so RecyclerView reuses a holder
            // only for the same position and calls onCreateViewHolder for each new one.
            return position;
        }
    }


    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

}
