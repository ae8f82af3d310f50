package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.TeaManageTest.withText;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.customViews.BrewCommentDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The after-brew comment: a brew the brewer finished is uploaded; when the brewer's method is
 * changed next, the main screen asks the backend whether to ask about it and shows the comment
 * dialog; stars, a tag and text given go to the backend, and the history shows the brew commented.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterBrewCommentTest {

    private AppRun run;
    private StandInBrewer brewer;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The brewer is set up and advertising before loggedInWithBoundBrewer saves its address,
        // so the home page can find it.
        brewer = run.boundBrewer();
        // West Lake Longjing, its standard method (101).
        brewer.setTeaId(101);
        brewer.advertise();
        run.loggedInWithBoundBrewer();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void finishedBrewIsCommentedWhenMethodChanges() {
        HomeFragment home = run.homeShowing("West Lake Longjing");
        brewer.startBrew();
        brewer.finishBrew(48);
        // The brewer's record count dropping to 0 shows the app has read the finished brew off it.
        waitUntil(() -> brewer.getBrewRecordCount() == 0);

        home.getView().findViewById(R.id.tv_paofa).performClick();
        // methodRow returns null until a showing dialog lists the name, so the wait polls it.
        waitUntil(() -> methodRow("清香泡法") != null);
        methodRow("清香泡法").performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BrewCommentDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is formatted with the tea name and the current method name joined with no
        // space between them.
        assertEquals(run.app.getString(R.string.comment_paofa_title, "West Lake LongjingStandard"),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The idle lets the tag list lay out its rows before one is searched for by text.
        idleFor(100);
        ((CheckBox) withText(dialog.findViewById(R.id.recyclerView), "Fragrant")).setChecked(true);
        // The fifth star is stored as score 100, and the checked tag as label "1".
        dialog.findViewById(R.id.image_star_5).performClick();
        ((EditText) dialog.findViewById(R.id.edit_comment)).setText("Fresh and sweet");
        dialog.findViewById(R.id.btn_complete).performClick();
        // Completion hides the comment layout; the test waits for that, not for the dialog to
        // close.
        waitUntil(() -> dialog.findViewById(R.id.layout_comment).getVisibility() != View.VISIBLE);

        JsonObject comments = run.server.brewComments();
        // Exactly one comment is stored. Its value is compared as a JSON string, so the field
        // order matters as well as the values.
        assertEquals(1, comments.size());
        JsonObject comment = comments.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("{\"score\":100,\"labels\":[\"1\"],\"message\":\"Fresh and sweet\"}", comment.toString());
        RecyclerView history = BrewHistoryTest.historyList(run);
        // Waits for nine history rows, then checks the first row's comment button.
        waitUntil(() -> history.getAdapter().getItemCount() == 9);
        assertEquals(run.app.getString(R.string.commented), BrewHistoryTest.text(history.getChildAt(0), R.id.btn_comment));
    }

    /** The row of the open method list that shows this name, or null. */
    private static View methodRow(String name) {
        // Dismissed dialogs are skipped; the first showing dialog that has the name wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), name) : null;
            // Climbs from the matched text view to the RecyclerView's direct child, the row that
            // takes the click.
            while (found != null && !(found.getParent() instanceof RecyclerView)) {
                found = (View) found.getParent();
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
