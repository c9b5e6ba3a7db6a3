/*
 * Turns a JSON response into the program on air, read from data.current_program. A missing current
 * program or any parse error yields null rather than an exception. The channels list is not
 * touched here.
 */
package app.service.program;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramParser {

    public final List<RadioChannel> channels = new ArrayList<>();


    public Program parseCurrentProgram(String json) {
        JSONObject currentProgram = null;
        Program program = null;
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            try {
                // A current_program that is missing or not an object is caught here and treated as
                // no program, without logging.
                currentProgram = data.getJSONObject("current_program");
            } catch (Exception e) {
                // no current program available
            }
            if (currentProgram == null) {
                return null;
            }
            JSONObject thumbnail;

            program = new Program();
            // Values read here and on the other lines whose result is dropped are still required.
            // A missing key or a wrong type throws JSONException, which ends the parse with null
            // even when the title and times were present.
            currentProgram.getInt("id");
            program.title = currentProgram.getString("title");
            currentProgram.getString("slug");
            currentProgram.getString("description");
            program.descriptionText = currentProgram.getString("description_text");
            currentProgram.getInt("channel_id");
            currentProgram.getString("icon");
            thumbnail = currentProgram.getJSONObject("images").getJSONObject("thumbnail");
            thumbnail.getString("medium");
            program.thumbnailUrl = thumbnail.getString("high");
            thumbnail.getString("webp");
            currentProgram.getString("type");
            currentProgram.getBoolean("featured");
            program.startTime = currentProgram.getString("start");
            program.endTime = currentProgram.getString("end");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return program;
    }
}
