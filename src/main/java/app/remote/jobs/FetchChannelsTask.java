/*
 * Downloads the radio channel list and rebuilds the shared ProgramParser's channels from it. It
 * then publishes that list as the session's items and tells the section listener that
 * RADIO_CHANNELS is ready. Each entry becomes a RadioChannel with its high-resolution logo and,
 * when present, its current Program; channels marked coming soon are dropped. A JSON error stops
 * parsing, but the listener is still notified with whatever was read.
 */
package app.remote.jobs;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.service.program.Program;
import app.service.program.ProgramParser;
import app.service.program.RadioChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FetchChannelsTask implements Runnable {
    public final Session session;
    public final SectionListener sectionListener;

    @Override
    public final void run() {
        String response = session.httpHandler.get("https://streams.example/api/channels");
        // With no response nothing is notified and the previous channels stay untouched.
        if (response != null) {
            ProgramParser programParser = session.programParser;
            try {
                // Channels are cleared before parsing, so a JSON error part way leaves only the
                // channels read so far.
                programParser.channels.clear();
                JSONArray channels = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < channels.length(); i++) {
                    RadioChannel channel = new RadioChannel();
                    JSONObject json = channels.getJSONObject(i);
                    channel.id = json.getInt("id");
                    channel.title = json.getString("title");
                    // Reads whose results are discarded still require their keys: a missing color,
                    // slug or similar field throws JSONException and ends the whole loop, not just
                    // this channel.
                    json.getString("color");
                    json.getString("slug");
                    // coming_soon is stored in comingSoon and stream_url in streamUrl; later code relies
                    // on these fields as named.
                    channel.comingSoon = json.getBoolean("coming_soon");
                    channel.streamUrl = json.getString("stream_url");
                    channel.isDefault = json.getBoolean("default");
                    JSONObject logo = json.getJSONObject("logo");
                    logo.getString("low");
                    logo.getString("medium");
                    // Only the high logo is kept; low, medium and webp must exist but are not
                    // stored.
                    channel.logoUrl = logo.getString("high");
                    logo.getString("webp");
                    // Coming-soon channels skip program parsing because they are never added to
                    // the list below.
                    if (!channel.comingSoon) {
                        Program program = new Program();
                        try {
                            // A missing current_program is tolerated; the channel is then kept with
                            // no program.
                            json = json.getJSONObject("current_program");
                        } catch (Exception unused) {
                            json = null;
                        }
                        // From here json points to the program object, not the channel; the
                        // channel object is not read again in this iteration.
                        if (json != null) {
                            json.getInt("id");
                            program.title = json.getString("title");
                            json.getString("slug");
                            json.getString("description");
                            program.descriptionText = json.getString("description_text");
                            json.getInt("channel_id");
                            json.getString("icon");
                            // A missing images or thumbnail object throws JSONException. Unlike
                            // current_program it is not tolerated, so it aborts the rest of the
                            // list.
                            JSONObject thumbnail = json.getJSONObject("images").getJSONObject("thumbnail");
                            thumbnail.getString("medium");
                            program.thumbnailUrl = thumbnail.getString("high");
                            thumbnail.getString("webp");
                            json.getString("type");
                            json.getBoolean("featured");
                            // Start and end are stored as the raw strings from the response,
                            // without parsing.
                            program.startTime = json.getString("start");
                            program.endTime = json.getString("end");
                            channel.program = program;
                        }
                    }
                    // Example: for entries A (coming_soon false), B (true) and C (false), the list
                    // ends as A, C in response order.
                    if (!channel.comingSoon) {
                        programParser.channels.add(channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // items receives the parser's own list object, so later changes to
            // programParser.channels also appear in session.items.
            session.items = session.programParser.channels;
            // Reached after full success and after a JSONException alike.
            sectionListener.onSection(ScreenType.RADIO_CHANNELS);
        }
    }

    public FetchChannelsTask(Session session, SectionListener sectionListener) {
        this.session = session;
        this.sectionListener = sectionListener;
    }
}
