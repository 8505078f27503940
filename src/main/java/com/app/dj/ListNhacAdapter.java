/*
 * Supplies rows built from a list of Songs to an AdapterView and narrows them by title through a
 * Filter. The filter reads the unfiltered fullList and hands its result to publishResults. That
 * method replaces arrSong and redraws, so getCount, getItem and getView see the current filtered
 * list. Each row forwards its position to a Communication callback set through listener(), or
 * opens the song file in an external player via clickMusic. Which of the two row icons shows
 * depends on the shared flag Constant.currentDis.
 */
package com.app.dj;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.more.Constant;
import com.velrenix.unust.intertialadsexitloadingandmoreapp.ModUtils;

import java.io.File;
import java.util.ArrayList;

public class ListNhacAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<Songs> arrSong, fullList;
    /**
     * Receives row taps, and stays null until listener() is called.
     */
    private Communication mCommunication;

    /**
     * Created on the first getFilter() call and reused afterwards, so one Filter instance serves
     * every search.
     */
    private CustomFilter filter;

    /**
     * Adapter for the song list
     */
    public ListNhacAdapter(ArrayList<Songs> arrSong, Context context) {
        // Both fields start as the caller's list; fullList stays the unfiltered source, while
        // arrSong is replaced by each filter result.
        this.fullList = arrSong;
        this.arrSong = arrSong;
        this.context = context;
    }

    public ArrayList<Songs> getListData() {
        return arrSong;
    }

    @Override
    public int getCount() {
        return arrSong.size();
    }

    @Override
    public Object getItem(int pos) {
        return arrSong.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Songs does not override equals, so indexOf compares references. It returns pos unless
        // the same object also sits at an earlier index.
        return arrSong.indexOf(getItem(pos));

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }
        return filter;
    }

    /**
     * clickSongs fires from the row's choice area and playSong from the dialog icon. Each gets the
     * row's position in the current filtered list.
     */
    public interface Communication {
        void clickSongs(int pos);

        void playSong(int pos);
    }

    public class MyHolderSong {
        TextView text, textArtist, textTime;
        ImageView imgPlay, imv_dialog;
        LinearLayout llChoice;
    }

    public void clickMusic(int position){
        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Lets the receiving player read the content URI, since the file is exposed only
            // through FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile throws IllegalArgumentException when the path is outside the
            // provider's configured roots. That error, and a missing handler activity, both land
            // in the catch below.
            intent.setDataAndType(

                    FileProvider.getUriForFile(context.getApplicationContext(), "com.valrinor.music.dj3d.provider",

                            new File(arrSong.get(position).getPath())), "audio/*");

            context.startActivity(intent);



        } catch (Exception e) {

            Toast.makeText(context, "Device have not player default, please click item to use this song to mixer !!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyHolderSong holder = new MyHolderSong();
        if (convertView == null) {
            convertView = inflater.inflate(ModUtils.getIdLayout(context, "item_songs"), parent, false);
            holder.text = convertView.findViewById(ModUtils.findViewId(context, "name_songs"));
            holder.textArtist = convertView.findViewById(ModUtils.findViewId(context, "txv_artist"));
            holder.textTime = convertView.findViewById(ModUtils.findViewId(context, "txv_time"));
            holder.imgPlay = convertView.findViewById(ModUtils.findViewId(context, "imv_play"));
            holder.llChoice = convertView.findViewById(ModUtils.findViewId(context, "ll_click_choice"));
            holder.imv_dialog = convertView.findViewById(ModUtils.findViewId(context, "imv_dialog"));
            convertView.setTag(holder);
        } else {
            holder = (MyHolderSong) convertView.getTag();
        }

        holder.text.setText(arrSong.get(position).getSongTitle());
        holder.textArtist.setText(arrSong.get(position).getArtist());
        holder.textTime.setText(arrSong.get(position).getDuration());
        // Listeners are set again on every bind because a recycled row must capture its new
        // position, not the one it was first built for.
        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMusic(position);
            }
        });
        holder.llChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener() must have been called before a row is tapped, or mCommunication is
                // null.
                mCommunication.clickSongs(position);
            }


        });
        holder.imv_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCommunication.playSong(position);
            }
        });
        // This reads com.app.more.Constant.currentDis. A value of 0 shows the play icon that opens
        // an external player; any other value (default 1) shows the dialog icon that calls
        // playSong.
        if (Constant.currentDis == 0) {
            holder.imv_dialog.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.VISIBLE);

        } else {
            holder.imv_dialog.setVisibility(View.VISIBLE);
            holder.imgPlay.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Replaces any earlier callback, so only one Communication receives taps at a time.
     */
    public void listener(Communication communication) {
        this.mCommunication = communication;
    }


    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on a Filter worker thread, so it only reads fullList and
            // builds a new result instead of touching arrSong.
            FilterResults results = new FilterResults();

            // A null or empty query restores the whole list. For example, typing "ro" and then
            // clearing the box brings back every song.
            if (constraint != null && constraint.length() > 0) {
                // Both the query and each title are upper-cased, so the match ignores case: "rock"
                // matches the title "Hard Rock".
                constraint = constraint.toString().toUpperCase();
                ArrayList<Songs> filters = new ArrayList<Songs>();
                //get specific items
                for (int i = 0; i < fullList.size(); i++) {
                    if (fullList.get(i).getSongTitle().toUpperCase().contains(constraint)) {
                        // Matches are copies, so later changes to them do not reach fullList.
                        Songs p = new Songs(fullList.get(i).getSongID(), fullList.get(i).getSongTitle(), fullList.get(i).getPath(), fullList.get(i).getDuration(), fullList.get(i).getArtist());
                        filters.add(p);
                    }
                }
                results.count = filters.size();
                results.values = filters;

            } else {
                results.count = fullList.size();
                // The result is fullList itself, so after the query is cleared, arrSong and
                // fullList are the same object again.
                results.values = fullList;

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Swapping arrSong before notifyDataSetChanged makes the redraw
            // read the new list.
            arrSong = (ArrayList<Songs>)results.values;
            notifyDataSetChanged();
        }
    }
}
