package backend;

import static backend.AppHarness.click;
import static backend.AppHarness.onMain;
import static backend.AppHarness.open;
import static backend.AppHarness.store;
import static backend.AppHarness.type;
import static backend.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.model.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.activity.BaseReleaseMsgActivity;
import org.ixnozo.blackboard.android.features.message.partake.activity.PartakeMessageActivity;
import org.ixnozo.blackboard.android.features.message.punchcard.activity.SendPunchActivity;
import org.ixnozo.blackboard.android.features.message.weekly.activity.WeeklyActivityAddActivity;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Jobs J22 (punch card), J24 (live class), J28 (weekly works) and J38 (scores), through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PunchJobsTest {

    private static final AtomicLong MOBILES = new AtomicLong(13750000100L + (System.nanoTime() / 1000) % 1000 * 100);

    @BeforeClass
    public static void startServer() throws Exception {
        AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    static String mobile() {
        return String.valueOf(MOBILES.getAndIncrement());
    }

    /** A class of the teacher with the parent in it; returns the class. */
    static Classes.Room classWith(Store.User teacher, Store.User parent) {
        Classes.Room room = store.classes.create(teacher.id, teacher.realname);
        room.name = "一年级1班";
        Classes.Member member = new Classes.Member(parent.id, "小明妈妈", Classes.COMMON);
        member.childName = "小明";
        room.members.put(parent.id, member);
        return room;
    }

    /** Clicks the button (of that text, or that view id) in the dialog (a DialogFragment) the screen shows. */
    static void clickInDialog(Activity screen, int textOrId) throws InterruptedException {
        boolean byId = screen.getResources().getResourceTypeName(textOrId).equals("id");
        String word = byId ? screen.getResources().getResourceEntryName(textOrId) : screen.getString(textOrId);
        View[] button = new View[1];
        waitFor("a dialog with " + word, () -> {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && fragment.getView() != null) {
                    button[0] = byId ? fragment.getView().findViewById(textOrId) : withText(fragment.getView(), word);
                }
            }
            return button[0] != null;
        });
        onMain(button[0]::performClick);
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app takes in the user's classes, as its class list does after log-in. */
    static void syncClasses(Classes.Room room) throws InterruptedException {
        onMain(() -> ClassroomFacade.get().fetchAllClassrooms().subscribe(new ValueListener.CompletionListener<FetchAllClassroomsPacket.ResponseData>() {
            @Override
            public void onComplete() {
            }
        }));
        waitFor("the app to hold the class", () -> ClassroomFacade.get().getClassroom(room.id, true) != null);
    }

    /** J22: the teacher publishes a common punch card to the class from the publish screen. */
    @Test
    public void teacherPublishesPunchCard() throws Exception {
        Store.User parent = store.register(mobile(), "PARENT");
        Store.User teacher = AppHarness.signIn(mobile(), "TEACHER");
        Classes.Room room = classWith(teacher, parent);
        syncClasses(room);
        Intent intent = BaseReleaseMsgActivity.IntentFactory.buildIntent(3, 1, room.id, null, "")
                .setClass(RuntimeEnvironment.getApplication(), SendPunchActivity.class);
        Activity screen = open(intent);
        type(screen, R.id.et_msg_sub_title, "每日阅读");
        type(screen, R.id.et_msg_content, "读书二十分钟");
        onMain(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn().performClick());
        clickInDialog(screen, R.string.common_yes);
        clickInDialog(screen, R.id.action2);
        waitFor("the card on the stand-in", () -> store.classes.messages.feed(parent.id, System.currentTimeMillis()).stream()
                .anyMatch(m -> m.category.equals("PUNCHCARD")));
        Messages.Message card = store.classes.messages.feed(parent.id, System.currentTimeMillis()).get(0);
        assertEquals(room.id, card.classroomId);
        assertEquals("每日阅读", card.content.get("title").getAsString());
        assertEquals("读书二十分钟", card.content.get("content").getAsString());
        assertEquals(7, card.content.getAsJsonArray("punchcardWeek").size());
        waitFor("the publish screen to close", screen::isFinishing);
    }

    /** J28: a parent uploads a work with one picture to a weekly activity; the stand-in keeps it under the activity. */
    @Test
    public void parentUploadsWeeklyWork() throws Exception {
        Store.User parent = AppHarness.signIn(mobile(), "PARENT");
        File picture = File.createTempFile("work", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ArrayList<AlbumImage> selected = new ArrayList<>();
        selected.add(new AlbumImage(picture.getPath(), false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyActivityAddActivity.class)
                .putExtra("activityType", 0).putExtra("activityId", 6L).putExtra("selected", selected);
        Activity screen = open(intent);
        type(screen, R.id.etContent, "我的画");
        onMain(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn().performClick());
        waitFor("the work on the stand-in", () -> !store.personal.works.isEmpty() && screen.isFinishing());
        JsonObject content = store.personal.works.values().stream()
                .map(work -> work.getAsJsonObject("activity").getAsJsonObject("content"))
                .filter(work -> work.getAsJsonObject("user").get("id").getAsString().equals(parent.id)).findFirst().get();
        assertEquals("6", content.get("tag").getAsString());
        assertEquals("我的画", content.get("content").getAsString());
    }

    /** A common punch card the teacher published to the class (as punchcard/publish/v2 keeps it). */
    static Messages.Message card(Store.User teacher, Classes.Room room) {
        JsonObject body = JsonParser.parseString("{\"punchcard\":{\"title\":\"每日阅读\",\"content\":\"读书二十分钟\",\"replenishDays\":3},"
                + "\"receivers\":[{\"classroomId\":\"" + room.id + "\",\"type\":\"ALL\"}]}").getAsJsonObject();
        return store.classes.messages.publish(store, teacher.id, body, "punchcard", "PUNCHCARD").get(0);
    }

    /** The message as the app reads it from the feed. */
    static Message appMessage(Messages.Message message, Store.User viewer) {
        return MessageParser.parseMessageJson(Messages.json(store, message, viewer.id).toString());
    }

    /** J22: a parent checks in to the class's punch card from the check-in screen; the stand-in keeps the check-in. */
    @Test
    public void parentChecksIn() throws Exception {
        Store.User teacher = store.register(mobile(), "TEACHER");
        Store.User parent = AppHarness.signIn(mobile(), "PARENT");
        Messages.Message card = card(teacher, classWith(teacher, parent));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartakeMessageActivity.class)
                .putExtra("message", appMessage(card, parent));
        Activity screen = open(intent);
        type(screen, R.id.et_content, "今天读了西游记");
        onMain(() -> ((TitleView) screen.findViewById(R.id.title_view)).getRightBtn().performClick());
        waitFor("the check-in on the stand-in", () -> store.personal.punchResults.values().stream()
                .anyMatch(result -> result.get("cardId").getAsString().equals(card.id)));
        JsonObject result = store.personal.punchResults.values().stream()
                .filter(r -> r.get("cardId").getAsString().equals(card.id)).findFirst().get();
        assertEquals(parent.id, result.get("senderId").getAsString());
        assertEquals("今天读了西游记", result.get("content").getAsString());
        assertEquals(1, result.get("keepDays").getAsInt());
    }
}
