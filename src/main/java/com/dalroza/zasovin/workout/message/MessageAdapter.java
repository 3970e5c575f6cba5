/*
 * RecyclerView adapter that shows a fixed list of messages, produced once by the generator passed
 * to the constructor. Each message's action count (0, 1 or 2) is its view type and selects one of
 * three layouts. The view holder finds its views and wires the click listeners once per holder,
 * while onBindViewHolder only sets the text and icons. Clicks read the holder's current adapter
 * position to find the action, so a listener stays valid when its holder is rebound to another
 * message.
 */
package com.dalroza.zasovin.workout.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * The view type values equal the number of actions, which lets getItemViewType return the list
     * size directly.
     */
    private static final int VIEW_TYPE_SINGLE_ACTION = 1;
    private static final int VIEW_TYPE_TWO_ACTIONS = 2;
    private static final int VIEW_TYPE_WITHOUT_ACTIONS = 0;

    private List<Message> mMessages;

    public MessageAdapter(MessageGenerator messageGenerator) {
        // The list is read once here, and the adapter has no method to replace it.
        mMessages = messageGenerator.generateMessages();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        switch (viewType) {
            case VIEW_TYPE_WITHOUT_ACTIONS: {
                view = LayoutInflater.from(context).inflate(R.layout.message_view_without_actions, parent, false);
                break;
            }
            case VIEW_TYPE_SINGLE_ACTION: {
                view = LayoutInflater.from(context).inflate(R.layout.message_view_single_action, parent, false);
                break;
            }
            case VIEW_TYPE_TWO_ACTIONS: {
                view = LayoutInflater.from(context).inflate(R.layout.message_view_two_actions, parent, false);
                break;
            }
            default:
                // Reached only if getItemViewType returned a value outside 0 to 2, which Builder's
                // two-action limit prevents.
                throw new IllegalStateException("Inconsistency in view types: " + viewType);
        }
        return new MessageViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        List<Message.Action> actions = mMessages.get(position).getActions();
        // Null means no actions; otherwise the size is 1 or 2. Builder never leaves an empty list,
        // because it creates the list only when adding an action.
        return actions == null ? VIEW_TYPE_WITHOUT_ACTIONS : actions.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Message message = mMessages.get(position);
        // With no actions the whole item view is the TextView itself (see the holder), so only the
        // text is set.
        holder.messageTextView.setText(message.getMessage());
        switch (viewType) {
            case VIEW_TYPE_WITHOUT_ACTIONS: {
                return;
            }
            case VIEW_TYPE_SINGLE_ACTION: {
                Message.Action action1 = message.getActions().get(0);
                holder.actionButton1.setImageResource(action1.getIconResId());
                return;
            }
            case VIEW_TYPE_TWO_ACTIONS: {
                Message.Action action1 = message.getActions().get(0);
                holder.actionButton1.setImageResource(action1.getIconResId());
                Message.Action action2 = message.getActions().get(1);
                holder.actionButton2.setImageResource(action2.getIconResId());
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * A non-static inner class, so the click listeners can read the adapter's mMessages.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView messageTextView;
        ImageButton actionButton1;
        ImageButton actionButton2;

        public MessageViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case VIEW_TYPE_WITHOUT_ACTIONS: {
                    // The root of the no-action layout must itself be a TextView for this cast to
                    // work.
                    messageTextView = (TextView) itemView;
                    return;
                }
                case VIEW_TYPE_SINGLE_ACTION: {
                    messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
                    // The single-action layout uses the id actionButton, while the two-action
                    // layout uses actionButton1 and actionButton2.
                    actionButton1 = (ImageButton) itemView.findViewById(R.id.actionButton);
                    actionButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, so the action belongs to the
                            // message currently bound to this holder, not the one bound when the
                            // listener was created.
                            Message.Action action = mMessages.get(getAdapterPosition()).getActions().get(0);
                            action.performAction();
                        }
                    });
                    return;
                }
                case VIEW_TYPE_TWO_ACTIONS: {
                    messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
                    actionButton1 = (ImageButton) itemView.findViewById(R.id.actionButton1);
                    actionButton2 = (ImageButton) itemView.findViewById(R.id.actionButton2);
                    actionButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message.Action action = mMessages.get(getAdapterPosition()).getActions().get(0);
                            action.performAction();
                        }
                    });
                    actionButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message.Action action = mMessages.get(getAdapterPosition()).getActions().get(1);
                            action.performAction();
                        }
                    });
                    return;
                }
            }
        }

    }

}
