/*
 * Shows funding-event rows and access-limit notices in one RecyclerView, all read from maps in a
 * caller-owned list. Each map's "type" becomes the view type: 100001 builds a notice row whose
 * text depends on its "code", and any other value builds a funding row. For funding rows,
 * onBindViewHolder fills the logo, shortened name and tag, then branches on the displayMode fixed
 * at construction: 3 goes to bindIpoItem, 4 to bindFundingDetailItem, and 1 or 2 to
 * bindFundingItem. Money and investor text come from a JSON string in "fundingDesc" parsed with
 * RDConstants.config. Clicking a funding row opens CompanyNativeDetailActivity through
 * openCompanyDetail.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.widget.RoundImageView;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.calderex.utils.SpanUtils;
import com.calderex.utils.RDConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FundingActionAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList<Map> items = null;
    private Context context;
    /**
     * Set only in the constructor, so all funding rows in one adapter take the same bind path;
     * modes other than 1 to 4 fill only logo, name and tag.
     */
    private int displayMode;
    public FundingActionAdapter(Context context,int mode, ArrayList<Map> arr) {
        this.context = context;
        this.items = arr;
        this.displayMode = mode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stops at the first matching character; null or empty strings return false.
     */
    public boolean containsChinese(String s) {
        if (s == null) return false;

        for (char c : s.toCharArray()) {
            if (isChinese(c)) {
                return true;// 有一个中文字符就返回
            }
        }
        return false;
    }

    public boolean isChinese(char c) {
        // Tests the CJK Unified Ideographs range U+4E00 through U+9FA5; CJK punctuation and
        // characters outside that range do not count.
        return c >= 0x4E00 && c <= 0x9FA5;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must match the value getItemViewType returns for notice rows; every other type gets the
        // funding layout.
        if (viewType == 100001) {
            View view = inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
            return new VisitOverrunViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.funding_action_item_layout, parent, false);
            return new FundingHolder(view);
        }
    }

    class FundingHolder extends RecyclerView.ViewHolder {
        public FundingHolder(View convertView) {
            super(convertView);
            logoView = (RoundImageView) convertView.findViewById(R.id.company_icon);
            nameView = (TextView) convertView.findViewById(R.id.company_name_tv);
            dateView = (TextView) convertView.findViewById(R.id.time_tv);
            tagView = (TextView) convertView.findViewById(R.id.tag_tv);
            descView = (TextView) convertView.findViewById(R.id.desc_tv);
            investorView = (TextView) convertView.findViewById(R.id.investor_tv);
            amountView = (TextView) convertView.findViewById(R.id.money_tv);
            roundView = (TextView) convertView.findViewById(R.id.round_tv);
        }

        RoundImageView logoView;
        TextView nameView;
        TextView dateView;
        TextView tagView;
        TextView descView;
        TextView investorView;
        TextView amountView;
        TextView roundView;
    }

    /**
     * Maps eight codes onto three messages, and only the first group makes the text tappable,
     * opening WebViewActivity with the trial-account extras. Any other code leaves the holder's
     * text as it was.
     */
    private void showVisitOverrunText(VisitOverrunViewHolder holder, int code){
        switch (code){
            case -108:
            case -106:
            case -105:
            case -109:
                SpannableString mSp = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null),"个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
                holder.titleText.setText(mSp);
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "apply_the_org_account");
                        intent.putExtra("name", "申请试用机构账户");
                        context.startActivity(intent);
                    }
                });
                break;
            case -110:
            case -111:
                holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
                break;
            case -112:
            case -113:
                holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
                break;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder getHolder, int position) {
        Map item = items.get(position);
        // Integer.valueOf on the string form accepts "type" stored as a number or a string; the
        // same parse in getItemViewType chose the holder, so the casts below match.
        int type = Integer.valueOf(item.get("type").toString());
        if (type == 100001) {
            int code = Integer.valueOf(item.get("code").toString());
            showVisitOverrunText((VisitOverrunViewHolder)getHolder, code);
        } else {
            FundingHolder holder = (FundingHolder)getHolder;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.preload_img).centerInside().dontAnimate().dontTransform();
            // "logo" must be present because toString is called on it; the placeholder shows until
            // Glide finishes loading.
            Glide.with(context).load(item.get("logo").toString()).apply(options).into(holder.logoView);
            holder.logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String nameStr = item.get("name").toString();
            // Names containing a Chinese character are cut to 8 characters and others to 14, each
            // followed by "...". For example, a 12-letter Latin name stays whole, while a
            // 12-character name with Chinese becomes its first 8 characters plus "...".
            if (nameStr.length() > 8) {
                boolean hasChinese = containsChinese(nameStr);
                if (hasChinese) {
                    nameStr = nameStr.substring(0, 8) + "...";
                } else {
                    if (nameStr.length() > 14){
                        nameStr = nameStr.substring(0, 14) + "...";
                    }
                }
            }
            holder.nameView.setText(nameStr);
            String tagStr = item.get("tagName").toString();
            // An empty tag hides the view but keeps its space, and a non-empty tag shows it again,
            // so a recycled row does not keep an old tag.
            if (StringUtils.isEmpty(tagStr)) {
                holder.tagView.setVisibility(View.INVISIBLE);
            } else {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(tagStr);
            }
            // Mode 3 matches neither branch below, so IPO rows get only bindIpoItem.
            if(displayMode == 3){
                bindIpoItem(holder,item);
            }

            if (displayMode == 4) {
                bindFundingDetailItem(holder, item);
            } else if (displayMode == 1 || displayMode == 2) {
                bindFundingItem(holder, item);
            }
        }
    }

    /**
     * Used for modes 1 and 2; round, date and "fundingDesc" are read from the item itself.
     */
    private void bindFundingItem(FundingHolder holder, Map item){
        // When "roundName" or "fundingDateStr" is absent, these views are set to empty text.
        String roundName ="";
        String date ="";
        if(!ObjectUtils.isEmpty(item.get("roundName"))) {
            roundName = item.get("roundName").toString();
        }
        holder.roundView.setText(roundName);
        if(!ObjectUtils.isEmpty(item.get("fundingDateStr"))){
            date = item.get("fundingDateStr").toString();
        }
        holder.dateView.setText(date);
        // "brief" has no fallback and must be present.
        String descStr = item.get("brief").toString();
        holder.descView.setText(descStr);
        // These defaults stay when "fundingDesc" is absent. The result of
        // RDConstants.config.fromJson on that string is cast to a Map. It must have a "money" value
        // and may have "investorStr".
        String investorText = "投资方：未披露";
        String moneyText = "未披露";
        if(!ObjectUtils.isEmpty(item.get("fundingDesc"))){
            String str = String.valueOf(item.get("fundingDesc"));
            Map map = (Map) RDConstants.config.fromJson(str, RDConstants.mapType);
            moneyText = map.get("money").toString();
            roundName = ObjectUtils.isEmpty(item.get("roundName")) ? "" : item.get("roundName").toString();
                // Only "IPO" and "ipo" show the fixed public-offering text; other spellings such
                // as "Ipo" go to the investor branch.
                if(StringUtils.equals(roundName, "IPO") || StringUtils.equals(roundName, "ipo")){
                    investorText = "公开发行";
                }else {
                    if (!ObjectUtils.isEmpty(map.get("investorStr"))) {
                        List list = RDConstants.config.fromJson(String.valueOf(map.get("investorStr")), List.class);
                        // The result of RDConstants.config.fromJson on "investorStr" is cast to a
                        // List of maps. Each map's "text" is appended as-is with no separator, so
                        // any separators must come inside "text".
                        investorText = "投资方：";
                        for (int i = 0; i < list.size(); i++) {
                            investorText += ((Map) list.get(i)).get("text");
                        }
                    }
                }
        }

        holder.investorView.setText(investorText);
        // Shows "money" exactly as stored in "fundingDesc", or the default when that field is
        // empty.
        holder.amountView.setText(moneyText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCompanyDetail(item);
            }
        });
    }

    /**
     * Reuses the funding row for listings: round and date are hidden, the date goes into the
     * amount view, and the investor view shows exchange and raise text.
     */
    private void bindIpoItem(FundingHolder holder, Map item){
        // These views are not made visible again, which works because displayMode stays 3 for the
        // adapter's life.
        holder.roundView.setVisibility(View.INVISIBLE);
        holder.dateView.setVisibility(View.INVISIBLE);
        String descStr = item.get("brief").toString();
        holder.descView.setText(descStr);
        // "fundingDateStr" must be present here; there is no empty-string fallback as in
        // bindFundingItem.
        String date = item.get("fundingDateStr").toString();
        holder.amountView.setText(date);
        String ipoText ="IPO";

        // The board name wins over the exchange name, and "IPO" is used when both are empty.
        if (!ObjectUtils.isEmpty(item.get("stockExchangeBoard"))){
            ipoText = item.get("stockExchangeBoard").toString();
        }
        else if (!ObjectUtils.isEmpty(item.get("stockExchange"))){
            ipoText = item.get("stockExchange").toString();
        }

        if(!ObjectUtils.isEmpty(item.get("fundingDesc"))) {
            String str = String.valueOf(item.get("fundingDesc"));
            Map map = (Map) RDConstants.config.fromJson(str, RDConstants.mapType);
            String moneyText = map.get("money").toString();
            // Appends the raise only when "money" is non-empty and lacks the undisclosed marker;
            // with ipoText "IPO" and money "100M", the result is "IPO", five spaces, the 募资 label
            // and "100M".
            if(!StringUtils.isEmpty(moneyText) && !moneyText.contains("未披露")){
                ipoText+="     募资" + moneyText;
            }
        }

        holder.investorView.setText(ipoText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCompanyDetail(item);
            }
        });
    }

    /**
     * Used for mode 4, where the date and "fundingDesc" sit in a nested "funding" map and
     * "roundName" must be present on the item.
     */
    private void bindFundingDetailItem(FundingHolder holder, Map item){
        String roundName = item.get("roundName").toString();
        holder.roundView.setText(roundName);
        String descStr = item.get("brief").toString();
        holder.descView.setText(descStr);
        String investorText = "投资方：未披露";
        String moneyText = "未披露";
        // Cleared first, so a recycled row shows no date when "funding" or its "fundingDate" is
        // missing.
        holder.dateView.setText("");
        if(!ObjectUtils.isEmpty(item.get("funding"))){
            Map fundingMap = (Map) item.get("funding");
            if (!ObjectUtils.isEmpty(fundingMap.get("fundingDate"))) {
                // "fundingDate" must be a Long of epoch milliseconds; it is formatted as
                // yyyy-MM-dd.
                String date = TimeUtils.millis2String(new Date((Long) fundingMap.get("fundingDate")).getTime(), "yyyy-MM-dd");
                holder.dateView.setText(date);
            }
            if (!ObjectUtils.isEmpty(fundingMap.get("fundingDesc"))){
                String str = String.valueOf(fundingMap.get("fundingDesc"));
                Map map = (Map) RDConstants.config.fromJson(str, RDConstants.mapType);
                moneyText = map.get("money").toString();
                roundName = item.get("roundName").toString();
                if(StringUtils.equals(roundName, "IPO") || StringUtils.equals(roundName, "ipo")){
                    investorText = "公开发行";
                }else {
                    // Investors are joined as in bindFundingItem, appending each "text" with no
                    // separator.
                    if (!ObjectUtils.isEmpty(map.get("investorStr"))) {
                        List list = RDConstants.config.fromJson(String.valueOf(map.get("investorStr")), List.class);
                        investorText = "投资方：";
                        for (int i = 0; i < list.size(); i++) {
                            investorText += ((Map) list.get(i)).get("text");
                        }
                    }
                }
            }

        }
        holder.investorView.setText(investorText);
        holder.amountView.setText(moneyText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCompanyDetail(item);
            }
        });
    }

    /**
     * "code" and "name" must be present on the item; "id" is always sent as 0.
     */
    private void openCompanyDetail(Map item){
        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
        intent.putExtra("code", item.get("code").toString());
        intent.putExtra("name", item.get("name").toString());
        intent.putExtra("id", 0);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; getItemViewType and onBindViewHolder expect the list to be
        // set.
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returns "type" unchanged, so 100001 picks the notice layout and any other value the
        // funding layout.
        Map item = items.get(position);
        int type = Integer.valueOf(item.get("type").toString());
        return type;
    }
}
