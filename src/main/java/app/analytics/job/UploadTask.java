/*
 * Performs one upload pass on a background thread: it builds the payload, posts it, deletes the
 * sent rows, and then reports the job finished.
 */
package app.analytics.job;

import android.app.job.JobParameters;

import app.events.EventSender;

import com.brilerix.clickstream.database.EventsDatabase;

public final class UploadTask implements Runnable {
    public final UploadJobService service;
    public final JobParameters params;

    public UploadTask(final UploadJobService service, final JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            final EventsDatabase database = EventsDatabase.getInstance(service.getApplicationContext());
            final UploadJobService.UploadPayload payload = service.buildPayload(database);

            // Rows are deleted only after postEvent returns, so events stay stored if sending
            // throws; an empty batch skips both calls.
            if (payload.ids != null && payload.ids.size() > 0) {
                EventSender.instance.postEvent(payload.json);
                database.eventDao().deleteByIds(payload.ids);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even after a caught exception, and true asks the scheduler to run the job
        // again later.
        service.jobFinished(params, true);
    }
}
