/*
 * Binds each EMConversation to a row showing the other side's nickname and picture, the unread
 * count, and the last message with its time. Profiles come from the users map handed in by the
 * caller, keyed by the numeric form of the conversation's user name. A missing map, a non-numeric
 * name or an empty nickname falls back to the raw user name. The map is read on every bind, so
 * changes to it show once the list is redrawn.
 */
package com.brilaren.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.util.ImageLoaderUtil;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.R;
import com.brilaren.entity.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：对方昵称、头像、最后一条消息、时间和未读数
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    private LayoutInflater inflater;
    /**
     * May be null, in which case no profile is looked up and every row shows the raw user name.
     */
    private Map<Long, UserProfile> users;
    private DisplayImageOptions options;
    private SimpleDateFormat todayFormat;
    private SimpleDateFormat dayFormat;

    public ChatAllHistoryAdapter(Context context, int textViewResourceId,
                                 List<EMConversation> objects, Map<Long, UserProfile> users) {
        super(context, textViewResourceId, objects);
        this.users = users;
        inflater = LayoutInflater.from(context);
        // Created once and reused for every row; both format in the device's default time zone.
        todayFormat = new SimpleDateFormat("HH:mm");
        dayFormat = new SimpleDateFormat("MM-dd HH:mm");
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .showImageOnLoading(R.drawable.logo).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer((int) context.getResources()
                        .getDimension(R.dimen.chat_user_pic_size)))
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_history_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.chat_history_pic);
            holder.name = (TextView) convertView.findViewById(R.id.chat_history_name);
            holder.message = (TextView) convertView.findViewById(R.id.chat_history_msg);
            holder.time = (TextView) convertView.findViewById(R.id.chat_history_time);
            holder.unread = (TextView) convertView.findViewById(R.id.chat_history_unread);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        EMConversation conversation = getItem(position);
        String userName = conversation.getUserName();

        UserProfile user = null;
        if (users != null) {
            try {
                // A non-numeric user name throws NumberFormatException and leaves the row without
                // a profile.
                user = users.get(Long.valueOf(userName));
            } catch (NumberFormatException e) {
                user = null;
            }
        }
        if (user != null && user.getUserName() != null && user.getUserName().length() > 0) {
            holder.name.setText(user.getUserName());
        } else {
            holder.name.setText(userName);
        }
        ImageLoaderUtil.getInstance().displayImg(holder.pic,
                user == null ? null : user.getUserPic(), options);

        int unread = conversation.getUnreadMsgCount();
        // The badge is hidden at zero instead of showing "0".
        if (unread > 0) {
            holder.unread.setText(String.valueOf(unread));
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }

        EMMessage last = conversation.getLastMessage();
        // A conversation with no last message gets empty text and time, so a recycled row does not
        // keep the previous conversation's values.
        if (last != null) {
            holder.message.setText(last.getText() == null ? "" : last.getText());
            holder.time.setText(formatTime(last.getMsgTime()));
        } else {
            holder.message.setText("");
            holder.time.setText("");
        }
        return convertView;
    }

    /**
     * 当天的消息只显示时间，其余显示日期和时间
     */
    private String formatTime(long time) {
        // Same calendar year and same day of year in the default time zone counts as today: a
        // message from today at 09:05 shows "09:05", while one from late yesterday shows month and
        // day before the time even if only minutes old.
        Calendar now = Calendar.getInstance();
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == msg.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR)) {
            return todayFormat.format(new Date(time));
        }
        return dayFormat.format(new Date(time));
    }

    private static class ViewHolder {
        ImageView pic;
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
    }
}
