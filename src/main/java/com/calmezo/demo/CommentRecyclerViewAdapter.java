/*
 * Binds a list of CommentBmob comments to comment_card rows in a RecyclerView, each row showing
 * the commenter's name, date, text, avatar and whom the comment replies to. onBindViewHolder fills
 * a ViewHolder from the comment at that position and loads the avatar through Glide with the
 * stored Context. It also routes taps on the row's reply view to the listener registered with
 * setOnItemClickListener, passing the commenter's name and user ID so a reply can target that
 * user. The listener needs to be set before a reply view is tapped.
 */
package com.calmezo.demo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

//Adapter for comments list used by RecyclerView
public class CommentRecyclerViewAdapter
        extends RecyclerView.Adapter<CommentRecyclerViewAdapter.ViewHolder> {
    /**
     * Used only for Glide's avatar loading; row views are inflated from the parent's context
     * instead.
     */
    private Context context;
    private List<CommentBmob> commentList;


    public CommentRecyclerViewAdapter(Context context,
                                      List<CommentBmob> commentList) {
        this.context = context;
        this.commentList = commentList;
    }
    public static class ViewHolder extends  RecyclerView.ViewHolder {
        public ImageView headIcon;
        public TextView userName;
        public TextView commentDate;
        public TextView replyTo;
        public TextView comment;
        public TextView reply;

        public ViewHolder(View itemView) {
            super(itemView);
            headIcon = (ImageView) itemView.findViewById(R.id.headIcon);
            userName = (TextView) itemView.findViewById(R.id.userName);
            commentDate = (TextView) itemView.findViewById(R.id.commentDate);
            replyTo = (TextView) itemView.findViewById(R.id.replyTo);
            comment = (TextView) itemView.findViewById(R.id.comment);
            reply = (TextView) itemView.findViewById(R.id.reply);
        }
    }

    @Override
    public CommentRecyclerViewAdapter.ViewHolder onCreateViewHolder (ViewGroup parent,
                                                    int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.comment_card,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommentRecyclerViewAdapter.ViewHolder holder,
                                 final int position) {
        //绑定数据到布局中
        final CommentBmob commentBmob = commentList.get(position);
        holder.userName.setText(commentBmob.getUserName());
        holder.commentDate.setText(commentBmob.getCommentDate());
        if (commentBmob.getReplyUserName() == null) {
            //如果回复的用户名为空，则显示为文章作者
            holder.replyTo.setText("reply to author");
        } else {
            //如果有回复的用户名，则直接显示出来
            holder.replyTo.setText("reply to " + commentBmob.getReplyUserName());
        }
        holder.comment.setText(commentBmob.getComment());
        holder.headIcon.setVisibility(View.VISIBLE);
        //使用Glide显示头像
        String headUrl = commentBmob.getHeadUrl();
        // An empty URL means no avatar was stored, so the app icon is set; setting it explicitly
        // also replaces any avatar a recycled row still showed from its previous comment.
        if(headUrl.equals("")) {
            holder.headIcon.setImageResource(R.mipmap.app_icon);
        } else {
            // Glide loads asynchronously; centerCrop fills the avatar view by cropping the
            // picture, and crossFade fades it in when it arrives.
            Glide.with(context).load(headUrl).centerCrop().crossFade()
                    .into(holder.headIcon);
        }

        // Rebinding a recycled row installs a fresh listener, so a tap reports the comment
        // currently bound and the position it was bound at.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实现回复点击事件
                onItemClickListener.onItemClick(holder.reply, position,
                    commentBmob.getUserName(), commentBmob.getUserID());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read live, so the count follows the list the adapter holds.
        return commentList.size();
    }

    private OnItemClickListener onItemClickListener = null;

    //define interface
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position, String userName, String userId);
    }

    /**
     * Replaces any earlier listener; rows already bound use the new one because their click
     * handlers read this field when tapped.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
