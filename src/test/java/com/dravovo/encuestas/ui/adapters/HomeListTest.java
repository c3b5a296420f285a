/*
 * Seeds 25 polls and three results for the Censo poll straight into SQLite, restarts the data
 * layer, and checks the home list's paging, search and result tabs.
 */
package com.dravovo.encuestas.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dravovo.encuestas.AppTestCase;
import com.dravovo.encuestas.R;
import com.dravovo.encuestas.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HomeListTest extends AppTestCase {

    private MainActivity main;
    private ListView list;

    /** 25 active polls, newest id modified last; the census has three results. */
    @Before
    public void storePolls() throws Exception {
        List<String> rows = new ArrayList<>();
        for (int id = 1; id <= 24; id++) {
            // Ids 1 to 24 become polls named Encuesta 1 to Encuesta 24; the numeric columns take
            // the id except the last, which is 1.
            rows.add("INSERT INTO polls VALUES(" + id + "," + id + ",'Encuesta " + id + "','intro'," + id + ",1)");
        }
        rows.add("INSERT INTO polls VALUES(25,25,'Censo','intro',25,1)");
        // Result 1 is completed and applied, results 2 and 12 are pending; id 12 lets the search
        // for 12 below match a single row.
        rows.add("INSERT INTO poll_results (id, poll_id, completed, modified, applied) VALUES (1, 25, 1, 3, 3)");
        rows.add("INSERT INTO poll_results (id, poll_id, completed, modified) VALUES (2, 25, 0, 2)");
        rows.add("INSERT INTO poll_results (id, poll_id, completed, modified) VALUES (12, 25, 0, 1)");
        // seedAndRestart reruns the app's onCreate, so the home list reads these rows.
        seedAndRestart(rows.toArray(new String[0]));
        main = configureAndOpenMain("3306");
        list = main.findViewById(R.id.gridEncuestas);
    }

    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(rowText(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private void search(String text) {
        ((TextView) main.findViewById(R.id.txtBuscar)).setText(text);
    }

    @Test
    public void scrollingToTheEndShowsEveryPollOnce() throws Exception {
        // Only 20 rows load at first; each scroll to the last row may fetch more, and three tries
        // with waitFor leave room for the next page to arrive.
        assertEquals(20, list.getAdapter().getCount());
        for (int scroll = 0; scroll < 3; scroll++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            waitFor(() -> list.getAdapter().getCount() == 25);
        }
        assertEquals(25, list.getAdapter().getCount());
        // 25 distinct row texts show no poll was appended twice while paging.
        assertEquals(25, new HashSet<>(rows()).size());
    }

    @Test
    public void searchFiltersByDescriptionAndClearingShowsEveryPoll() {
        search("Censo");
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("Censo "));
        search("Encuesta 2");
        // Encuesta 2 matches Encuesta 2 and Encuesta 20 to 24: six rows.
        assertEquals(6, rows().size());
        main.findViewById(R.id.btnCancelar).performClick();
        // Cancelling the search shows all 25 polls, not just the first page of 20.
        assertEquals(25, rows().size());
        assertTrue(String.join("|", rows()).contains("Censo "));
    }

    @Test
    public void pollResultTabsListTheirResultsAndReturnHome() {
        search("Censo");
        tap(main, "Censo");
        // Tapping a poll switches the list to its three results.
        assertEquals(3, rows().size());
        assertTrue(rows().get(0).matches("1 Censo Actualizado: .* Aplicada "));
        main.findViewById(R.id.btnAplicadas).performClick();
        assertEquals(1, rows().size());
        main.findViewById(R.id.btnPendientes).performClick();
        assertEquals(2, rows().size());
        assertTrue(rows().get(1).startsWith("12 Censo Actualizado: "));
        assertTrue(rows().get(1).endsWith(" Pendiente "));
        // Search also filters result rows: 12 matches only result 12.
        search("12");
        assertEquals(1, rows().size());
        // btnTodas brings back all three results.
        main.findViewById(R.id.btnTodas).performClick();
        assertEquals(3, rows().size());

        // Back and the logo both return to the full list of 25 polls.
        main.onBackPressed();
        assertEquals(25, rows().size());
        tap(main, "Censo");
        assertEquals(3, rows().size());
        main.findViewById(R.id.imgLogoDroidPolls).performClick();
        assertEquals(25, rows().size());
    }
}
