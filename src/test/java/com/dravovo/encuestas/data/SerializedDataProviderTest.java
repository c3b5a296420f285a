/*
 * Checks that SerializedDataProvider appends polls across restarts rather than replacing the
 * stored list.
 */
package com.dravovo.encuestas.data;

import static org.junit.Assert.assertEquals;

import com.dravovo.encuestas.AppTestCase;
import com.dravovo.encuestas.entities.Poll;

import org.junit.Test;

import java.util.ArrayList;

public class SerializedDataProviderTest extends AppTestCase {

    private static ArrayList<Poll> polls(int id) {
        Poll poll = new Poll();
        poll.setId(id);
        ArrayList<Poll> polls = new ArrayList<Poll>();
        polls.add(poll);
        return polls;
    }

    @Test
    public void pollsAddedAfterARestartJoinThoseSavedBefore() throws Exception {
        SerializedDataProvider.getInstance().addPolls(polls(1));
        // Clearing singletons drops the in-memory provider, so the next getInstance must load what
        // was saved; the final list holds id 1 then id 2, in the order they were added.
        clearSingletons();
        SerializedDataProvider.getInstance().addPolls(polls(2));
        clearSingletons();
        ArrayList<Poll> saved = SerializedDataProvider.getInstance().getPolls();
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(0).getId());
        assertEquals(2, saved.get(1).getId());
    }
}
