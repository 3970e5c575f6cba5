/*
 * Factory for concrete messages. createLastTrainingMessage builds a message with the last-workout
 * text and one action that opens HistoryDetailsActivity for the given history's id.
 */
package com.dalroza.zasovin.workout.message;

import android.content.Context;
import android.content.Intent;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HistoryDetailsActivity;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.util.Task;

public class MessageCreator {

    public static Message createLastTrainingMessage(final Context context, final History history) {
        return new Message.Builder()
                .message(context.getString(R.string.last_workout_results))
                .action(new Task() {
                    @Override
                    public void execute() {
                        // The context and history are captured and used when the action runs, not
                        // when the message is built. The extra key is a literal string, so it must
                        // equal the key the details screen reads.
                        context.startActivity(
                                new Intent(context, HistoryDetailsActivity.class)
                                .putExtra("HistoryDetailsFragment.EXTRA_HISTORY_ID", history.getId())
                        );
                    }
                }, R.drawable.ic_receipt_grey600_24dp)
                .build();
    }

}
