/*
 * A MessageGenerator whose generateMessages returns null instead of a list.
 */
package com.dalroza.zasovin.workout.message;

import java.util.List;

public class AfterMessageGenerator implements MessageGenerator {

    @Override
    public List<Message> generateMessages() {
        return null;
    }

}
