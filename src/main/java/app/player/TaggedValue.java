/*
 * Pairs any value with a string tag, both fixed at construction.
 */
package app.player;

public class TaggedValue {

  public final String tag;
  public final Object value;

  public TaggedValue(Object value, String tag) {
    this.tag = tag;
    this.value = value;
  }
}
