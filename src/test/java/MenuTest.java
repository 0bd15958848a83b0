/*
 * Drives the screens outside play through the harness. Each test starts from a fresh MIDlet,
 * presses keys or sends commands, then checks the action code, the menu and volume fields, and
 * what the Display shows. Help and about use LCDUI List and Form screens. For those, the tests
 * wait with shownAfter for each setCurrent and answer by calling commandAction directly, as the
 * phone would when a command is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** The screens around the game: story, main menu, settings, help, about, exit, pause. */
public class MenuTest extends GameHarness {

    @Test
    public void storyRunsItsPhasesToTheMenuAndASoftKeySkipsIt() throws Exception {
        // As in toMenu, one frame is painted before the first soft key, but the second soft key is
        // left out so the story plays on its own.
        frames(1);
        key(SOFT_LEFT);
        assertEquals(11, action());
        int frames = 0;
        int lastPhase = 0;
        // Steps one frame at a time while the action stays 11. The 500-frame cap makes a story
        // that never ends fail instead of hanging. frames counts the steps and lastPhase keeps the
        // highest animPhase seen, which must reach 9.
        while (action() == 11 && frames++ < 500) {
            lastPhase = Math.max(lastPhase, num(screen, "animPhase"));
            frames(1);
        }
        assertEquals(4, action());
        assertEquals(9, lastPhase);
        // A floor of 200 frames checks the phases are not run through in a handful of frames.
        assertTrue("the phases take their time", frames > 200);

        // From item 0, two DOWN presses reach item 2, which reopens the story. SOFT_RIGHT then
        // leaves it after five frames, back at action 4.
        key(DOWN);
        key(DOWN);
        key(SELECT);
        assertEquals(11, action());
        frames(5);
        key(SOFT_RIGHT);
        assertEquals(4, action());
    }

    @Test
    public void directionsMoveAndWrapTheSelectionAndResumeWaitsForAGame() throws Exception {
        toMenu();
        assertEquals(0, num(screen, "menuIndex"));
        // UP from item 0 wraps to 6, so the menu has seven items, and DOWN wraps back to 0.
        key(UP);
        assertEquals(6, num(screen, "menuIndex"));
        key(DOWN);
        assertEquals(0, num(screen, "menuIndex"));
        // With no game started, selecting item 1 leaves the index at 1 and the action at 4.
        key(DOWN);
        key(SELECT);
        assertEquals(1, num(screen, "menuIndex"));
        assertEquals(4, action());
    }

    /** From the start to the main menu, down to item n and select it. */
    void openItem(int n) throws Exception {
        // Each DOWN goes through key, so one frame is painted per step.
        toMenu();
        for (int i = 0; i < n; i++) {
            key(DOWN);
        }
        key(SELECT);
    }

    @Test
    public void settingsStepTheVolumeAndASoftKeyReturnsToTheMenu() throws Exception {
        // Item 3 gives action 9. Two LEFT presses bring the volume to 0 and turn soundOn off, and
        // a third LEFT shows 0 is the floor.
        openItem(3);
        assertEquals(9, action());
        key(LEFT);
        key(LEFT);
        assertEquals(0, num(screen, "volumeLevel"));
        assertFalse((Boolean) get(screen, "soundOn"));
        key(LEFT);
        assertEquals(0, num(screen, "volumeLevel"));
        // Six RIGHT presses from 0 stop at 5, the top level, and the nonzero level turns soundOn
        // back on.
        for (int i = 0; i < 6; i++) {
            key(RIGHT);
        }
        assertEquals(5, num(screen, "volumeLevel"));
        assertTrue((Boolean) get(screen, "soundOn"));
        key(SOFT_LEFT);
        assertEquals(4, action());
    }

    @Test
    public void helpListsThreeTopicsEachWithItsText() throws Exception {
        // The List is set current on the next frame; shownAfter(screen) waits until the Display
        // shows something other than the canvas.
        openItem(4);
        frames(1);
        List list = (List) shownAfter(screen);
        assertEquals(3, list.size());
        list.setSelectedIndex(1, true);
        // Sends the list's select command after choosing item 1. The detail Form's title must
        // equal that item's text.
        call(screen, "commandAction", List.SELECT_COMMAND, list);
        Form detail = (Form) shownAfter(list);
        assertEquals(list.getString(1), detail.getTitle());
        // The commands carry empty labels, so only their type counts. EXIT on the detail returns
        // to the list, and BACK on the list returns to the canvas.
        call(screen, "commandAction", new Command("", Command.EXIT, 1), detail);
        assertSame(list, shownAfter(detail));
        call(screen, "commandAction", new Command("", Command.BACK, 1), list);
        assertSame(screen, shownAfter(list));
    }

    @Test
    public void aboutShowsTheVersionTextAndItsCommandReturns() throws Exception {
        openItem(5);
        frames(1);
        Form about = (Form) shownAfter(screen);
        // The About Form's first item must hold TextResources.getText(7), called on the class as
        // the MIDlet class loader holds it.
        assertEquals(call(type("TextResources"), "getText", 7), ((StringItem) about.get(0)).getText());
        call(screen, "commandAction", new Command("", Command.EXIT, 1), about);
        assertSame(screen, shownAfter(about));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        toMenu();
        // UP from item 0 wraps to the last item, 6. Selecting it must clear the frame thread and
        // leave MIDletBridge reporting a different current MIDlet.
        key(UP);
        key(SELECT);
        assertNull(get(screen, "thread"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void pauseStopsLoopAndMusicAndStartResumesTheSameScreen() throws Exception {
        // After newGame the stage music is playing, state 0. pauseApp must clear thread and stop
        // the music, state 1.
        newGame();
        Object music = get(screen, "startSound");
        assertEquals(0, call(music, "getState"));
        call(midlet, "pauseApp");
        assertNull(get(screen, "thread"));
        assertEquals(1, call(music, "getState"));
        // startApp must start a new thread and put the same canvas back; shownAfter(null) just
        // waits until anything is current. The closing stopThread halts that restarted loop.
        call(midlet, "startApp");
        assertTrue(get(screen, "thread") != null);
        assertSame(screen, shownAfter(null));
        call(screen, "stopThread");
    }
}
