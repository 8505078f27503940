/*
 * Feeds a RecyclerView a mix of caller data and native ad Views, showing the data in batches of
 * loadThreshold items with one ad before each batch. setData stages the data in pendingItems and
 * calls loadAd for the first batch. Binding the last shown row then calls loadAdAt for the next
 * batch, so pendingItems drains as the user scrolls. Ads that arrive late through the listener are
 * placed by insertAdView. Changes are reported through a Handler made on the calling thread, so
 * setData needs a thread with a Looper.
 */
package com.lordavia.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrinor.music.dj3d.R;
import com.valrinor.musicdj.MyApp;
import com.lordavia.ad.core.AdLoader;
import com.lordavia.lib.core.AppLog;
import com.lordavia.ad.core.model.AdSlot;
import com.lordavia.common.ads.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

public class AdListAdapter<T> extends RecyclerView.Adapter {
    /**
     * Rows as shown, holding caller items of type T and ad Views side by side; getItem tells them
     * apart by checking for View.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Caller items not yet shown; loadAd moves them into items one batch at a time.
     */
    private List<Object> pendingItems = new ArrayList<>();
    protected final LayoutInflater inflater;
    protected AdSlot adSlot;
    protected int loadThreshold = 12;//设置每多少个显示加载下一批广告
    /**
     * Size of the list last passed to setData while ads are on; loadAd and the preload check in
     * onBindViewHolder read it.
     */
    private int dataSize = 0;
    private boolean showAds = true;
    private Context context;

    protected AdListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read only once here, so a later change to the ad setting applies only to a new adapter.
        showAds = MyApp.shouldShowAds();
    }

    public Context getContext() {
        return context;
    }

    public void setData(List<T> data) {
        // Old rows are removed and reported first, so the staged batch below starts from an empty
        // list.
        if (items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
        if (showAds) {
            pendingItems.clear();
            if (data != null)
                pendingItems.addAll(data);
            dataSize = pendingItems.size();
            // The ad View returned at once, or null, heads the first batch. If none is ready, the
            // listener can still place a late ad at row 1, or at row 0 when the list is empty.
            loadAd(0, NativeAdManager.getInstance().getAdView(adSlot, new AdLoader.NativeAdListener() {
                @Override
                public boolean onLoadAdView(View view) {
                    AppLog.debug("onLoadAdView setData  adView:" + view);
                    return view == null ? false : insertAdView(0, view);
                }

                @Override
                public void onLoadFailed() {

                }
            }));
        } else {
            if (data != null)
                items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int index) {
        if (index < 0 || index >= items.size())
            return;
        items.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new AdViewHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final AdViewHolder adHolder = (AdViewHolder) holder;
            View adView = (View) items.get(position);
            // A View can have only one parent and addView throws if it already has one, so an ad
            // View rebound to a new holder is first taken off the LinearLayout it sat in.
            if (adView.getParent() != null && adView.getParent() instanceof LinearLayout) {
                ((LinearLayout) adView.getParent()).removeAllViews();
            }
            adHolder.rootView.removeAllViews();
            AppLog.debug("holder.rootView.getWidth():" + adHolder.rootView.getWidth());
            adHolder.rootView.addView(adView);
        }
        //当列表项全部显示，预加载下一批广告
        if (showAds && dataSize > loadThreshold && position == items.size() - 1) {
            // Runs only when the last row is bound and the data was larger than one batch;
            // position + 1 equals items.size(), so the next ad and batch are appended at the end.
            loadAdAt(position + 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        Object obj = items.get(position);
        // Ad rows give null, so callers must handle null for any row that holds an ad.
        return obj instanceof View ? null : (T) obj;
    }

    protected int getLayoutId() {
        return R.layout.express_ad_view_item;
    }

    /**
     * 根据index的值来确定添加进items的位置（为了保证广告列表有序显示）
     */
    private boolean insertAdView(int index, View adView) {
        // Its result becomes the return value of the listener that called it.
        boolean notify = true;
        if (index == 0) {
            // At index 0 the ad goes after the first row, so an already filled list keeps its
            // first row on top; an empty list gets the ad alone.
            if (items.size() > 0) {
                items.add(1, adView);
                index = 1;
            } else {
                items.add(adView);
            }
            notifyItemInserted(index);
        } else if (items.size() > index) {
            items.add(index, adView);
            notifyItemInserted(index);
        } else {
            notify = false;
        }

        return notify;
    }

    /**
     * 循环加载广告列表中指定位置的广告
     *
     * @param position 要加载广告的位置
     */
    private void loadAdAt(int position) {
        loadAd(position, null);
    }

    /**
     * 加载广告到广告列表
     *
     * @param position 指定广告位置
     * @param firstAd  第一个广告
     */
    private void loadAd(final int position, View firstAd) {
        // Goes on while staged items remain, or when setData got nothing. With 30 items and
        // loadThreshold 12: setData shows an ad and 12 rows (13 rows, 18 pending). Binding row 12
        // calls loadAdAt(13), adding an ad and 12 rows (26, 6 pending). Binding row 25 adds an ad
        // and the last 6 (33). Binding row 32 finds pendingItems empty and stops.
        if (dataSize <= 0 || pendingItems.size() != 0) {
            boolean needNotifyItemRangeInserted = position != 0;
            int insertCount = 1;
            if (position > 0) {
                // For later batches the ad is fetched here and appended before the batch; if it is
                // not ready, the listener may insert it at position later.
                View ad = NativeAdManager.getInstance().getAdView(adSlot, new AdLoader.NativeAdListener() {
                    @Override
                    public boolean onLoadAdView(View view) {
                        AppLog.debug("onLoadAdView position:" + position);
                        return insertAdView(position, view);
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                });
                if (ad != null) {
                    AppLog.debug("getAdView ad:" + ad + " position=" + position);
                    items.add(ad);
                } else {
                    insertCount = 0;
                }
            } else {
                AppLog.debug("getAdView adView:" + firstAd);
                if (firstAd != null) {
                    items.add(firstAd);
                } else {
                    insertCount = 0;
                }
            }

            // Exactly loadThreshold items move when more than that are staged; otherwise the rest
            // move and the stage is emptied.
            if (pendingItems.size() > loadThreshold) {
                for (int i = 0; i < loadThreshold; i++) {
                    items.add(pendingItems.remove(0));
                    insertCount++;
                }
            } else {
                insertCount += pendingItems.size();
                items.addAll(pendingItems);
                pendingItems.clear();
            }

            final int finalInsertCount = insertCount;
            // Reported 3 ms later: the first batch, at position 0, uses a full refresh; later
            // batches use a range insert of finalInsertCount rows from position.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (needNotifyItemRangeInserted) {
                        notifyItemRangeInserted(position, finalInsertCount);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }, 3);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;

        AdViewHolder(View itemView) {
            super(itemView);
            // Each row layout must contain a LinearLayout with id root, which holds the ad View
            // during binding.
            rootView = itemView.findViewById(R.id.root);
        }
    }
}
