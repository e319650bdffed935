/*
 * Shows a list of ChatBubble messages as chat rows, using one of two bubble layouts depending on
 * whether the message is the user's own. Each row keeps its text view in a ViewHolder stored as
 * the view's tag and fills it with the message content parsed as HTML. Only the newest row gets a
 * fade-in animation. Logging goes through the shared MainActivity instance, so that activity must
 * exist whenever rows are built.
 */
package com.galnefen.fboapps;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<ChatBubble> {

    private Activity activity;
    private List<ChatBubble> messages;
    /**
     * Shared across calls; getView reassigns it for each row before using it, so it only refers to
     * the row being bound.
     */
    ViewHolder holder;
    private class ViewHolder
    {
        private TextView msg;
        public ViewHolder(View vs)
        {
            msg =  (TextView) vs.findViewById(R.id.txt_msg);
        }
    }

    public MessageAdapter(Activity context, int resource, List<ChatBubble> objects) {
        super(context, resource, objects);
        activity = context;
        messages = objects;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 from getItemViewType, so left and right bubbles are
        // recycled separately.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // The type follows the sender, so a recycled row always has the bubble layout of its sender.
        return getItem(position).myMessage() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChatBubble message = getItem(position);

        int layoutResource = 0; // determined by who sent the message
        if (message.myMessage()) {
            layoutResource = R.layout.left_chat_bubble;
        }else{
            layoutResource = R.layout.right_chat_bubble;
        }

        // A recycled view already carries its ViewHolder as tag and, through the view type, the
        // right layout, so layoutResource is only used when inflating.
        if (convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }
        else{
            convertView = inflater.inflate(layoutResource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }



        MainActivity.getActivity().Logger("SDK="+Build.VERSION.SDK_INT+"/24");
        // API 24 (N) and up take the flags argument; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MainActivity.getActivity().Logger("holder="+holder);
            MainActivity.getActivity().Logger("holder mes="+holder.msg);
            MainActivity.getActivity().Logger("holder="+message.getContent());
            holder.msg.setText(Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_COMPACT));
        }else{
            holder.msg.setText(Html.fromHtml(message.getContent()));
        }


        Animation a = AnimationUtils.loadAnimation(MainActivity.getActivity(), R.anim.fade_in2);

        MainActivity.getActivity().Logger("pos="+position+"/size="+messages.size());
        // With 5 messages, only position 4 (size - 1) passes, so only the newest bubble fades in.
        if(position >= messages.size()-1) {
            // Only the last item fades in
            convertView.setAnimation(a);
        }

        return convertView;
    }

}
