/*
 * Tests voice packs starting from the record screen, which the @Before method reaches with
 * recording, camera and storage permissions granted. Before that it logs in with a bound brewer,
 * waits for the connection and goes through the home menu and control page. Screens are opened
 * with run.open and driven through tap and pick, which first let 600 ms pass. Results are checked
 * in the bytes the brewer received, in files written under the adapter's voice path, and in the
 * text of the latest notice dialog read by foxToastText. Private fields of the edit screen and its
 * adapter are read by reflection to wait for downloads and to inspect the media player.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.RecordActivity;
import com.misalin.teabuddy.ui.activity.voice.CreateVoiceActivity;
import com.misalin.teabuddy.ui.activity.voice.EditVoiceActivity;
import com.misalin.teabuddy.ui.activity.voice.MyCollectionActivity;
import com.misalin.teabuddy.ui.activity.voice.MyCreateActivity;
import com.misalin.teabuddy.ui.activity.voice.OfficalVoiceActivity;
import com.misalin.teabuddy.ui.adapter.AdapterBeginRecordListView;
import com.misalin.teabuddy.ui.adapter.AdapterUpdateBeginRecordListView;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Voice packs, from the control page's record screen: the official packs listed, one collected
 * and uncollected and one sent to the brewer; a pack of one's own recorded and taken from the
 * library, made, edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePackTest {

    private AppRun run;
    private App app;
    private StandInBrewer brewer;
    /**
     * The record screen every test starts from, opened at the end of setup.
     */
    private RecordActivity record;

    @Before
    public void recordScreenWithBrewerConnected() throws Exception {
        run = new AppRun();
        app = run.app;
        // RECORD_AUDIO is needed by the recorder popup, and the storage permissions by the voice
        // files the screens write.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        run.loggedInWithBoundBrewer();
        brewer = run.boundBrewer();
        brewer.advertise();
        MainActivity main = run.startMainScreen();
        // Both conditions must hold before the menu is tapped; the test goes no further until the
        // app reports a connection and the brewer reports free.
        waitUntil(() -> app.bleDevice.isConnected() && app.alphaTea.isFree());
        // the home screen's menu, its control page, the record entry there
        tap(main.getHomeFragment().getView().findViewById(R.id.btn_menu));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_controlAction));
        // the control page has the user's profile, its head picture the create screen sends along
        waitUntil(() -> MyUtils.isValidString(MySharedPreferences.getInstance(app).getHeadImageURL()));
        tap(main.findViewById(R.id.layout_record));
        record = run.open(RecordActivity.class);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void officialPackCollectedUncollectedAndSentToTheBrewer() throws Exception {
        tap(record.findViewById(R.id.begin_gf_line));
        OfficalVoiceActivity official = run.open(OfficalVoiceActivity.class);
        AbsListView grid = official.findViewById(R.id.gridview_2);
        // The backend serves three official packs; "Tea boy" sits at position 1.
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("Tea boy", title(grid, 1));

        // Picking a pack opens a popup sheet whose rows collect the pack or apply it to the
        // brewer.
        pick(grid, 1);
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(sheet.findViewById(R.id.rb_collect_line));
        TextView collect = sheet.findViewById(R.id.rb_collect_text);
        // Collecting turns the row's label into the uncollect text, which is what the wait watches
        // for.
        waitUntil(() -> app.getString(R.string.ui_uncollect).contentEquals(collect.getText()));

        // its nine files, as the backend serves them, go to the brewer, which then plays them
        tap(sheet.findViewById(R.id.rb_apply_line));
        waitUntil(() -> brewer.getVoiceFiles().size() == 9);
        waitUntil(() -> !brewer.isDefaultMusic());
        // The fourth file received, zero-based index 3. Its first 18 bytes are the header the
        // backend serves for that file.
        byte[] sent = brewer.getVoiceFiles().get(3);
        assertEquals("ID3 pack 2 voice 3", new String(sent, 0, 18, StandardCharsets.UTF_8));

        tap(record.findViewById(R.id.begin_mycollect_line));
        MyCollectionActivity collection = run.open(MyCollectionActivity.class);
        AbsListView collected = collection.findViewById(R.id.gridview);
        waitUntil(() -> collected.getAdapter().getCount() == 1);
        assertEquals("Tea boy", title(collected, 0));
        pick(collected, 0);
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rb_collect_line));
        // Checked without waiting: uncollecting removes the item from the list at once, before the
        // notice appears.
        assertEquals(0, collected.getAdapter().getCount());
        waitUntil(() -> app.getString(R.string.uncollect_success).equals(foxToastText()));
    }

    @Test
    public void ownPackRecordedMadeEditedAndDeleted() throws Exception {
        CreateVoiceActivity create = createScreenLoaded();
        // the first voice recorded anew; the others stay the default pack's
        AbsListView voices = create.findViewById(R.id.listview_design);
        // getView with no convert view builds a fresh row for item 0, and tapping its record
        // button acts on that item.
        tap(voices.getAdapter().getView(0, null, voices).findViewById(R.id.img_record_id));
        View recorder = shadowOf(app).getLatestPopupWindow().getContentView();
        // The first tap starts recording and the second stops it. The real 300 ms sleep between
        // them gives the recorder time to write samples.
        tap(recorder.findViewById(R.id.btn_record));
        Thread.sleep(300);
        tap(recorder.findViewById(R.id.btn_record));
        File recorded = new File(AdapterBeginRecordListView.Voice_Path, app.getString(R.string.voice_title_1) + ".mp3");
        // 44 bytes is the size of a canonical WAV header, so a longer file holds recorded audio
        // and not only a header.
        waitUntil(() -> recorded.exists() && recorded.length() > 44);
        // The recorded file starts with a RIFF header even though its name ends in .mp3.
        assertEquals("RIFF", new String(Files.readAllBytes(recorded.toPath()), 0, 4, StandardCharsets.US_ASCII));

        // the second taken from the library: the tea boy's
        tap(voices.getAdapter().getView(1, null, voices).findViewById(R.id.img_download_id));
        // The download button opens a popup listing the library's three packs; position 1 is "Tea
        // boy".
        AbsListView library = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridview_db);
        waitUntil(() -> library.getAdapter().getCount() == 3);
        pick(library, 1);
        File second = new File(AdapterBeginRecordListView.Voice_Path, app.getString(R.string.voice_title_2) + ".mp3");
        waitUntil(() -> app.getString(R.string.change_success).equals(foxToastText()));
        // The second voice now holds the bytes the backend serves for that pack's corresponding
        // file.
        assertEquals("ID3 pack 2 voice 4", new String(Files.readAllBytes(second.toPath()), 0, 18, StandardCharsets.UTF_8));

        EditText name = create.findViewById(R.id.cbr_nickname_id);
        name.setText("MyTea");
        tap(create.findViewById(R.id.right_title_line));
        // Saving with a name uploads the pack, and the upload_success notice confirms it.
        waitUntil(() -> app.getString(R.string.upload_success).equals(foxToastText()));

        MyCreateActivity mine = openMine(1);
        AbsListView grid = mine.findViewById(R.id.gridview);
        assertEquals("MyTea", title(grid, 0));
        pick(grid, 0);
        // the sheet's second row edits one's own pack
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rb_collect_line));
        EditVoiceActivity edit = run.open(EditVoiceActivity.class);
        EditText editName = edit.findViewById(R.id.cbr_nickname_id);
        waitUntil(() -> "MyTea".contentEquals(editName.getText()));
        // its nine files downloaded again before they are sent (a file still being written is sent short)
        Field pool = EditVoiceActivity.class.getDeclaredField("fixedThreadPool");
        pool.setAccessible(true);
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) pool.get(edit);
        waitUntil(() -> downloads.getCompletedTaskCount() == 9);
        // there too a voice taken from the library plays once downloaded, and makes way when played again
        AbsListView editVoices = edit.findViewById(R.id.listview_design);
        // The edit screen's third voice, built from external storage, is the file the library pick
        // below writes.
        File third = new File(Environment.getExternalStorageDirectory() + "/teabuddy/voice", app.getString(R.string.voice_title_3) + ".mp3");
        // Registers a 5000 ms duration for that path, so the shadow player treats the file as
        // playable once it is downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(third.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The dialog showing before the pick is remembered, so the wait below needs a new notice
        // and not the earlier change_success one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(editVoices.getAdapter().getView(2, null, editVoices).findViewById(R.id.img_download_id));
        AbsListView editLibrary = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridview_db);
        waitUntil(() -> editLibrary.getAdapter().getCount() == 3);
        pick(editLibrary, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && app.getString(R.string.change_success).equals(foxToastText()));
        MediaPlayer downloaded = player(editVoices);
        // The downloaded voice starts playing by itself.
        waitUntil(() -> shadowOf(downloaded).getState() == ShadowMediaPlayer.State.STARTED);
        tap(editVoices.getAdapter().getView(2, null, editVoices).findViewById(R.id.img_play_id));
        // Tapping play on the voice that is playing releases its player, which ends in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(downloaded).getState());
        // Lets more than the registered 5000 ms pass before the next tap.
        idleFor(6000);
        // a file that does not play closes the progress it opened
        tap(editVoices.getAdapter().getView(3, null, editVoices).findViewById(R.id.img_play_id));
        // The fourth voice has no media info registered, so it fails to play, and its progress
        // dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        editName.setText("MyTea2");
        tap(edit.findViewById(R.id.right_title_line));
        // Saving the edit finishes the screen once the change is accepted.
        waitUntil(edit::isFinishing);

        // Still exactly one own pack, now under its new name.
        mine = openMine(1);
        AbsListView edited = mine.findViewById(R.id.gridview);
        assertEquals("MyTea2", title(edited, 0));
        pick(edited, 0);
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rb_delete_line));
        ((MyDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // Confirming the dialog deletes the pack, and the list empties.
        waitUntil(() -> edited.getAdapter().getCount() == 0);
    }

    @Test
    public void packWithoutANameIsRefused() {
        CreateVoiceActivity create = createScreenLoaded();
        ((EditText) create.findViewById(R.id.cbr_nickname_id)).setText("");
        tap(create.findViewById(R.id.right_title_line));
        // Checked at once, without waiting: an empty name is refused before anything is sent.
        assertEquals(app.getString(R.string.please_input_voice_name), foxToastText());
        idleFor(2000);
        // Opening the own-packs list with zero expected confirms that no pack was uploaded.
        openMine(0);
    }

    /** The create screen, the default pack's nine files downloaded for it. */
    private CreateVoiceActivity createScreenLoaded() {
        tap(record.findViewById(R.id.begin_czuo_line));
        CreateVoiceActivity create = run.open(CreateVoiceActivity.class);
        AbsListView voices = create.findViewById(R.id.listview_design);
        // The default pack's nine voices are listed before their files are checked.
        waitUntil(() -> voices.getAdapter().getCount() == 9);
        String[] titles = {app.getString(R.string.voice_title_1), app.getString(R.string.voice_title_2),
                app.getString(R.string.voice_title_3), app.getString(R.string.voice_title_4), app.getString(R.string.voice_title_5),
                app.getString(R.string.voice_title_6), app.getString(R.string.voice_title_7), app.getString(R.string.voice_title_8),
                app.getString(R.string.voice_title_9)};
        // Each of the nine title-named files must be non-empty, meaning its download has finished.
        waitUntil(() -> Arrays.stream(titles).allMatch(t -> new File(AdapterBeginRecordListView.Voice_Path, t + ".mp3").length() > 0));
        return create;
    }

    /** "My" packs, as many as expected listed. */
    private MyCreateActivity openMine(int expected) {
        tap(record.findViewById(R.id.begin_myzhizuo_line));
        MyCreateActivity mine = run.open(MyCreateActivity.class);
        AbsListView grid = mine.findViewById(R.id.gridview);
        waitUntil(() -> grid.getAdapter().getCount() == expected);
        return mine;
    }

    /** The player the edit screen's voice list plays with. */
    private static MediaPlayer player(AbsListView voices) throws ReflectiveOperationException {
        Field player = AdapterUpdateBeginRecordListView.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // The player is read from the adapter's private field, because that adapter plays the
        // list's voices.
        return (MediaPlayer) player.get(voices.getAdapter());
    }

    private static String title(AbsListView grid, int position) {
        // Builds a fresh row view for the position instead of reading a visible child, so it works
        // whether or not the grid has laid out that item.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.db_text_id)).getText().toString();
    }

    private static void pick(AbsListView grid, int position) {
        idleFor(600);
        // The row view built by getView is passed as the clicked view, and the position doubles as
        // the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** A tap as a user makes it, not within the app's double-tap guard of the last one. */
    private static void tap(View view) {
        idleFor(600);
        view.performClick();
    }

    private static String foxToastText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tv_core_toast_text);
        // Returns null when no dialog has been shown, or when the latest one has no notice text
        // view.
        return text == null ? null : text.getText().toString();
    }
}
