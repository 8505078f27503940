/*
 * Supplies the grid cells for the app wall from a list of MoreApp passed in. Each cell shows the
 * entry's name and its icon, loaded with Picasso. Positions 0 to 2 show the flag view, and only
 * position 0 sets its drawable and starts an animation. Tapping an icon opens that entry's store
 * page.
 */
package com.velrenix.unust.intertialadsexitloadingandmoreapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.common.util.MarketUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WallAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    ArrayList<MoreApp> arrMoreApp;


    public WallAdapter(Context mContext, ArrayList<MoreApp> arrMoreApp) {
        this.mContext = mContext;
        this.arrMoreApp = arrMoreApp;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return arrMoreApp.size();
    }

    @Override
    public Object getItem(int position) {
        return arrMoreApp.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh cell, so no state such as flag visibility or animation
        // carries over from one position to another.
        View itemView = mInflater.inflate(ModUtils.getIdLayout(mContext,"iteam_wall_app"),null);
        ImageView imv_icon = itemView.findViewById(ModUtils.findViewId(mContext, "imv_icon"));
        ImageView imv_flag = itemView.findViewById(ModUtils.findViewId(mContext, "imv_flag"));
        TextView txt_app_name = itemView.findViewById(ModUtils.findViewId(mContext, "txt_app_name"));
        ModUtils.setFontForTextView(mContext,txt_app_name);

        Picasso.with(mContext).load(arrMoreApp.get(position).getLinkIcon()).into(imv_icon);
        txt_app_name.setText(arrMoreApp.get(position).getName());

        // Worked cases: position 0 shows the flag with new_image and the appwall_ainm_scale
        // animation. Positions 1 and 2 show the flag with the layout's own image. Position 3 and
        // beyond hide it.
        if (position <= 2) {
            imv_flag.setVisibility(View.VISIBLE);
            if (position==0) {
                imv_flag.setImageResource(ModUtils.getIdDrawable(mContext, "new_image"));
                Animation shake = AnimationUtils.loadAnimation(mContext, ModUtils.getIdFromAnim(mContext, "appwall_ainm_scale"));
                imv_flag.startAnimation(shake);
            }
        }
        else
        {
            imv_flag.setVisibility(View.GONE);

        }


        imv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon passes that entry's package name to
                // MarketUtils.openMarketDetails.
                MarketUtils.openMarketDetails(mContext,arrMoreApp.get(position).getPkm());
            }
        });
        return itemView;
    }
}
