package app.remote.jobs;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.service.program.Program;
import app.service.program.ProgramParser;
import app.service.program.RadioChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that loads channels into the session's parser and notifies the section listener.
 */
public final class FetchChannelsTask implements Runnable {
    public final Session session;
    public final SectionListener sectionListener;

    @Override
    public final void run() {
        String response = session.scratchStore.get("https://streams.example/api/channels");
        // With no response nothing is notified and the previous slots stay untouched.
        if (response != null) {
            ProgramParser programParser = session.productStore;
            try {
                // Slots are cleared before parsing, so a JSON error part way leaves only the
                // channels read so far.
                programParser.channels.clear();
                JSONArray jSONArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jSONArray.length(); i++) {
                    RadioChannel programSlot = new RadioChannel();
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    programSlot.id = jSONObject.getInt("id");
                    programSlot.title = jSONObject.getString("title");
                    // These values are read only for getString's side effect: a missing key throws
                    // and stops the whole parse.
                    jSONObject.getString("color");
                    jSONObject.getString("slug");
                    // coming_soon is stored in comingSoon and stream_url in streamUrl; later code relies
                    // on these fields as named.
                    programSlot.comingSoon = jSONObject.getBoolean("coming_soon");
                    programSlot.streamUrl = jSONObject.getString("stream_url");
                    programSlot.isDefault = jSONObject.getBoolean("default");
                    JSONObject jSONObject2 = jSONObject.getJSONObject("logo");
                    jSONObject2.getString("low");
                    jSONObject2.getString("medium");
                    programSlot.logoUrl = jSONObject2.getString("high");
                    jSONObject2.getString("webp");
                    if (!programSlot.comingSoon) {
                        Program program = new Program();
                        try {
                            // A missing current_program is tolerated; the slot is then kept with
                            // no program.
                            jSONObject = jSONObject.getJSONObject("current_program");
                        } catch (Exception unused) {
                            jSONObject = null;
                        }
                        if (jSONObject != null) {
                            jSONObject.getInt("id");
                            program.title = jSONObject.getString("title");
                            jSONObject.getString("slug");
                            jSONObject.getString("description");
                            program.descriptionText = jSONObject.getString("description_text");
                            jSONObject.getInt("channel_id");
                            jSONObject.getString("icon");
                            // Unlike current_program itself, a missing field inside it throws and
                            // ends parsing for all remaining channels.
                            JSONObject jSONObject3 = jSONObject.getJSONObject("images").getJSONObject("thumbnail");
                            jSONObject3.getString("medium");
                            program.thumbnailUrl = jSONObject3.getString("high");
                            jSONObject3.getString("webp");
                            jSONObject.getString("type");
                            jSONObject.getBoolean("featured");
                            program.startTime = jSONObject.getString("start");
                            program.endTime = jSONObject.getString("end");
                            programSlot.program = program;
                        }
                    }
                    // Coming-soon channels are parsed but never added to the list.
                    if (!programSlot.comingSoon) {
                        programParser.channels.add(programSlot);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The session shares the parser's list, not a copy, and the listener runs even after a
            // JSON error.
            session.items = session.productStore.channels;
            sectionListener.onSection(ScreenType.RADIO_CHANNELS);
        }
    }

    public FetchChannelsTask(Session session, SectionListener sectionListener) {
        this.session = session;
        this.sectionListener = sectionListener;
    }
}
