package com.Evvovik.Surgery.Games.Hospital.Care;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads what the stand-ins logged: the calls made on them and the messages sent to the game. */
final class StandInLog {
    private static final String SENT = "UnitySendMessage ";

    static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in log order. The list is empty when nothing was logged under the
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Each message the game received, as "gameObject method message". */
    static List<String> toGame() {
        List<String> sent = new ArrayList<>();
        for (String message : messages("Unity")) {
            if (message.startsWith(SENT)) {
                sent.add(message.substring(SENT.length()));
            }
        }
        return sent;
    }
}
