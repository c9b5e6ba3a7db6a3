// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The radio and TV-guide hosts with the radio's live streams, the web
 * portal's pictures and pages, and the audio and images they serve, all made by code: audio as
 * PCM WAV (which ExoPlayer's WAV extractor plays), pictures as PNG.
 */
final class Media {

  static final int RATE = 8000;

  final Store store;

  Media(Store store) {
    this.store = store;
  }

  // ---- streams.example and tv-backend.example ----

  /** The channels that are on (coming-soon ones too, flagged) with what each plays now. */
  JSONObject channels() {
    JSONArray list = new JSONArray();
    for (JSONObject channel : Json.objects(radio().optJSONArray("channels"))) {
      list.put(channelView(channel));
    }
    return Json.obj("data", list);
  }

  /** One channel and its current programme. */
  JSONObject channel(String id) {
    return Json.obj("data", channelView(channelOf(id)));
  }

  /** A channel's programme grid of one day (yyyy-MM-dd). */
  JSONObject grid(String id, String day) {
    JSONObject channel = channelOf(id);
    LocalDate date;
    try {
      date = day == null ? store.today() : LocalDate.parse(day);
    } catch (DateTimeParseException e) {
      throw Reply.status(400, 400);
    }
    return Json.obj("data", Json.arr(Json.obj("day", date.toString(), "programs", programs(channel, date))));
  }

  private JSONObject radio() {
    JSONObject radio = store.data.optJSONObject("radio");
    return radio == null ? new JSONObject() : radio;
  }

  private JSONObject channelOf(String id) {
    for (JSONObject channel : Json.objects(radio().optJSONArray("channels"))) {
      if (String.valueOf(channel.optInt("id")).equals(id)) {
        return channel;
      }
    }
    throw Reply.status(404, 404);
  }

  private JSONObject channelView(JSONObject channel) {
    JSONObject view = Json.without(channel, "programs", "weekdays");
    if (!channel.optBoolean("coming_soon")) {
      String now = LocalTime.now(store.zone().toZoneId()).withNano(0).toString();
      now = now.length() == 5 ? now + ":00" : now;
      for (JSONObject program : Json.objects(programs(channel, store.today()))) {
        if (program.optString("start").compareTo(now) <= 0 && now.compareTo(program.optString("end")) < 0) {
          Json.put(view, "current_program", program);
        }
      }
    }
    return view;
  }

  /** The day's programmes: the weekday's own grid where the channel has one, else its daily grid. */
  private JSONArray programs(JSONObject channel, LocalDate day) {
    JSONObject weekdays = channel.optJSONObject("weekdays");
    JSONArray grid = weekdays == null ? null : weekdays.optJSONArray(day.getDayOfWeek().name());
    grid = grid == null ? channel.optJSONArray("programs") : grid;
    JSONArray list = new JSONArray();
    for (JSONObject program : Json.objects(grid)) {
      JSONObject p = Json.copy(program);
      Json.put(p, "channel_id", channel.optInt("id"));
      list.put(p);
    }
    return list;
  }

  /** The live stream of a channel, by its slug. */
  byte[] stream(String file) {
    String slug = file.endsWith(".wav") ? file.substring(0, file.length() - 4) : file;
    for (JSONObject channel : Json.objects(radio().optJSONArray("channels"))) {
      if (channel.optString("slug").equals(slug) && !channel.optBoolean("coming_soon")) {
        store.audio.add("streams.example/live/" + file);
        return wav(pitchOf(slug), store.setting("stream-seconds", 20));
      }
    }
    throw Reply.status(404, 404);
  }

  // ---- portal.example ----

  /** The portal: /img/NAME.png pictures, and a page for any other address (links, terms, shops …). */
  void portal(Call call) throws IOException {
    if (call.path.startsWith("/img/") && call.path.endsWith(".png")) {
      call.send(200, "image/png", png(call.path.substring(5, call.path.length() - 4)));
      return;
    }
    String page = "<!doctype html><html><head><title>Portal</title></head><body><h1>" + call.path.replaceAll("[<>&\"]", "")
        + "</h1></body></html>";
    call.send(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  // ---- generated media ----

  /** A pitch between 220 and 880 Hz that stays the same for a name. */
  static double pitchOf(String name) {
    return 220 + Math.floorMod(name.hashCode(), 661);
  }

  /** Mono 16-bit PCM WAV: a tone of that pitch, softly pulsing, for the given seconds. */
  static byte[] wav(double pitch, int seconds) {
    int samples = RATE * seconds;
    ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
        .put("WAVE".getBytes(java.nio.charset.StandardCharsets.US_ASCII))
        .put("fmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
        .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
        .put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(samples * 2);
    for (int i = 0; i < samples; i++) {
      double t = (double) i / RATE;
      double envelope = 0.55 + 0.45 * Math.sin(2 * Math.PI * 0.5 * t);
      b.putShort((short) (Math.sin(2 * Math.PI * pitch * t) * envelope * 12000));
    }
    return b.array();
  }

  /** A 96×96 PNG in a colour that stays the same for a name, with a lighter band. */
  static byte[] png(String name) throws IOException {
    BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    Color color = Color.getHSBColor(Math.floorMod(name.toLowerCase(Locale.ROOT).hashCode(), 360) / 360f, 0.55f, 0.8f);
    g.setColor(color);
    g.fillRect(0, 0, 96, 96);
    g.setColor(color.brighter());
    g.fillRect(0, 60, 96, 20);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
