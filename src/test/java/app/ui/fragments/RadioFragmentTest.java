/*
 * Runs the radio tab against the server's channel list and stream. RadioService is started by hand
 * from the intents the fragment sends, because Robolectric only records started services.
 * RadioService's static position, channel, station and loading flag are reset before each test.
 * The service built in a test is destroyed after it. playing reads the flag from the
 * isPlayingRadio preferences. The single test plays a channel, pauses it, then opens its programme
 * details.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import app.ui.dialog.RadioDetailDialogFragment;
import com.brilerix.internet.services.radio.RadioService;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The radio tab lists the stand-in's channels that are on air, plays and pauses one through
 * RadioService (ExoPlayer loading the stand-in's stream) and shows a channel's current programme
 * and its day.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RadioFragmentTest extends StandInBase {

	private ServiceController<RadioService> service;

	@Before
	public void setUp() {
		// RadioService keeps these as statics that outlive a test, so they are reset to keep one
		// test's channel from carrying over.
		RadioService.currentPosition = -1;
		RadioService.currentChannel = null;
		RadioService.currentStation = null;
		RadioService.isLoading = false;
	}

	@After
	public void tearDown() {
		// Destroys the service only when a test built one.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void playsAndPausesAChannelAndShowsItsProgrammes() throws Exception {
		NavigationActivity activity = Steps.open(server, "0661000001");
		RadioFragment radio = Steps.tab(activity, "service_fragment", "radio_fragment");
		Steps.await("the channels", () -> radio.channelsAdapter.getItemCount() > 0);
		Steps.layout(activity.getWindow().getDecorView());
		// the coming-soon channel is left out
		assertEquals(2, radio.channelsAdapter.getItemCount());
		// Position 1 is the second on-air channel; its current programme title is kept so it can
		// be matched in the details dialog later.
		View row = radio.channelsList.getLayoutManager().findViewByPosition(1);
		String onAir = Steps.text(row, R.id.current_program_title);

		// play: the fragment starts the service, which loads the channel's stream
		row.performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals("play", play.getAction());
		// Creates the service with the play intent and delivers it with start id 1. From then on,
		// the station is the adapter's item 1 and loading has begun.
		service = Robolectric.buildService(RadioService.class, play).create().startCommand(0, 1);
		assertSame(radio.channelsAdapter.items.get(1), RadioService.currentStation);
		assertTrue(RadioService.isLoading);
		assertTrue(playing(app));
		// Waits until the server has been asked for this channel's stream.
		Steps.await("the stream requested", () -> server.audioSent().contains("streams.example/live/jeunes.wav"));
		Steps.layout(activity.getWindow().getDecorView());
		// The row is fetched anew after layout rather than reused, and only that row shows the
		// overlay.
		row = radio.channelsList.getLayoutManager().findViewByPosition(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.overlay_view).getVisibility());
		assertEquals(View.GONE, radio.channelsList.getLayoutManager().findViewByPosition(0).findViewById(R.id.overlay_view).getVisibility());

		// pause
		row.findViewById(R.id.play_stop_btn).performClick();
		Intent pause = shadowOf(app).getNextStartedService();
		assertEquals("pause", pause.getAction());
		// The same controller gets the pause intent as start id 2, which clears both the playing
		// flag and loading.
		service.withIntent(pause).startCommand(0, 2);
		assertFalse(playing(app));
		assertFalse(RadioService.isLoading);
		assertEquals(View.GONE, row.findViewById(R.id.overlay_view).getVisibility());

		// the current programme and the day's grid of the channel
		row.findViewById(R.id.current_program_infos).performClick();
		Steps.idle();
		// The details dialog is found under the tag radio_fragment in the radio fragment's child
		// manager.
		RadioDetailDialogFragment detail = (RadioDetailDialogFragment) radio.getChildFragmentManager().findFragmentByTag("radio_fragment");
		assertNotNull(detail);
		ProgramsDayDialogFragment[] day = new ProgramsDayDialogFragment[1];
		// Polls, laying out the dialog's window each time, until a day page exists with
		// programmes; the one-slot array carries the page out of the lambda.
		Steps.await("the programme dialog", () -> {
			Steps.layout(detail.getDialog().getWindow().getDecorView());
			for (androidx.fragment.app.Fragment page : detail.getChildFragmentManager().getFragments()) {
				if (page instanceof ProgramsDayDialogFragment) {
					day[0] = (ProgramsDayDialogFragment) page;
				}
			}
			return day[0] != null && day[0].programsList.getAdapter().getItemCount() > 0;
		});
		// The first child fragment of the details is taken as the current-programme page. Its
		// title must become the on-air title read from the row.
		ProgramDialogFragment current = (ProgramDialogFragment) detail.getChildFragmentManager().getFragments().get(0);
		Steps.await("the current programme", () -> onAir.equals(current.titleView.getText().toString()));
		// The day lists seven programmes, with Night mix first.
		assertEquals(7, day[0].programsList.getAdapter().getItemCount());
		Steps.layout(detail.getDialog().getWindow().getDecorView());
		RecyclerView programs = day[0].programsList;
		assertEquals("Night mix", Steps.text(programs.getLayoutManager().findViewByPosition(0), R.id.program_title));
	}

	static boolean playing(Context context) {
		// Reads isPlaying from the isPlayingRadio preferences, giving false if it was never
		// written.
		return context.getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE).getBoolean("isPlaying", false);
	}
}
