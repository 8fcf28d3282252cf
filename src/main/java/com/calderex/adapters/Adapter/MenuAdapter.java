package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.my.activity.MyTrackedActivity;
import com.calderex.module.my.activity.UpdateUserInfoActivity;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calderex.utils.RDConstants;

import java.util.List;
import java.util.Map;

/**
 * Builds the list of the "my" page from maps whose "type" picks one of three row kinds: a header
 * with the user's name, verification state and two tracked counts; menu rows with an icon and a
 * title; and a logout row. The header reads the stored "AUTH_USER_INFO" JSON on every bind, while
 * the two counts live in this adapter and change through updateHeaderCount. Taps on menu rows and
 * on an unverified header go to one OnItemClickListener with the bound position. The logout row
 * has its own listener, and the header's buttons open other screens directly.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference rather than copied, so changes the caller makes to it
     * show only after a notify call.
     */
    private List<Map> items;
    private Context context;
    private final LayoutInflater inflater;

    public MenuAdapter(Context context, List<Map> items) {
        super();
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private OnLoginOutClickListener loginOutClickListener;
    private OnItemClickListener itemClickListener;
    /**
     * Shown as text in the header. Both start as "0" until updateHeaderCount supplies a value.
     */
    private String companyCount = "0";
    private String investorCount = "0";

    public void setLoginOutClickListener(OnLoginOutClickListener loginOutClickListener) {
        this.loginOutClickListener = loginOutClickListener;
    }

    /**
     * A type of 0 sets the company count and any other value sets the investor count, so
     * updateHeaderCount(1, "12") shows "12" as the investor count. notifyItemChanged(0) rebinds
     * only position 0, so the header must be the first item for the new text to appear.
     */
    public void updateHeaderCount(int type,String count){
        if(type == 0){
            companyCount = count;
        }else {
            investorCount = count;
        }
        notifyItemChanged(0);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The view type comes from getItemViewType, which maps every map "type" other than 1 or 2
        // to 3, so this else branch builds the logout row.
        if (type == 1) {
            View itemView = inflater.inflate(R.layout.my_item_layout, viewGroup, false);
            return new ViewItemHolder(itemView);
        } else if (type == 2) {
            View itemView = inflater.inflate(R.layout.my_header_view_layout, viewGroup, false);
            return new ViewTopHeaderHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.login_out_layout, viewGroup, false);
            return new LoginOutHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String userInfo;
        Map map = items.get(position);
        // The cases match the types in onCreateViewHolder, so each cast below gets the holder
        // class that was created for that type.
        switch (viewHolder.getItemViewType()) {
            case 1:
                ViewItemHolder viewItemHolder = (ViewItemHolder) viewHolder;
                viewItemHolder.forwardView.setImageResource(R.drawable.icon_forward);
                viewItemHolder.titleView.setText(map.get("title").toString());
                // "icon" must be an Integer drawable id and "hidenLine" a Boolean; a missing key
                // fails when the value is unboxed.
                viewItemHolder.iconView.setImageResource((Integer) map.get("icon"));

                boolean hiden_line = (boolean) map.get("hidenLine");
                if (hiden_line) {
                    // INVISIBLE rather than GONE keeps the space the line takes in the layout.
                    viewItemHolder.bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    viewItemHolder.bottomLine.setVisibility(View.VISIBLE);
                }
                // The listener captures the position as it was at bind time. If the listener is
                // null when the row is tapped, the tap is ignored.
                viewItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
                break;
            case 2:
                ViewTopHeaderHolder topHeaderHolder = (ViewTopHeaderHolder) viewHolder;
                // The header shows whatever text updateHeaderCount last stored in the two fields.
                topHeaderHolder.trackedCompanyCount.setText(companyCount);
                topHeaderHolder.trackedInvestorCount.setText(investorCount);

                topHeaderHolder.applyInvestorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens WebViewActivity with the string extras "type" and "name".
                        Intent intentCompanyDetail = new Intent(context, WebViewActivity.class);
                        intentCompanyDetail.putExtra("type", "apply_the_org_account");
                        intentCompanyDetail.putExtra("name", "申请试用机构账户");
                        ActivityUtils.startActivity(intentCompanyDetail);
                    }
                });

                topHeaderHolder.trackedCompanyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MyTrackedActivity.class);
                        // Both tracked layouts open MyTrackedActivity and differ only in the int
                        // "type" extra: 4001 here and 4002 for the investor layout.
                        intent.putExtra("type",4001);
                        context.startActivity(intent);
                    }
                });

                topHeaderHolder.trackedInvestorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MyTrackedActivity.class);
                        intent.putExtra("type",4002);
                        context.startActivity(intent);
                    }
                });

                // authImage is made invisible below for a verified user, and an invisible view
                // takes no taps, so only an unverified user can reach this screen from here.
                topHeaderHolder.authImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userInfoIntent = new Intent(context, UpdateUserInfoActivity.class);
                        context.startActivity(userInfoIntent);
                    }
                });

                // The name and auth views are filled only when StringUtils.isEmpty returns false
                // for the stored "AUTH_USER_INFO" string. Otherwise those views keep whatever they
                // showed before.
                userInfo = SPUtils.getInstance()
                        .getString("AUTH_USER_INFO");

                if (!StringUtils.isEmpty(userInfo)) {
                    // The stored string is parsed as JSON into a Map.
                    Map userInfoMap = (Map) RDConstants.config.fromJson(userInfo, RDConstants.mapType);
                    // The parsed map must hold "username", "mobile" and "verifiedInvestor". When
                    // StringUtils.isEmpty is true for the username, the mobile value is shown
                    // instead.
                    String nickName = userInfoMap.get("username").toString();
                    if (StringUtils.isEmpty(nickName)) {
                        topHeaderHolder.userNameText.setText(userInfoMap.get("mobile").toString());
                    } else {
                        topHeaderHolder.userNameText.setText(nickName);
                    }

                    String verifiedInvestor = userInfoMap.get("verifiedInvestor").toString();
                    // Only the exact string "Y" counts as verified. "y", "N" or any other value
                    // shows un_auth and keeps authImage visible.
                    if (ObjectUtils.equals(verifiedInvestor, "Y")) {
                        topHeaderHolder.authStatusImage.setImageResource(R.mipmap.have_auth);
                        topHeaderHolder.authImage.setVisibility(View.INVISIBLE);
                    } else {
                        topHeaderHolder.authStatusImage
                                .setImageResource(R.mipmap.un_auth);
                        topHeaderHolder.authImage.setVisibility(View.VISIBLE);
                    }

                    // The header's own tap listener is also set only in this branch. It reaches
                    // itemClickListener only for an unverified user, and it uses verifiedInvestor
                    // as read at this bind, so a change in storage takes effect only after the
                    // header is rebound.
                    topHeaderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ObjectUtils.equals(verifiedInvestor, "Y")) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(v, position);
                                }
                            }
                        }
                    });
                }

                break;
            case 3:
                LoginOutHolder loginOutHolder = (LoginOutHolder) viewHolder;
                // The logout row uses no data from its map; it only forwards the tap.
                loginOutHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loginOutClickListener != null) {
                            loginOutClickListener.onLoginOutClick();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every map must hold "type" as an Integer, which the cast unboxes. Values 1 and 2 pass
        // through, and any other value, such as 0 or 5, becomes 3, the logout row.
        int type = (int) items.get(position)
                .get("type");
        if (type == 1) {
            return 1;
        } else if (type == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Holder for the header layout. Its views are looked up once here and reused on every rebind.
     */
    public class ViewTopHeaderHolder extends RecyclerView.ViewHolder {
        TextView userNameText;
        ImageView authImage;
        ImageView authStatusImage;
        TextView trackedCompanyCount;
        TextView trackedInvestorCount;
        ConstraintLayout trackedCompanyLayout;
        ConstraintLayout trackedInvestorLayout;
        ImageView applyInvestorImage;

        public ViewTopHeaderHolder(View itemView) {
            super(itemView);
            userNameText = itemView.findViewById(R.id.user_name_tv);
            authImage = itemView.findViewById(R.id.auth_img);
            authStatusImage = itemView.findViewById(R.id.auth_status_img);
            trackedCompanyCount = itemView.findViewById(R.id.tracked_company_count);
            trackedInvestorCount = itemView.findViewById(R.id.tracked_investor_count);
            trackedCompanyLayout = itemView.findViewById(R.id.tracked_company_layout);
            trackedInvestorLayout = itemView.findViewById(R.id.tracked_investor_layout);
            applyInvestorImage = itemView.findViewById(R.id.apply_investor_img);
        }
    }

    /**
     * Holder for a menu row; bottomLine is the divider that "hidenLine" shows or hides.
     */
    public class ViewItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ImageView forwardView;
        View bottomLine;

        public ViewItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_my_item_title);
            iconView = itemView.findViewById(R.id.iv_my_item_icon);
            forwardView = itemView.findViewById(R.id.iv_item_forward);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

    public class LoginOutHolder extends RecyclerView.ViewHolder {

        TextView logoutText;

        public LoginOutHolder(View itemView) {
            super(itemView);
            logoutText = itemView.findViewById(R.id.login_out_tv);
        }
    }

    /**
     * position is the index given to onBindViewHolder, for both menu rows and the header.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLoginOutClickListener {
        void onLoginOutClick();
    }
}
