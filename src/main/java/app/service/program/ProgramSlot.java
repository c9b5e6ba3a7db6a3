package app.service.program;

/**
 * Plain holder for one program entry.
 */
public class ProgramSlot {

    public int id;

    public String title;

    public String slug;

    public String description;

    public boolean live;

    public boolean featured;

    public Program program;
}
