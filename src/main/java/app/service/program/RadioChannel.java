package app.service.program;

/**
 * Plain holder for one radio channel and its current program.
 */
public class RadioChannel {

    public int id;

    public String title;

    public String slug;

    public String description;

    public boolean live;

    public boolean featured;

    public Program program;
}
