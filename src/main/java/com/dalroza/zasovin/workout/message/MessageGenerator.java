/*
 * Contract for producing the list of messages that MessageAdapter reads once, at construction.
 */
package com.dalroza.zasovin.workout.message;

import java.util.List;

public interface MessageGenerator {

    List<Message> generateMessages();

}
