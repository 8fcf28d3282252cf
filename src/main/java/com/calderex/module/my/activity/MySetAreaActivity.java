/*
 * Lets the user pick preferred sectors from a three-column grid and submit them. Loading is
 * chained: loadSectors fills sectors with every option marked unselected, then fetchSelectedAreas
 * flags the user's saved ones and hands the list to SectorAdapter. The activity and the adapter
 * share the sector maps and selectedIds, so a tap flips a map's isSelected flag and adds or
 * removes its id, and the 提交 button sends selectedIds. Load failures go through showError, whose
 * retry button restarts the whole chain.
 */
package com.calderex.module.my.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.api.BookmarkApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

public class MySetAreaActivity extends CommonNavActivity {

    public NavigationView navigationView;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;

    public SectorAdapter adapter;

    /**
     * 用来标记所有选项。
     */
    public List<Map> sectors;
    // 用来标记用户选过的选项
    public List<Map> selectedSectors;
    // 用来标记客户选过的选项
    public List<Number> selectedIds;

    @Override
    public int getLayoutId() {
        return R.layout.my_setarea;
    }

    @Override
    public void initViews() {
        // All three lists are created before setupViews starts loading, because the callbacks and
        // the adapter write into them.
        sectors = new ArrayList<>();
        selectedSectors = new ArrayList<>();
        selectedIds = new ArrayList<>();

        navigationView = getNavigationView();
        navigationView.getRightTitle().setVisibility(View.VISIBLE);
        navigationView.setRightTitle("提交");
        navigationView.setTitleView("领域设置");

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                MySetAreaActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View v) {
                // An empty selectedIds with no saved selection means nothing changes, so "提交" just closes the screen.
                if (selectedIds.size() > 0 || selectedSectors.size() > 0) {
                    // selectedSectors keeps the saved choices, so clearing them still submits. For
                    // example, two saved sectors that are both deselected leave selectedIds empty,
                    // and that empty list is sent.
                    submitSelectedAreas();
                } else {
                    MySetAreaActivity.this.onBackPressed();
                }
            }
        });

        setupViews();
    }

    /**
     * Rebuilds the saved-selection lists from the response's "list" and flags the matching
     * options. Saved entries are renamed from id to areaId so they compare against the maps built
     * in loadSectors, and the inner break stops at the first match. Example: options 3, 5 and 8
     * with saved 5 and 8 leave 5 and 8 flagged 1 and selectedIds [5, 8]. A saved id missing from
     * the options stays in selectedSectors but not in selectedIds. It needs sectors already
     * filled, so it is called only after loadSectors succeeds.
     */
    public final void markSelectedSectors(Map response) {
        // This local sectors hides the field, so the field is reached as this.sectors below.
        List<Map> sectors = (List) response.get("list");
        // Both lists are cleared so that a retry replaces the old selection instead of adding to
        // it.
        selectedSectors.clear();
        selectedIds.clear();
        for (Map sector : sectors) {
            Map<String, Object> _sector = new HashMap<>();
            _sector.put("areaId", sector.get("id"));
            _sector.put("sectorName", sector.get("sectorName"));
            selectedSectors.add(_sector);
        }

        for (int i = 0; i < selectedSectors.size(); i++) {
            for (int j = 0; j < this.sectors.size(); j++) {
                Map sc = selectedSectors.get(i);
                Map sector = this.sectors.get(j);
                if (sc.get("areaId").equals(sector.get("areaId"))) {
                    sector.put("isSelected", 1);
                    selectedIds.add((Number) sector.get("areaId"));
                    break;
                }
            }
        }
    }

    /**
     * Replaces the option list with one map per returned sector (areaId, sectorName, isSelected
     * 0). Only then does it request the saved selection, so the flags set there land on the fresh
     * maps. A non-zero code or a transport error goes to showError.
     */
    public final void loadSectors() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    // Cleared before refilling so that a retry from the error view does not
                    // duplicate options.
                    MySetAreaActivity.this.sectors.clear();
                    List<Map> sectors = (List)response.get("list");
                    for (int i = 0; i < sectors.size(); i++) {
                        Map item = sectors.get(i);
                        Map<String, Object> sector = new HashMap<>();
                        sector.put("areaId", item.get("id"));
                        sector.put("sectorName", item.get("sectorName"));
                        sector.put("isSelected", 0);
                        MySetAreaActivity.this.sectors.add(sector);
                    }

                    fetchSelectedAreas();
                } else {
                    showError("服务器出错了", 80003);
                }
            }

            @Override
            public void onError(String msg, int code) {
                showError(msg, code);
            }

            @Override
            public void onComplete() {

            }
        }, baseContext, true);
        requestManager.add(callback);

        BookmarkApi.getSectors(callback);
    }

    public final void fetchSelectedAreas() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    markSelectedSectors(response);
                    // setData hands the adapter this activity's own list, so later taps change the
                    // same maps the activity holds.
                    adapter.setData(sectors);
                }  else {
                    showError("服务器出错了", 80003);
                }
            }

            @Override
            public void onError(String msg, int code) {
                showError(msg, code);
            }

            @Override
            public void onComplete() {

            }
        }, baseContext, true);
        requestManager.add(callback);

        BookmarkApi.getSelectedSectors(callback);
    }

    /**
     * Toasts the message, picks an error layout for the five listed codes, shows it, and wires the
     * layout's retry button. Any other code keeps whatever error view was set before. Retry hides
     * the error view and calls loadSectors, which clears and reloads everything.
     * setOnClickListener replaces the earlier listener, so repeated errors do not stack retries.
     */
    public void showError(String msg, int code) {
        ToastUtils.showShort(msg);
        switch (code) {
            case 80001:
                statusView.setErrorView(layoutResId);
                break;
            case 80002:
                statusView.setErrorView(dialogLayoutResId);
                break;
            case 80003:
                statusView.setErrorView(accentColorResId);
                break;
            case 80004:
                statusView.setErrorView(emptyStateResId);
                break;
            case 80005:
                statusView.setErrorView(themeResId);
                break;
        }

        statusView.showErrorView();
        // Looked up after showErrorView so the button comes from the chosen layout; that layout
        // must contain error_btn.
        Button networkError = statusView.findViewById(R.id.error_btn);
        networkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.showContentView();
                MySetAreaActivity.this.loadSectors();
            }
        });
    }

    public final void setupViews() {
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerview);
        this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
        this.statusView = (StatusView) this.findViewById(R.id.status_view);

        // Both pull gestures are off, so the refresh layout serves only as a white container.
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setEnableRefresh(false);

        this.refreshLayout.setBackgroundColor(this.getResources().getColor(R.color.white_ffffff, null));
        // Copies the RecyclerView's current params into FrameLayout params, then applies the
        // home_margin_middle dimension on all four sides.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.recyclerView.getLayoutParams());
        int padding = (int) this.getResources().getDimension(R.dimen.home_margin_middle);
        layoutParams.setMargins(padding, padding, padding, padding);
        this.recyclerView.setLayoutParams(layoutParams);

        // Three columns with vertical scrolling; for example, 10 sectors fill four rows, and the
        // last row holds one button.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.adapter = new SectorAdapter(this);
        this.recyclerView.setAdapter(this.adapter);

        // Loading starts only after adapter is assigned, because fetchSelectedAreas calls
        // adapter.setData.
        loadSectors();
    }

    /**
     * Sends selectedIds, every selected sector. Errors are silent; a non-zero code shows a toast
     * and keeps the screen open.
     */
    public final void submitSelectedAreas() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number) response.get("code")).intValue();
                if (code == 0) {
                    ToastUtils.showShort("修改成功！");
                    MySetAreaActivity.this.onBackPressed();
                } else {
                    ToastUtils.showShort("出错了再试一下");
                }
            }

            @Override
            public void onError(String msg, int code) {
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);

        // selectedIds is sent as it stands, in the order the ids were flagged or tapped.
        BookmarkApi.submitSectors(selectedIds, callback);
    }


    /**
     * Grid adapter over the activity's sector maps. It shows nothing until setData is called,
     * because getItemCount treats a null list as empty. Each cell is a Button whose text is
     * sectorName and whose colours follow isSelected.
     */
    public class SectorAdapter extends RecyclerView.Adapter {

        public Context context;

        public LayoutInflater inflater;

        public List<Map> sectors = null;

        public SectorAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setData(List<Map> sectors) {
            this.sectors = sectors;
            notifyDataSetChanged();
        }

        public void notifyItemChangedAt(int position) {
            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            return this.sectors == null ? 0 : sectors.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Map item = this.sectors.get(position);
            SectorViewHolder selectHolder = (SectorViewHolder) holder;
            selectHolder.sectorButton.setText(item.get("sectorName").toString());

            int btnTextColor;
            Drawable background;
            Resources res = this.context.getResources();
            // isSelected is stored as a boxed Integer, so equals(1) matches only the value 1.
            // Selected cells get white text on sector_selected, and all others get black text on
            // sector_unselected.
            if (item.get("isSelected").equals(1)) {
                btnTextColor = ContextCompat.getColor(this.context, R.color.white_ffffff);
                background = res.getDrawable(R.drawable.sector_selected, null);
            } else {
                btnTextColor = ContextCompat.getColor(this.context, R.color.black);
                background = res.getDrawable(R.drawable.sector_unselected, null);
            }
            selectHolder.sectorButton.setTextColor(btnTextColor);
            selectHolder.sectorButton.setBackground(background);

            selectHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the activity's sectors field rather than this adapter's copy of the
                    // reference; after setData both point to the same list, so the flip shows up
                    // when the cell is rebound.
                    Map sector = MySetAreaActivity.this.sectors.get(position);
                    Number id = (Number) sector.get("areaId");
                    // The cast unboxes the Integer that loadSectors or markSelectedSectors stored.
                    if ((int)sector.get("isSelected") == 1) {
                        sector.put("isSelected", 0);
                    } else {
                        sector.put("isSelected", 1);
                    }

                    // Rebinds only this cell so its colours follow the new flag.
                    notifyItemChangedAt(position);

                    // selectedIds mirrors the flags: an id already present is removed, otherwise
                    // it is added, and an empty list always takes the add path. remove(id)
                    // receives a Number, so it calls remove(Object) and deletes by value, not by
                    // index. Example: [5, 8] and a tap on 5 gives [8]; then a tap on 3 gives [8,
                    // 3].
                    if (selectedIds.size() > 0) {
                        if (selectedIds.contains(id)) {
                            selectedIds.remove(id);
                        } else {
                            selectedIds.add(id);
                        }
                    } else {
                        selectedIds.add(id);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sector_selector, parent, false);
            return new SectorViewHolder(view);
        }


        /**
         * Holds the sectorBtn Button from sector_selector; the click listener is set on the whole
         * item view, not on the button.
         */
        public class SectorViewHolder extends RecyclerView.ViewHolder{
            public Button sectorButton;

            public SectorViewHolder(View itemView) {
                super(itemView);
                sectorButton = itemView.findViewById(R.id.sectorBtn);
            }
        }
    }
}
