/*
 * Builds the messages shown before a workout. generateMessages first adds the common messages,
 * then uses the type code given to the constructor to pick the custom or the program branch. That
 * code decides the cast, so it must match the runtime class of the workout, or a
 * ClassCastException follows. Any other code throws IllegalArgumentException after the common
 * messages have been built.
 */
package com.dalroza.zasovin.workout.message;

import android.content.Context;

import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BeforeMessageGenerator implements MessageGenerator {

    private AbstractWorkout mWorkout;
    private Context mContext;
    /**
     * Expected to be AbstractWorkout.CUSTOM or AbstractWorkout.PROGRAM; the value is checked only
     * when generateMessages runs, not in the constructor.
     */
    private int mWorkoutType;

    public BeforeMessageGenerator(Context context, AbstractWorkout workout, int workoutType) {
        mContext = context;
        mWorkout = workout;
        mWorkoutType = workoutType;
    }

    @Override
    public List<Message> generateMessages() {
        List<Message> messages = new ArrayList<>();
        generateCommonMessages(mContext, mWorkout, messages);
        switch (mWorkoutType) {
            case AbstractWorkout.CUSTOM: {
                generateWorkoutMessages(mContext, (CustomWorkout) mWorkout, messages);
                break;
            }
            case AbstractWorkout.PROGRAM: {
                generateProgramMessages(mContext, (ProgramWorkout) mWorkout, messages);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown workout type: " + mWorkoutType);
        }
        return messages;
    }

    private void generateCommonMessages(Context context, AbstractWorkout workout, List<Message> container) {
        Collection<History> collection = workout.getForeignHistory();
        // A null or empty history produces no message. The collection is copied into a list so its
        // last element can be taken by index, and "last" follows the collection's iteration order.
        // Example: histories A, B, C yield one message whose action opens C.
        if (collection != null && !collection.isEmpty()) {
            List<History> histories = new ArrayList<>(collection);
            History lastHistory = histories.get(histories.size() - 1);
            Message message = MessageCreator.createLastTrainingMessage(context, lastHistory);
            container.add(message);
        }
    }

    private void generateWorkoutMessages(Context context, CustomWorkout workout, List<Message> container) {
    }

    private void generateProgramMessages(Context context, ProgramWorkout workout, List<Message> container) {
    }

}
