package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowJobService;

import app.analytics.job.UploadJobService;
import com.brilerix.clickstream.database.EventsDatabase;
import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.ui.activities.HistoryActivity;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * A screen's view is recorded in the events table, and the upload job that AppDelegate
 * schedules sends the oldest batch to the operator, deletes what was sent and asks to run again;
 * a batch the operator refuses stays for the next run.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnalyticsUploadTest extends StandInBase {

	@Before
	public void setUp() throws Exception {
		// the table is the process's: rows other tests left are not this test's
		database().execSQL("DELETE FROM events");
	}

	@Test
	public void screenViewsAreUploadedByTheScheduledJobAndDeleted() throws Exception {
		Steps.logIn(server, "0661000001");
		Robolectric.buildActivity(HistoryActivity.class).setup();
		Steps.await("the screen view in the table", () -> count("history_activity") == 1);

		JobInfo job = ((JobScheduler) AppDelegate.instance.getSystemService(Context.JOB_SCHEDULER_SERVICE))
				.getPendingJob(AppDelegate.UPLOAD_JOB_ID);
		assertEquals(UploadJobService.class.getName(), job.getService().getClassName());
		assertTrue(job.isPeriodic());
		assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

		// the session ended on the server: the refused batch stays for the next run
		server.reset();
		assertTrue(runJob(job).getIsRescheduleNeeded());
		assertEquals("[]", server.events());
		assertEquals(1, count("history_activity"));

		Steps.logIn(server, "0661000001");
		assertTrue(runJob(job).getIsRescheduleNeeded());
		JSONArray received = new JSONArray(server.events());
		assertEquals(1, received.length());
		assertEquals("213661000001", received.getJSONObject(0).getString("msisdn"));
		JSONObject batch = received.getJSONObject(0).getJSONObject("batch");
		assertFalse(batch.getString("model").isEmpty());
		assertTrue(batch.toString(), sent(batch, "screen_view", "history_activity"));
		assertEquals(0, count("history_activity"));
	}

	/** Whether the batch holds an event of the type with the code. */
	private static boolean sent(JSONObject batch, String type, String code) throws Exception {
		JSONArray groups = batch.getJSONArray("events");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray params = groups.getJSONObject(i).getJSONArray("params");
			for (int j = 0; j < params.length() && type.equals(groups.getJSONObject(i).getString("type")); j++) {
				if (code.equals(params.getJSONObject(j).optString("code"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the job as JobScheduler does and waits until it tells the scheduler it is done. */
	private static ShadowJobService runJob(JobInfo job) {
		UploadJobService service = Robolectric.buildService(UploadJobService.class).create().get();
		JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
				job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null);
		assertTrue(service.onStartJob(params));
		ShadowJobService shadow = shadowOf(service);
		Steps.await("the upload job to finish", shadow::getIsJobFinished);
		return shadow;
	}

	private static androidx.sqlite.db.SupportSQLiteDatabase database() {
		return EventsDatabase.getInstance(AppDelegate.instance).getOpenHelper().getWritableDatabase();
	}

	/** Rows of the events table that record a view of the screen. */
	private static int count(String screen) {
		try (Cursor rows = database().query("SELECT id FROM events WHERE event_type = 'screen_view' AND event_code = ?", new Object[] {screen})) {
			return rows.getCount();
		}
	}
}
