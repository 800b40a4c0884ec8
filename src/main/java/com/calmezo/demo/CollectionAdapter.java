/*
 * Feeds a RecyclerView from a list of UsersLove entries, one collection_cardview card per entry
 * showing its title and tag. onCreateViewHolder inflates a card and the ViewHolder looks up its
 * views once. onBindViewHolder then fills them from the entry at that position and wires a click
 * on the card's layout to the listener stored by setOnItemClickListener. That listener receives
 * the entry's URL, title, article ID and tag, and has to be set before a card is tapped, because
 * the click handler calls it directly.
 */
package com.calmezo.demo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

//Adapter for displaying articles that user has collected
//显示用户收藏文章的适配器

public class CollectionAdapter
    extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
    /**
     * Held by reference as passed to the constructor, so changes to this list reach the screen
     * once the RecyclerView is told to refresh.
     */
    private List<UsersLove> list;


    public CollectionAdapter(List<UsersLove> list) {
        this.list = list;
    }
    public static class ViewHolder extends  RecyclerView.ViewHolder {
        //viewHolder for Recycler View(adapter)
        //RecyclerView使用的ViewHolder内部类比较简单直接
        public TextView urlTitle;
        public TextView urlTag;
        /**
         * Private, yet the adapter can read it because ViewHolder is nested inside it; the click
         * listener goes on this layout, so the whole card area responds.
         */
        private RelativeLayout collectionLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            collectionLayout = (RelativeLayout) itemView.findViewById
                                (R.id.collectionLayout);
            urlTitle = (TextView) itemView.findViewById(R.id.urlTitle);
            urlTag = (TextView) itemView.findViewById(R.id.urlTag);
        }
    }

    @Override
    public CollectionAdapter.ViewHolder onCreateViewHolder (ViewGroup parent,
                                                          int viewType) {
        //当RecyclerView需要一个ViewHolder对象显示的时候对调用这个方法
        //所以我们在这个方法中new一个viewHolder并返回
        View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.collection_cardview,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CollectionAdapter.ViewHolder holder,
                                 final int position) {
        //当viewHolder应该显示已经显示好了，要重新相应新的数据的时候调用这个方法
        //在这个方法里面将数据绑定到viewHolder对象上
        final UsersLove usersLove = list.get(position);
        holder.urlTitle.setText(usersLove.getUserTitle());
        holder.urlTag.setText(usersLove.getUserTag());
        // A new listener replaces the old one each time a recycled holder is rebound, so a click
        // reports the entry last bound to that card, with the position it had at bind time.
        holder.collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.collectionLayout, position,
                        usersLove.getUserUrl(), usersLove.getUserTitle(),
                        usersLove.getArticleID(), usersLove.getUserTag());
            }
        });
    }

    /**
     * Read live on every call, so the count follows whatever the held list contains at the
     * RecyclerView's next layout.
     */
    @Override
    public int getItemCount() {
        //返回数据子项的数量
        return list.size();
    }

    private OnItemClickListener onItemClickListener = null;

    //define interface
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position, String userUrl, String userTitle,
                                int articleID, String userTag);
    }

    /**
     * Replaces any earlier listener; cards already bound pick up the new one because their click
     * handlers read this field only when clicked.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
