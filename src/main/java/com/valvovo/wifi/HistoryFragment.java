/*
 * Lists the stored login attempts. onViewCreated first wires the views in initViews, then loadData
 * reads the attempts through WifiDbUtil into a new TimelineAdapter. A pull-to-refresh repeats
 * loadData, and updateEmptyState switches between the list and an empty placeholder. While the
 * list scrolls, the host, which must implement HistoryListener, is told to hide or show its
 * controls. The column count arrives as a fragment argument from newInstance.
 */
package com.valvovo.wifi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.adapters.TimelineAdapter;
import com.valvovo.util.WifiDbUtil;

import java.util.ArrayList;
import java.util.List;


public class HistoryFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment has no arguments.
     */
    private int columnCount = 1;
    private HistoryFragment.HistoryListener listener;
    String tag = HistoryFragment.class.getSimpleName() ;

    RelativeLayout emptyView;
    SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    private TimelineAdapter adapter;
    List<Object> items = new ArrayList<>();

    
    public HistoryFragment() {
    }


    public static HistoryFragment newInstance(int columnCount ) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
    fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because loadData sets the adapter on recyclerView and
        // updateEmptyState toggles emptyView, both of which initViews assigns.
        initViews();
        loadData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_list, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later a host without HistoryListener throws here.
            if (!(context instanceof HistoryListener)) throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
            this.listener = (HistoryListener) context;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof HistoryListener) {
                this.listener = (HistoryListener) activity;
            } else {
                // Before M the check runs in this override instead, and it also throws.
                throw new RuntimeException(activity.toString() + " must implement OnListFragmentInteractionListener");
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }


    void initViews(){
        swipeRefresh = getView().findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadData reads and binds the data within this call, so the spinner can be
                // stopped right after it returns.
                loadData();
                swipeRefresh.setRefreshing(false);
            }
        });
        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells RecyclerView that content changes do not alter its own size, so it can skip some
        // layout passes.
        recyclerView.setHasFixedSize(true);
        
        // hide the host's controls while scrolling down, show them while scrolling up
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled also fires with dy 0, for example after a layout pass, and that case
                // leaves the controls unchanged.
                if (dy != 0) {
                    if (dy > 0) { listener.setControlsVisible(false);}
                    else { listener.setControlsVisible(true);  }
                }
            }
        });        
        emptyView = getView().findViewById(R.id.empty_view_);
    }    


    void loadData(){
        // Each load builds a fresh adapter from a new read instead of updating the old one.
        adapter = new TimelineAdapter(getContext(), WifiDbUtil.loadLoginAttempts(getContext()));
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }
    
    void updateEmptyState() {
        // Treats a missing adapter the same as one with zero items, so the placeholder shows in
        // both cases.
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }    
    


    public interface HistoryListener {
        /**
         * Receives false while the list scrolls down and true while it scrolls up.
         */
        void setControlsVisible(boolean visible);
    }


}
