/*
 * Holds a text and at most two actions, each pairing a Task with an icon resource. Instances are
 * filled only through Builder. getActions returns null when no action was added, and
 * MessageAdapter uses that to pick its layout.
 */
package com.dalroza.zasovin.workout.message;

import com.dalroza.zasovin.workout.util.Task;

import java.util.ArrayList;
import java.util.List;

public class Message {

    private String mMessage;
    private List<Action> mActions;

    public String getMessage() {
        return mMessage;
    }

    public List<Action> getActions() {
        return mActions;
    }

    public static class Builder {

        private Message mMessage;

        public Builder() {
            mMessage = new Message();
        }

        public Builder message(String message) {
            mMessage.mMessage = message;
            return this;
        }

        /**
         * The actions list is created on first use, so a message without actions keeps null.
         * Example: two action calls succeed, and a third throws IllegalStateException.
         */
        public Builder action(Task task, int iconResId) {
            if (mMessage.mActions == null) {
                mMessage.mActions = new ArrayList<>();
            }
            if (mMessage.mActions.size() == 2) {
                throw new IllegalStateException("Message can have only two actions.");
            }
            mMessage.mActions.add(new Action(task, iconResId));
            return this;
        }

        /**
         * Returns the builder's own instance, so further calls on this builder keep changing the
         * built message until reuse swaps in a fresh one.
         */
        public Message build() {
            return mMessage;
        }

        public Builder reuse() {
            mMessage = new Message();
            return this;
        }

    }

    public static class Action {
        private Task mTask;
        private int mIconResId;

        /**
         * Package-private, so actions are created within this package, here by Builder.action.
         */
        Action(Task mTask, int mIconResId) {
            this.mTask = mTask;
            this.mIconResId = mIconResId;
        }

        public int getIconResId() {
            return mIconResId;
        }

        public void performAction() {
            mTask.execute();
        }
    }

}
